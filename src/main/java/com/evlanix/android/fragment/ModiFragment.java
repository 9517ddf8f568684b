/*
 * Shows a dialog that offers a list of options built from a JSON object and sends the chosen
 * option's value, together with the order number, to the server when the submit view is clicked.
 * onCreateView reads "title" and the "content" array of label/value entries, adds one radio button
 * per entry with thin divider views between them, and preselects the first entry. The chosen value
 * is held in `selected`, which both the view builder and each radio click write. onClick sends the
 * request through the shared HTTP helper with the caller's callback, records an analytics event
 * and closes the dialog with a back press.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModiFragment extends VoonikDialogFragment implements View.OnClickListener {
    JSONObject jsonObject;
    String orderNumber;
    CallbackWrapperStack.CallbackWrapper callbackWrapper;
    /**
     * Stays null when no options were built, which makes submit show a toast instead of sending a
     * request.
     */
    String selected = null;

    public ModiFragment() {
        // Require empty public constructor
    }

    @SuppressLint("ValidFragment")
    public ModiFragment(JSONObject jsonObject, String orderNumber, CallbackWrapperStack.CallbackWrapper callbackWrapper){
        this.jsonObject = jsonObject;
        this.orderNumber = orderNumber;
        this.callbackWrapper = callbackWrapper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_modi, container, false);
        // The submit listener is attached before the null check, so submit still responds (with
        // the toast) when there is no data.
        rootView.findViewById(R.id.delivery_submit).setOnClickListener(this);
        if (jsonObject == null) {
            return rootView;
        }

        try {
            ((TextView)rootView.findViewById(R.id.modi_title)).setText(Html.fromHtml(jsonObject.getString("title")));
            JSONArray jsonArray = jsonObject.optJSONArray("content");
            RadioGroup rg = (RadioGroup) rootView.findViewById(R.id.options);
            // j is the child index inside the RadioGroup and counts both buttons and dividers; for
            // three options it gives button 0, divider 1, button 2, divider 3, button 4.
            int j=0;
            int divMargin = DisplayUtils.dpToPixel(8, getContext());
            int leftPadding = DisplayUtils.dpToPixel(16, getContext());
            if(jsonArray!=null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject iterJson = jsonArray.getJSONObject(i);
                    View radioButton = inflater.inflate(R.layout.radio_layout, null);
                    ((RadioButton) radioButton).setText(iterJson.getString("label"));
                    ((RadioButton) radioButton).setTag(iterJson.getString("value"));
                    ((RadioButton) radioButton).setOnClickListener(this);
                    ((RadioButton) radioButton).setPadding(leftPadding, 0, 0, leftPadding);
                    // The first option is checked and its value preselected, so submitting without
                    // touching the list sends that first value.
                    if(i == 0) {
                        ((RadioButton) radioButton).setChecked(true);
                        selected = (String)((RadioButton) radioButton).getTag();
                    }
                    // Each button gets its own id (options 0, 1, 2 get 799, 800, 801), which the
                    // RadioGroup uses to keep only one button checked.
                    radioButton.setId(799 + i);
                    rg.addView(radioButton, j);
                    j++;
                    // A divider is added only between options, never after the last one.
                    if (i != jsonArray.length() - 1) {
                        LinearLayout div = new LinearLayout(getContext());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPixel(1, getContext()));
                        params.setMargins(0, divMargin, 0, divMargin);
                        div.setLayoutParams(params);
                        div.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lightgrey));
                        rg.addView(div, j);
                        j++;
                    }

                }


            }
        }
        catch(JSONException e) {
            Log.e("JSONERROR", "" + e);
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // A radio click stores that button's tag, which is the option's "value" string.
        if (v instanceof RadioButton) {
            selected = (String) v.getTag();
        }
        if(v.getId()==R.id.delivery_submit) {
            if(selected!=null) {
                // The value and the order number are inserted into the query string as they are.
                String url = "/shopping_cart/set_due_time.json?user_accepted_value=" + selected + "&order_number=" + orderNumber;
                HttpClientHelper.getInstance().request(1, url, null, null,
                        callbackWrapper);
                HashMap<String, String> customDimen = new HashMap<String, String>();
                customDimen.put("COD", selected);
                CommonAnalyticsUtil.getInstance().trackEvent("DEMONETIZATION", customDimen);
                // Closes the dialog only while the fragment still has an activity and a view.
                if(getActivity()!=null && getView()!=null) {
                    getActivity().onBackPressed();
                }
            }
            else {
                if(getActivity()!=null && getView()!=null) {
                    Toast.makeText(getActivity(), "Please select an option", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
