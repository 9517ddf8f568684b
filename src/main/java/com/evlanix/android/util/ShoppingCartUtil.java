/*
 * Collects the cart's delivery-address form, builds a JSON checkout body from it and sends it for
 * the order number kept in shared preferences. placeOrder validates the form first, and only a
 * valid form leads to the request. The server's reply goes to the caller's callback rather than to
 * the return value. Events are tracked at the submit click, on validation failure and after the
 * request starts; the last one also sends a flat map of the address fields to CommonAnalyticsUtil.
 */
package com.evlanix.android.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.monit.GoogleAPIUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartUtil {

    /**
     * Returns true once the request has been handed to the HTTP helper, not when it succeeds.
     * Returns false on validation failure, or on a JSONException, which also shows a toast. The
     * form is looked up from view's root view, so view can be any view in the same window.
     */
    public static boolean placeOrder(View view, boolean isSinglePageCheckout, CallbackWrapperStack.CallbackWrapper callBack, Context context) {


        String orderNumber = SharedPref.getInstance().getPrefString("order");
        GoogleAPIUtil.getInstance().trackEvent("Delivery Address Page", "Submit Clicked", orderNumber);
        View formView = view.getRootView().findViewById(R.id.cart_form);
        if (FormValidator.validateForm(formView)) {
            AQuery aq = new AQuery(formView);
            Properties data = new Properties();
            // cart ends up holding two objects, ship_address and user.
            JSONObject cart = new JSONObject();
            JSONObject shipAddress = new JSONObject();
            JSONObject user = new JSONObject();
            try {
                user.put("email",
                        ((EditText) aq.id(R.id.cart_form_email).getView().findViewById(R.id.et))
                                .getText().toString());

                String valName = ((EditText) aq.id(R.id.cart_form_name).getView()
                        .findViewById(R.id.et)).getText().toString();
                // The name is split at its first space: "first middle last" gives firstname
                // "first" and lastname "middle last". A name with no space is sent as both
                // firstname and lastname.
                String firstName = valName;
                String lastName = valName;
                if (valName.indexOf(' ') != -1) {
                    firstName = valName.substring(0, valName.indexOf(' '));
                    lastName = valName.substring(valName.indexOf(' ') + 1);
                }
                shipAddress.put("firstname", firstName);
                shipAddress.put("lastname", lastName);

                String PhoneNumber = ((EditText) aq.id(R.id.cart_form_phone).getView()
                        .findViewById(R.id.et)).getText().toString();

                // Keep only the last 10 digits
                if (PhoneNumber.length() > 10) {
                    // Characters are counted, not only digits: "012345678901" (12 characters)
                    // becomes "2345678901".
                    PhoneNumber = PhoneNumber.substring(PhoneNumber.length() - 10);
                }

                 // The alternate phone is trimmed to its last 10 characters in the same way as the
                 // main phone.
                 String altPhoneNumber = ((EditText) aq.id(R.id.cart_form_alternate_phone).getView()
                        .findViewById(R.id.et)).getText().toString();
                if(altPhoneNumber != null)
                {
                    if (altPhoneNumber.length() > 10) {
                        altPhoneNumber = altPhoneNumber.substring(altPhoneNumber.length() - 10);
                    }
                    shipAddress.put("alternative_phone",altPhoneNumber);
                }


                shipAddress.put("phone", PhoneNumber);

                shipAddress
                        .put("address1", ((EditText) aq.id(R.id.cart_form_address).getView()
                                .findViewById(R.id.et)).getText().toString());

                if( ((EditText) aq.id(R.id.cart_form_address2).getView()
                        .findViewById(R.id.et)).getText() != null)
                {
                    shipAddress
                            .put("address2", ((EditText) aq.id(R.id.cart_form_address2).getView()
                                    .findViewById(R.id.et)).getText().toString());
                }

                shipAddress
                        .put("zipcode", ((EditText) aq.id(R.id.cart_form_pincode).getView()
                                .findViewById(R.id.et)).getText().toString());
                shipAddress.put("city", ((EditText) aq.id(R.id.cart_form_city).getView()
                        .findViewById(R.id.et)).getText().toString());
                // The spinner lists the configured state_names, and its position picks the same entry
                // of state_ids. A form with no state chosen sends 34.
                int statePosition = aq.id(R.id.cart_form_state).getSelectedItemPosition();
                // state_ids is a "##"-separated config string, indexed by the spinner position.
                // With "5##7##9" and position 1, "7" is sent. A chosen id is a String while the
                // fallback is the Integer 34, so the JSON value type differs between the two
                // cases.
                String[] stateIds = AppConfig.getInstance().get("state_ids", "").split("##");
                Object stateId = statePosition >= 0 && statePosition < stateIds.length ? stateIds[statePosition] : 34;
                shipAddress.put(
                        "state_id",
                        stateId);

                // This applies only when the flag is exactly "true". A checked button tagged
                // "address_home" sends 1; any other checked button sends 2.
                if (AppConfig.getInstance().get("enable_address_type_at_checkout", "false").equals("true")) {
                    RadioGroup rg = (RadioGroup) aq.id(R.id.radio_address).getView();
                    int id = aq.id(rg.getCheckedRadioButtonId()).getView().getTag().equals("address_home")?1:2;
                    shipAddress.put("address_type", id);
                }

                shipAddress.put("country_id",
                        1);
                cart.put("ship_address", shipAddress);
                cart.put("user", user);

                // address_map repeats the address as strings for the analytics event. It reads
                // address2 without a null check and leaves out email and the alternate phone.
                Map<String, String> address_map = new HashMap<>();

                address_map.put("firstname", firstName);
                address_map.put("lastname", lastName);
                address_map.put("phone", PhoneNumber);
                address_map.put("address1", ((EditText) aq.id(R.id.cart_form_address).getView()
                        .findViewById(R.id.et)).getText().toString());
                address_map.put("address2", ((EditText) aq.id(R.id.cart_form_address2).getView()
                        .findViewById(R.id.et)).getText().toString());
                address_map.put("zipcode", ((EditText) aq.id(R.id.cart_form_pincode).getView()
                        .findViewById(R.id.et)).getText().toString());
                address_map.put("city", ((EditText) aq.id(R.id.cart_form_city).getView()
                        .findViewById(R.id.et)).getText().toString());

                    address_map.put("state_id",
                            stateId.toString());
                    address_map.put("country_id",
                            "1");
                String p_m = SharedPref.getInstance().getPrefString("p_m");
                if (p_m != null && p_m.equals("payu_redirect"))
                {

                }

                // The JSON body goes to shopping_cart/<order>/checkout.json with a JSON content
                // type. The helper delivers the outcome to callBack.
                String URL = "shopping_cart/" + orderNumber + "/checkout.json";
                data.setProperty("Content-Type", "application/json");
                HttpClientHelper.getInstance().request(1,
                        URL, data, cart.toString(), callBack);

                // The keyboard is hidden only after the request has been started.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                GoogleAPIUtil.getInstance().trackEvent("Delivery Address Page", "Submitted", orderNumber);
                CommonAnalyticsUtil.getInstance().trackEvent("Address Page", address_map);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();

                Toast.makeText(context, "Unable to process due to an error. Please try again later.", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            GoogleAPIUtil.getInstance().trackEvent("Delivery Address Page", "Validation Failed", orderNumber);
            return false;
        }

    }
}
