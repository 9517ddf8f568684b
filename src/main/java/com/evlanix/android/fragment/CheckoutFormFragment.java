/*
 * Prefills a delivery address form from stored preferences and looks up the city when a six-digit
 * pincode is typed. Each onStart detaches the previous pincode watcher, copies fields from the
 * "address" object of the saved "ship_address" JSON and the saved email into the form, optionally
 * shows the address-type section, and only then attaches a fresh watcher. That watcher sends the
 * pincode to a check_city_state request, and PincodeAddressListener writes the parsed result into
 * the city field.
 */
package com.evlanix.android.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.JsonParserUtil;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.view.AnimatedEditText;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutFormFragment extends VoonikFragment {

    /**
     * Reported to analytics in onResume and returned by getScreenName.
     */
    public static final String SCREEN_NAME = "Delivery Address Page";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(null, "CheckoutFormFragment.onCreateView called");
        View checkoutFragment = inflater.inflate(R.layout.checkout_form, container, false);
        return checkoutFragment;
    }

    /**
     * One listener instance serves every pincode lookup.
     */
    PincodeAddressListener pincodeAddressListener = new PincodeAddressListener();

    /**
     * Kept in a field so the next onStart can remove it before adding a new one.
     */
    private TextWatcher pincodeWatcher;

    @Override
    public void onStart() {
        super.onStart();
        AQuery aq = new AQuery(getView());
        // onStart runs on every return to the foreground; without this removal watchers would pile
        // up and one completed pincode would fire several lookups.
        if (pincodeWatcher != null) {
            ((AnimatedEditText) aq.id(R.id.cart_form_pincode).getView()).getEditText().removeTextChangedListener(pincodeWatcher);
        }

        if (SharedPref.getInstance().getPref("ship_address") != null) {
            try {
                JSONObject jsonObj = new JSONObject(
                        SharedPref.getInstance().getPref("ship_address").toString());
                // Prefill happens only when the stored JSON has an "address" object; malformed
                // JSON is logged and the form is left as laid out.
                if (jsonObj.has("address")) {
                    JSONObject address = jsonObj.getJSONObject("address");
                    String firstName = address.optString("firstname");
                    // Like the other fields, a missing "lastname" yields "" rather than skipping the
                    // remaining prefill.
                    String lastName = address.optString("lastname");
                    // optString never returns null here, but turns a JSON null into "null", which
                    // this check skips; a missing key gives "" and sets an empty field.
                    if (firstName != null && !firstName.equals("null")) {
                        ((AnimatedEditText) aq.id(R.id.cart_form_name).getView()).setText(firstName + " " + lastName);
                    }
                    String phoneNumber = address.optString("phone");
                    if (phoneNumber != null && !phoneNumber.equals("null")) {
                        ((AnimatedEditText) aq.id(R.id.cart_form_phone).getView()).setText(phoneNumber);
                        ((EditText) aq.id(R.id.cart_form_phone).getView().findViewById(R.id.et)).setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                    String address1 = address.optString("address1");
                    if (address1 != null && !address1.equals("null")) {
                        ((AnimatedEditText) aq.id(R.id.cart_form_address).getView()).setText(address1);
                        ((AnimatedEditText) aq.id(R.id.cart_form_address).getView()).getEditText().getText();
                    }
                    String zipCode = address.optString("zipcode");
                    ((AnimatedEditText) aq.id(R.id.cart_form_pincode).getView()).setEditTextMaxLength(6);
                    if (zipCode != null && !zipCode.equals("null")) {
                        ((AnimatedEditText) aq.id(R.id.cart_form_pincode).getView()).setText(zipCode);
                        ((EditText) aq.id(R.id.cart_form_pincode).getView().findViewById(R.id.et)).setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                    String city = address.optString("city");
                    if (city != null && !city.equals("null")) {
                        ((AnimatedEditText) aq.id(R.id.cart_form_city).getView()).setText(city);
                    }
                    String address2 = address.optString("address2");
                    if (address2 != null && !address2.equals("null")) {
                        ((AnimatedEditText) aq.id(R.id.cart_form_address2).getView()).setText(address2);
                    }
                    String alternativePhone = address.optString("alternative_phone");
                    if (alternativePhone != null && !alternativePhone.equals("null")) {
                        ((AnimatedEditText) aq.id(R.id.cart_form_alternate_phone).getView()).setText(alternativePhone);
                    }
                    address.optString("state_id");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (SharedPref.getInstance().getPref("email") != null)
            ((AnimatedEditText) aq.id(R.id.cart_form_email).getView()).
                    setText(SharedPref.getInstance().getPref("email").toString());
        // Only the exact string "true" shows the section; otherwise its layout visibility is left
        // unchanged.
        if(AppConfig.getInstance().get("enable_address_type_at_checkout","false").equals("true")) {
            aq.id(R.id.address_type_container).visible();
        }
        // The watcher is attached after the prefill above, so filling in a stored zipcode does not
        // trigger a lookup.
        EditText editText=((AnimatedEditText) aq.id(R.id.cart_form_pincode).getView()).getEditText();
        Log.d("TAG", "editText.getText() :" + editText.getText());
        pincodeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d("TAG", "Before Text Changed");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("TAG", "On Text Changed");
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.d("TAG", "After Text Changed :" + editable.toString());
                // Fires whenever the text reaches exactly 6 characters: "56003" does nothing,
                // adding "4" sends "560034", and deleting then retyping a digit sends it again.
                if(editable.length() == 6) {
                    getAddressFromPinCode(editable.toString());
                }
            }
        };
        editText.addTextChangedListener(pincodeWatcher);
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);
    }

    @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }

    /**
     * Issues a method-0 request with the URL-encoded pincode; the response goes to
     * pincodeAddressListener.
     */
    private void getAddressFromPinCode(String pinCode) {
        JSONObject postData = new JSONObject();

        String url = "shopping_cart/check_city_state?pincode="+Uri.encode(pinCode);
        Log.d("TAG","getAddressFromPinCode URL:"+url);
        HttpClientHelper.getInstance().request(0, url, null, null, pincodeAddressListener);
    }

    class PincodeAddressListener implements CallbackWrapperStack.CallbackWrapper{

        @Override
        public void onError(String url, String message, AjaxStatus status) {

        }

        @Override
        public void callback(String url, String jsonStr, AjaxStatus status, Properties extraProps) {
            // Null responses are ignored, and any parse or view failure is caught and logged,
            // leaving the city field as it was.
            if(jsonStr != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String codeAddress = JsonParserUtil.parsePinCodeAddress(jsonObject);
                    // Only a non-null parsed value overwrites the city field, which is looked up
                    // again from getView() when the callback runs.
                    if(codeAddress != null){
                        ((AnimatedEditText)new AQuery(getView()).id(R.id.cart_form_city).getView()).setText(codeAddress);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}
