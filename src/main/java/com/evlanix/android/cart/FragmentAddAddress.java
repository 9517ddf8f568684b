/*
 * Shows a form for entering a new shipping address for a cart order, prefills email and pincode
 * from SharedPref, and asks the server for the city and state whenever the pincode reaches six
 * characters. On submit it validates the form, builds a JSON body holding a ship_address object
 * and a user object, and posts it to the order's add_new_address endpoint. A returned ShoppingCart
 * replaces the stored one and goes to the AddAddressCallback before the screen is popped. setArgs
 * and setCallback must run before submitting, because the order number forms the URL and the
 * callback receives the result.
 */
package com.evlanix.android.cart;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evlanix.android.R;
import com.evlanix.android.fragment.VoonikFragment;
import com.evlanix.android.model.PinCodeAddress;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.FormValidator;
import com.evlanix.android.util.JsonParserUtil;
import com.evlanix.android.util.SharedPref;

import especial.core.model.ShoppingCart;
import especial.core.okhttp.HttpCon;
import especial.core.util.URLs;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAddAddress extends VoonikFragment {
    private View view;
    private View progress;
    private EditText tvphone;
    private EditText tvemail;
    private EditText tvpincode;
    private EditText tvstate;
    private EditText tvcity;
    private EditText tvaddress;

    private EditText tvfirstname;
    private EditText tvlastname;
    private EditText tvlandmark;
    private EditText tvaltphone;
    private Button btnsubmit;

    private TextView tv_address_len;

    /**
     * Set only through setArgs; order_no becomes a path segment of the submit URL, and
     * shoppingCart is checked again in onDestroyView after a successful submit may have replaced
     * it.
     */
    private String order_no = null;
    private String amount = null;
    private ShoppingCart shoppingCart = null;
    private AddAddressCallback callback = null;

    /**
     * Plain setter with no checks, so the caller must pass the order number before the user can
     * press submit.
     */
    public void setArgs(String order_no, String amount, ShoppingCart shoppingCart) {
        this.order_no = order_no;
        this.amount = amount;
        this.shoppingCart = shoppingCart;
    }

    public FragmentAddAddress() {
    }

    //region initialization


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because init and submit look up their child views from it rather than
        // from the onViewCreated argument.
        view = inflater.inflate(R.layout.checkout_form_new, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only after the layout exists, since every findViewById in init depends on the
        // inflated view.
        init();
    }

    private void init() {
        progress = view.findViewById(R.id.progress);
        progress.setVisibility(View.GONE);

        tv_address_len = (TextView) view.findViewById(R.id.tv_address_len);
        tv_address_len.setVisibility(View.VISIBLE);

        tvphone = (EditText) view.findViewById(R.id.cart_form_phone);
        tvemail = (EditText) view.findViewById(R.id.cart_form_email);
        tvpincode = (EditText) view.findViewById(R.id.cart_form_pincode);
        tvcity = (EditText) view.findViewById(R.id.cart_form_city);
        tvstate = (EditText) view.findViewById(R.id.cart_form_state);
        tvfirstname = (EditText) view.findViewById(R.id.cart_form_first_name);
        tvlastname = (EditText) view.findViewById(R.id.cart_form_last_name);
        tvaddress = (EditText) view.findViewById(R.id.cart_form_address);
        tvlandmark = (EditText) view.findViewById(R.id.cart_form_landmark);
        tvaltphone = (EditText) view.findViewById(R.id.cart_form_alt_phone);
        btnsubmit = (Button) view.findViewById(R.id.cart_form_submit);
        // Prefills stored values; the null checks keep toString from failing on a missing
        // preference.
        if (SharedPref.getInstance().getPref("email") != null)
            tvemail.setText(SharedPref.getInstance().getPref("email").toString());
        if (SharedPref.getInstance().getPref("pincode") != null) {
            tvpincode.setText(SharedPref.getInstance().getPref("pincode").toString());
            //weaving into message queue like so, so that it runs in next iteration of event loop
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    getAddressFromPinCode(SharedPref.getInstance().getPref("pincode").toString());
                }
            });
        }
        tvpincode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A leading zero is wiped at once, so a pincode can never start with 0; the
                // setText call fires this watcher again with empty text, which matches neither
                // branch.
                if (editable.length() == 1 && editable.toString().equals("0")) {
                    tvpincode.setText("");
                }
                // Every time the text reaches exactly six characters a lookup is sent, so editing
                // back to six characters triggers a new request.
                if (editable.length() == 6) {
                    getAddressFromPinCode(editable.toString());
                }
            }
        });

        tvaddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter turns red below 20 characters and green from 20 upward; typing 15
                // characters shows red "* Length: 15 (min. 20characters)".
                if (s.length() < 20) {
                    tv_address_len.setTextColor(ContextCompat.getColor(getContext(), R.color.red_background));
                } else {
                    tv_address_len.setTextColor(ContextCompat.getColor(getContext(), R.color.green_background));
                }

                tv_address_len.setText("* Length: " + s.length() + " (min. 20characters)");

            }
        });


        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });


        // Asks for the keyboard on the phone field when the form opens; SHOW_IMPLICIT lets the
        // system decline if the field does not have focus.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(tvphone, InputMethodManager.SHOW_IMPLICIT);
    }

    //endregion


    //region submit

    private void submit() {
        // The form container is handed to FormValidator, which decides alone whether the request
        // is sent at all.
        View form = view.findViewById(R.id.cart_form);

        if (FormValidator.validateForm(form)) {
            JSONObject formData = new JSONObject();
            JSONObject shippingAddress = new JSONObject();
            JSONObject user = new JSONObject();
            try {
                user.put("email", tvemail.getText().toString());
                String firstName = tvfirstname.getText().toString();
                String lastName = tvlastname.getText().toString();
                shippingAddress.put("firstname", firstName);
                shippingAddress.put("lastname", lastName);
                String phoneNumber = tvphone.getText().toString();
                // keep only the last 10 digits
                if (phoneNumber.length() > 10) {
                    phoneNumber = phoneNumber.substring(phoneNumber.length() - 10);
                }
                shippingAddress.put("phone", phoneNumber);
                shippingAddress.put("address1", tvaddress.getText().toString());
                shippingAddress.put("zipcode", tvpincode.getText().toString());
                shippingAddress.put("city", tvcity.getText().toString());
                shippingAddress.put("state", tvstate.getText().toString());
                // The country is fixed in every request no matter what the user entered.
                shippingAddress.put("country", "India");
                // A blank or whitespace-only landmark is sent as "N/A", so the key is always
                // present.
                if (tvlandmark.getText().toString().trim().length() > 0) {
                    shippingAddress.put("landmark", tvlandmark.getText().toString());
                } else {
                    shippingAddress.put("landmark", "N/A");
                }
                // A blank alternate phone is sent as an empty string rather than left out, keeping
                // the payload shape the same for every submit.
                if (tvaltphone.getText().toString().trim().length() > 0) {
                    shippingAddress.put("alternative_phone", tvaltphone.getText().toString());
                } else {
                    shippingAddress.put("alternative_phone", "");
                }

                formData.put("ship_address", shippingAddress);
                formData.put("user", user);
                // The spinner stays visible until error or failed hide it; on success the screen
                // is popped instead.
                progress.setVisibility(View.VISIBLE);

                // order_no comes from setArgs, so the path names the order whose address is being
                // added.
                String endPoint = URLs.SHOPPING_CART + "/" + order_no + "/add_new_address.json";
                HttpCon.getInstance().post(Uri.parse(endPoint), formData, new HttpCon.HttpConCallback<ShoppingCart>() {
                    @Override
                    public void success(int statusCode, ShoppingCart pojoObj, Request request) {
                        // Stores the server's cart so onDestroyView can check its shipped
                        // addresses after the screen is popped.
                        FragmentAddAddress.this.shoppingCart = pojoObj;
                        ArrayMap<String, String> eventProperties = new ArrayMap<>();
                        eventProperties.put("Action", "Save address clicked");
                        eventProperties.put("isSuccess", "true");
                        CommonAnalyticsUtil.getInstance().trackEvent("CART_ADDRESS_EVENTS", eventProperties);

                        // Both the callback and the back press are skipped if the fragment is no
                        // longer attached when the response arrives.
                        if (getActivity() != null) {
                            if (FragmentAddAddress.this.callback != null) {
                                FragmentAddAddress.this.callback.updateShoppingCart(pojoObj);
                            }
                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                        }
                    }

                    @Override
                    public void error(int statusCode) {
                        ArrayMap<String, String> eventProperties = new ArrayMap<>();
                        eventProperties.put("Action", "Save address clicked");
                        eventProperties.put("isSuccess", "false");
                        CommonAnalyticsUtil.getInstance().trackEvent("CART_ADDRESS_EVENTS", eventProperties);

                        // Only while attached does it reset the spinner, re-enable the button and
                        // show the toast, since getContext could be null after detaching.
                        if (getActivity() != null) {
                            progress.setVisibility(View.GONE);
                            btnsubmit.setClickable(true);
                            Toast.makeText(getContext(), "Address submission failed, Please try again", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void failed() {
                        ArrayMap<String, String> eventProperties = new ArrayMap<>();
                        eventProperties.put("Action", "Save address clicked");
                        eventProperties.put("isSuccess", "false");
                        CommonAnalyticsUtil.getInstance().trackEvent("CART_ADDRESS_EVENTS", eventProperties);

                        if (getActivity() != null) {
                            progress.setVisibility(View.GONE);
                            btnsubmit.setClickable(true);
                            Toast.makeText(getContext(), "Address submission failed, Please try again", Toast.LENGTH_LONG).show();
                        }
                    }
                }, ShoppingCart.class);

                // Disabled right after the request is started to block duplicate submits; only
                // error and failed re-enable it.
                btnsubmit.setClickable(false);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else {
            // Reached when FormValidator rejects the form; nothing is sent.
            Toast.makeText(getContext(), "Unable to add the address. Please Try later.", Toast.LENGTH_SHORT).show();
        }

    }

    //endregion

    //region get address
    private void getAddressFromPinCode(String pincode) {
        // Builds a GET to check_city_state with the pincode as a query parameter, so the request
        // looks like ".../check_city_state?pincode=560001".
        String RequestURL = URLs.SHOPPING_CART + "/check_city_state";
        Uri uri = Uri.parse(RequestURL);
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("pincode", pincode);

        HttpCon.getInstance().get(builder.build(), new HttpCon.HttpConCallback<String>() {
            @Override
            public void success(int statusCode, String result, Request request) {
                // The response may arrive after the view is gone or the activity is finishing, so
                // each guard drops the result instead of touching detached fields.
                View view = getView();
                if (view == null) return;
                FragmentActivity activity = getActivity();
                if (activity == null || activity.isFinishing()) return;
                if (result == null) return;
                try {
                    PinCodeAddress pinCodeAddress = JsonParserUtil
                            .parsePinCodeAddressAsModel(new JSONObject(result));
                    // Any parse error, including a malformed body, is caught below and leaves the
                    // city and state fields as they were.
                    tvcity.setText(pinCodeAddress.getCity());
                    tvstate.setText(pinCodeAddress.getState());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Lookup errors and failures are ignored, so the user can still type city and state by
            // hand.
            @Override
            public void error(int statusCode) {

            }

            @Override
            public void failed() {

            }
        }, String.class);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // If a cart is known but still has no shipped addresses when the screen closes, the
        // callback is told to end the review-order flow instead of returning to it with nothing to
        // ship to.
        if (shoppingCart != null && callback != null && shoppingCart.getShipped_addresses().size() == 0) {
            callback.finishReviewOrder();
        }
    }

    public void setCallback(AddAddressCallback callback) {
        this.callback = callback;
    }

    /**
     * Implemented by the screen that opens this form: updateShoppingCart gets the cart after a
     * successful save, and finishReviewOrder is called on leaving with no address saved.
     */
    public interface AddAddressCallback {
        public void updateShoppingCart(ShoppingCart shoppingCart);

        public void finishReviewOrder();
    }


//endregion


}
