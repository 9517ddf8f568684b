/*
 * Full-screen dialog for viewing and editing the user's profile. onStart requests the profile JSON
 * each time the dialog starts. The callback fills email (read-only), name and gender, wires the
 * submit and change-password buttons, and shows the server's success or error text. Clicks run
 * after a 200 ms delay. Change-password toggles the password section through a "0"/"1" tag. Submit
 * validates the form and posts name and gender as JSON, with this fragment as the callback again,
 * so the reply is shown by the same code.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.FormValidator;
import com.evlanix.android.view.AnimatedEditText;

import java.util.Arrays;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class EditProfileFragment extends VoonikDialogFragment implements CallbackWrapperStack.CallbackWrapper, View.OnClickListener {

    public EditProfileFragment() {
        // No product or click listener is passed, since this dialog needs neither.
        super((ProductDetailsFragment) null, R.layout.edit_profile, null);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void onStart() {
        super.onStart();
        // Requested on every start, so reopening or resuming the dialog reloads the form from the
        // server.
        String get_path = "actor_profiles/userslug/edit.json";
        HttpClientHelper.getInstance().request(0, get_path, null, null, EditProfileFragment.this);
    }

    /**
     * Left empty because all rendering happens in callback once the profile arrives.
     */
    @Override
    public void renderData() {
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        // The fields exist only after the view is created, so their titles are set here.
        super.onViewCreated(v, savedInstanceState);
        ((AnimatedEditText)getView().findViewById(R.id.my_profile_email)).setTitleText("Email Address");
        ((AnimatedEditText)getView().findViewById(R.id.my_profile_name)).setTitleText("Name");
    }

    @Override
    public void callback(String url, String json, AjaxStatus status, Properties extraData) {
        // Drops a reply that arrives after the dialog has lost its view or activity.
        if (getView() == null || getActivity() == null) {
            return;
        }
        try {
            JSONObject userData = new JSONObject(json);

            AQuery aq = new AQuery(getView());

            AnimatedEditText myProfileEmail = (AnimatedEditText)getView().findViewById(R.id.my_profile_email);
            myProfileEmail.setText(userData.getString("email"));
            // Email is displayed but cannot be edited, and submit does not send it.
            myProfileEmail.enableEditText(false);

            AnimatedEditText myProfileName = (AnimatedEditText)getView().findViewById(R.id.my_profile_name);
            myProfileName.setText(userData.getString("name"));

            // Selects the spinner position of the server's gender value within user_title_ids.
            // Submit reads the same array back by position, so the spinner entries must stay in
            // the same order as that array.
            aq.id(R.id.my_profile_gender).setSelection(Arrays.asList(getResources().getStringArray(R.array.user_title_ids)).indexOf(userData.getString("gender")));

            aq.id(R.id.my_profile_submit).clicked(this);
            aq.id(R.id.change_password).clicked(this);
            // getString throws JSONException when "success" or "error" is absent, which lands in
            // the catch below. The reply to a submit goes through this same method, so it needs
            // every key read here.
            if (userData.getString("success").length() > 0) {
                aq.id(R.id.my_profile_message).text(userData.getString("success")).textColor(Color.parseColor("#323b61")).visible();
            } else if (userData.getString("error").length() > 0) {
                aq.id(R.id.my_profile_message).text(userData.getString("error")).textColor(Color.parseColor("#323b61")).visible();
            } else {
                aq.id(R.id.my_profile_message).gone();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing key, shows this toast. Fields filled before the
            // failure keep their new values.
            Toast.makeText(getActivity().getApplicationContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onError(String url, String error, AjaxStatus status) {
        if (getView() == null) {
            return;
        }
        // Shows the error inside the form instead of a toast, and only while the view still
        // exists.
        new AQuery(getView()).id(R.id.my_profile_message).text("Network error: Please try again later.").textColor(Color.parseColor("#323b61")).visible();
    }

    @Override
    public void onClick(final View view) {
        Handler handleDelay = new Handler();
        final EditProfileFragment fragment = this;
        // The click is handled 200 ms later through a Handler on the clicking thread. The clicked
        // view is captured as final for use inside the Runnable.
        handleDelay.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (view.getId()) {
                    case R.id.change_password:
                        // Titles are reset on every click. The button's tag must start as "0" for
                        // the toggle to work, and any other tag leaves the section as it is.
                        final View newPass = view.getRootView().findViewById(R.id.change_password_container);
                        // setting EditText Titles
                        ((AnimatedEditText)newPass.findViewById(R.id.pass_current)).setTitleText("Current Password");
                        ((AnimatedEditText)newPass.findViewById(R.id.pass_new)).setTitleText("New Password");
                        ((AnimatedEditText)newPass.findViewById(R.id.pass_retype)).setTitleText("Confirm New Password");

                        // Set current status as tag
                        if(view.getTag().equals("0")){
                            newPass.setVisibility(View.VISIBLE);
                            view.setTag("1");
                        }
                        else if(view.getTag().equals("1")){
                            newPass.setVisibility(View.GONE);
                            view.setTag("0");
                        }
                        break;
                    case R.id.my_profile_submit:
                        View myProfileForm = view.getRootView().findViewById(R.id.my_profile);
                        final AQuery aq = new AQuery(myProfileForm);
                        // Nothing is sent when validation fails.
                        if (FormValidator.validateForm(myProfileForm)) {
                            Properties postHeader;
                            JSONObject jsonParams;
                            try {
                                aq.id(R.id.my_profile_message).text("Submitting...").textColor(Color.BLACK).visible();
                                jsonParams = new JSONObject();
                                jsonParams.put("user", new JSONObject());
                                jsonParams.put("profile", new JSONObject());
                                // The body has the form
                                // {"user":{"name":…},"profile":{"gender":…}}, where gender is the
                                // user_title_ids entry at the spinner's selected position.
                                jsonParams.getJSONObject("user").put("name", ((AnimatedEditText) aq.id(R.id.my_profile_name).getView()).getText());
                                jsonParams.getJSONObject("profile").put("gender", getResources().getStringArray(R.array.user_title_ids)[aq.id(R.id.my_profile_gender).getSelectedItemPosition()]);
                                postHeader = new Properties();
                                postHeader.setProperty("Content-Type", "application/json");
                                // The fragment is passed as the callback, so the server's reply
                                // refills the form and shows its success or error message.
                                HttpClientHelper.getInstance().request(3, "profiles/userslug.json", postHeader, jsonParams.toString(), fragment);

                            } catch (JSONException e) {
                                // Reached only when building the JSON body fails. The request is
                                // not sent, and "Submitting..." stays shown beside the toast.
                                Toast.makeText(getActivity().getApplicationContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                }
            }
        }, 200);
    }

}
