/*
 * Acts as the React Native bridge, named "Payment", for the app's checkout. It passes payment-page
 * configuration and a cookie string to JavaScript, posts the order to the checkout endpoint, and
 * then either finishes cash-on-delivery natively or opens a payment gateway: DortarixSafeBrowser
 * with a form-encoded post body, or the Paytm SDK. Outcomes reach JavaScript through the
 * "finishPayment" device event sent by sendEvent. They reach the host activity through setResult
 * and finish, or through a thank-you fragment. The entry points store the parsed cart in
 * shoppingCart, and dortarixSubmit and its callbacks read it later, so a cart must be parsed
 * before any gateway launch. Failed or aborted gateway payments go to openRetryFlow, which asks
 * the server whether a prepaid retry is allowed.
 */
package com.evlanix.android.native_modules;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.cart.FragmentTransactionResult;
import com.evlanix.android.cart.ReactCartActivity;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.Constants;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.util.UrlUtil;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import okhttp3.Request;

import especial.core.model.Checkout;
import especial.core.model.NullPrimitiveAdapter;
import especial.core.model.NullPrimitiveJsonAdapter;
import especial.core.model.ShoppingCart;
import especial.core.model.adapter.UriMoshiAdapter;
import especial.core.okhttp.HttpCon;
import especial.core.util.URLs;

import in.dortarix.godel.ui.DortarixBrowserFragment;
import in.dortarix.juspaysafe.BrowserCallback;
import in.dortarix.juspaysafe.BrowserParams;
import in.dortarix.juspaysafe.DortarixSafeBrowser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance fields hold per-checkout state that HTTP and browser callbacks read after the
 * JavaScript call that set them has returned. A second checkout call made before the first
 * finishes overwrites what the earlier callbacks see.
 */
@Instrumented
public class PaymentModule extends ReactContextBaseJavaModule {

    private String variant;
    /**
     * Index into shoppingCart.getShipped_addresses() that dortarixSubmit uses to pick the customer
     * phone. Only proceedCheckout sets it, so the other entry points reuse the last value, which
     * is 0 on a new instance. An index past the end of the address list makes get() throw.
     */
    private int selected_address_position = 0;
    /**
     * Rebuilt by every entry point with the same three adapters, so Checkout and ShoppingCart
     * parse the same way on every path.
     */
    private Moshi moshi;
    /**
     * Last cart parsed by an entry point. It is read by dortarixSubmit for the phone and grand
     * total, and it is placed in result intents as the "shopping_cart" extra.
     */
    private ShoppingCart shoppingCart;
    /**
     * Kept so that sendEvent can reach the JavaScript event emitter.
     */
    private ReactContext mReactContext;
    private static final String TAG = "PaymentModule";
    /**
     * Static fields initialise once when the class loads, so a config change is only picked up
     * after that. The string literal is the fallback used when the config key is absent.
     */
    private static String DORTARIX_MERCHANT_ID = AppConfig.getInstance().get("dortarix_merchant_id_app", "YOUR_DORTARIX_MERCHANT_ID");
    private static String DORTARIX_CLIENT_ID = AppConfig.getInstance().get("dortarix_client_id_app", "YOUR_DORTARIX_CLIENT_ID");

    /**
     * Static, so every module instance shares it. It is cleared when a module is constructed and
     * set on the first end-URL callback.
     */
    private static boolean endurlreached = false;

    public PaymentModule(ReactApplicationContext reactContext) {
        super(reactContext);

        mReactContext = reactContext;
        endurlreached = false;
    }

    @Override
    public String getName() {
        // React Native exposes the module to JavaScript under the name this method returns.
        return "Payment";
    }

    @ReactMethod
    public void getData(Callback successCallback) {

        // Default shape: an array of objects with name, image url and offers text, where offers
        // may be empty.
        String wallet_codes_str = AppConfig.getInstance().get("wallet_codes1", "[{\"name\":\"PAYTM\",\"url\":\"https://s3-ap-southeast-1.amazonaws.com/images1.shopapp.example/wallets/paytm.jpg\",\"offers\":\"\"},{\"name\":\"OLAMONEY\",\"url\":\"https://s3-ap-southeast-1.amazonaws.com/images1.shopapp.example/wallets/ola.jpg\",\"offers\":\"\"},{\"name\":\"MOBIKWIK\",\"url\":\"https://s3-ap-southeast-1.amazonaws.com/images1.shopapp.example/wallets/mobiwik.jpg\",\"offers\":\"20 % cashback upto 150 Rs\"},{\"name\":\"FREECHARGE\",\"url\":\"https://s3-ap-southeast-1.amazonaws.com/images1.shopapp.example/wallets/freecharge.jpg\",\"offers\":\"\"},{\"name\":\"PAYUMONEY\",\"url\":\"https://s3-ap-southeast-1.amazonaws.com/images1.shopapp.example/wallets/payU.jpg\",\"offers\":\"\"}]");
        String nb_codes_str = AppConfig.getInstance().get("nb_codes1", "[{\"name\":\"NB_HDFC\",\"url\":\"http://images.bankassets.example/static/hdfc.png\",\"offers\":\"HDFC\"},{\"name\":\"NB_SBI\",\"url\":\"http://images.bankassets.example/static/sbi.png\",\"offers\":\"SBI\"},{\"name\":\"NB_ICICI\",\"url\":\"http://images.bankassets.example/static/icici.png\",\"offers\":\"ICICI\"},{\"name\":\"NB_AXIS\",\"url\":\"http://images.bankassets.example/static/axis.png\",\"offers\":\"AXIS\"},{\"name\":\"NB_CITI\",\"url\":\"http://images.bankassets.example/static/citi.png\",\"offers\":\"CITI\"},{\"name\":\"NB_KOTAK\",\"url\":\"http://images.bankassets.example/static/kotak.png\",\"offers\":\"KOTAK\"},{\"name\":\"NB_YESB\",\"url\":\"http://images.bankassets.example/static/yes.png\",\"offers\":\"YES\"},{\"name\":\"NB_BOI\",\"url\":\"http://images.bankassets.example/static/boi.png\",\"offers\":\"BOI\"}]");
        // Array of single-key objects that map a display name to a code. The codes are the values
        // sent as payment_method when payment_mode is "NB".
        String net_banking_codes_str = AppConfig.getInstance().get("net_banking_codes", "[{\"AXIS Bank NetBanking\":\"NB_AXIS\"},{\"Bank of India\":\"NB_BOI\"},{\"Bank of Maharashtra\":\"NB_BOM\"},{\"Central Bank Of India\":\"NB_CBI\"},{\"Corporation Bank\":\"NB_CORP\"},{\"Development Credit Bank\":\"NB_DCB\"},{\"Federal Bank\":\"NB_FED\"},{\"HDFC Bank\":\"NB_HDFC\"},{\"ICICI Netbanking\":\"NB_ICICI\"},{\"Industrial Development Bank of India\":\"NB_IDBI\"},{\"Indian Bank \":\"NB_INDB\"},{\"IndusInd Bank\":\"NB_INDUS\"},{\"Indian Overseas Bank\":\"NB_IOB\"},{\"Jammu and Kashmir Bank\":\"NB_JNK\"},{\"Karnataka Bank\":\"NB_KARN\"},{\"Karur Vysya\":\"NB_KVB\"},{\"State Bank of Bikaner and Jaipur\":\"NB_SBBJ\"},{\"State Bank of Hyderabad\":\"NB_SBH\"},{\"State Bank of India\":\"NB_SBI\"},{\"State Bank of Mysore\":\"NB_SBM\"},{\"State Bank of Travancore\":\"NB_SBT\"},{\"South Indian Bank\":\"NB_SOIB\"},{\"Union Bank\":\"NB_UBI\"},{\"United Bank Of India\":\"NB_UNIB\"},{\"Vijaya Bank\":\"NB_VJYB\"},{\"Yes Bank\":\"NB_YESB\"},{\"CityUnion\":\"NB_CUB\"},{\"Canara Bank\":\"NB_CANR\"},{\"State Bank of Patiala\":\"NB_SBP\"},{\"Deutsche bank Netbanking\":\"NB_DEUT\"},{\"Citi Bank NetBanking\":\"NB_CITI\"},{\"Kotak bank Netbanking\":\"NB_KOTAK\"},{\"Dhanlaxmi Netbanking\":\"NB_DLS\"},{\"ING Vysya Netbanking\":\"NB_ING\"}]");
        // Holds the default payment method plus, per method, an [enabled, label] pair that
        // JavaScript uses to build the page.
        String payment_page_configs_str = AppConfig.getInstance().get("payment_page_configs", "{\"default_payment\":\"payu_redirect\",\"payment_methods\":{\"debit\":[true,\"Debit/ATM Card\"],\"credit\":[true,\"Credit Card\"],\"net_banking\":[true,\"Net Banking\"],\"cod\":[true,\"Cash On Delivery\"],\"wallet\":[true,\"Wallets\"]}}");
        successCallback.invoke(nb_codes_str,net_banking_codes_str, wallet_codes_str, payment_page_configs_str);

    }

    @ReactMethod
    public void get(Callback successCallback) {

        String voonik_session = SharedPref.getInstance().getPrefString("_voonik_session");
        CookieManager cookieManager = CookieManager.getInstance();
        // Session cookies in the WebView cookie store are cleared only when a stored session
        // exists, before the string is handed back.
        cookieManager.setAcceptCookie(true);

        if (voonik_session != null) {
            cookieManager.removeSessionCookie();
            // With session "abc" this starts "_voonik_session=abc;". Device id, a fixed
            // "production" environment, version code and version name are then appended as
            // name=value pairs, with the separators as written.
            String device_id = "_voonik_session=" + voonik_session + ";";
            device_id += Constants.DEVICE_ID + "=" + SharedPref.getInstance().getPrefString("android_id") + "; ";
            device_id += Constants.ENVIRONMENT + "=production; ";
            device_id += Constants.APP_VERSION_CODE + "=" + AppConfig.getInstance().get(Constants.APP_VERSION_CODE) + ";";
            device_id += Constants.APP_VERSION_NAME + "=" + AppConfig.getInstance().get(Constants.APP_VERSION_NAME) + ";";
            successCallback.invoke(device_id);
        }

    }

    @ReactMethod
    public void finishCheckout(String jsonString) {
        // The payload carries card details, so it is not written to the log
        Log.d("PAYMENT MODULE CHECKOUT", "finishCheckout called");
        proceedCheckout(jsonString);

    }

    /**
     * Parses the JavaScript payload, sends the server a reduced cart holding only address and
     * user, and branches on payment_mode once the POST answers. Exceptions thrown before the POST
     * is queued end in finishPayment false. Code inside the callbacks runs later and is outside
     * this try.
     */
    private void proceedCheckout(String jsonString) {
        try {
            JSONObject jsonObject = JSONObjectInstrumentation.init(jsonString);
            // Captured by the non-COD callback and filled only after the server confirms the
            // order. dortarixSubmit then appends order_id to it.
            ArrayList<String[]> arguments = new ArrayList<>();

            JSONObject shoppingCartObj = new JSONObject();
            JSONObject shipAddressObj = new JSONObject();
            JSONObject userObj = new JSONObject();

            String shoppingCartJsonString = jsonObject.getString("shopping_cart");
            moshi = new Moshi.Builder().add(NullPrimitiveJsonAdapter.FACTORY)
                    .add(new NullPrimitiveAdapter()).add(new UriMoshiAdapter()).build();
            JsonAdapter<ShoppingCart> shoppingCartJsonAdapter =
                    moshi.adapter(ShoppingCart.class);
            // Stored in the field and not in a local, because dortarixSubmit and the result
            // intents read it after this method returns.
            shoppingCart = shoppingCartJsonAdapter.fromJson(shoppingCartJsonString);
            // optString yields "" for a missing key, so the equals checks below never see null. A
            // missing mode takes the non-COD branch.
            final String payment_option = jsonObject.optString("payment_mode");
            final String redirect_url = jsonObject.optString("dortarix_redirect_url");

            // optInt returns 0 when the key is absent, which selects the first shipped address.
            selected_address_position = jsonObject.optInt("selected_address_pos");
            // optJSONObject returns null when "ship_address" is absent. The optString call that
            // follows then throws, and the outer catch sends finishPayment false.
            final JSONObject shipAddressJsonObj = jsonObject.optJSONObject("ship_address");

            userObj.put("email",SharedPref.getInstance().getPref("email").toString());
            String first_name = shipAddressJsonObj.optString("firstname");
            String last_name = shipAddressJsonObj.optString("lastname");
            shipAddressObj.put("firstname",first_name);
            shipAddressObj.put("lastname",last_name);
            // For example "+919876543210" has 13 characters, so substring(3) keeps "9876543210".
            // Numbers of 10 characters or fewer pass through unchanged.
            String do_phone = shipAddressJsonObj.optString("phone");
            // keep only the last 10 digits of the phone number
            String phone = do_phone.length() > 10 ? do_phone.substring(do_phone.length() -10) : do_phone;
            shipAddressObj.put("phone",phone);
            shipAddressObj.put("address1",shipAddressJsonObj.optString("address1"));
            shipAddressObj.put("zipcode",shipAddressJsonObj.optString("zipcode"));
            shipAddressObj.put("city",shipAddressJsonObj.optString("city"));
            // state_id is always empty and country_id is always 1. The server gets just these
            // address fields plus the user email.
            shipAddressObj.put("state_id","");
            shipAddressObj.put("country_id",1);

            shoppingCartObj.put("ship_address",shipAddressObj);
            shoppingCartObj.put("user",userObj);

            // Resulting path is URLs.SHOPPING_CART + "/" + order_number + "/checkout" +
            // URLs.JSON_HAND. getString throws when order_number is missing, and the outer catch
            // turns that into finishPayment false.
            Uri checkoutUri = Uri.parse(URLs.SHOPPING_CART + "/" + jsonObject.getString("order_number") + "/checkout" + URLs.JSON_HAND);
            Uri.Builder uriBuilder = checkoutUri.buildUpon();

            // Cash on delivery needs no gateway, so the server response alone ends the flow. Every
            // other mode goes on to the payment browser.
            if(payment_option.equals("COD")){
                HttpCon.getInstance().post(uriBuilder.build(), shoppingCartObj, new HttpCon.HttpConCallback<Checkout>() {
                    @Override
                    public void success(int statusCode, Checkout checkout, Request response) {
                        // Both branches finish the activity with RESULT_OK and emit finishPayment
                        // true. The outcome is carried only by the Checkout extra. The failure
                        // branch sends the server's order_data as the cart, while the success
                        // branch sends the locally parsed cart.
                        if (checkout.isOrder_success()) {
                            // Tracking sits in its own try with an empty catch so that an
                            // analytics failure cannot stop the result from being delivered.
                            try {
                                ArrayMap<String, String> params = new ArrayMap<>();
                                params.put("Action", "PAY");
                                params.put("mode", payment_option.toString());
                                params.put("Issuccess", "true");
                                SharedPref.getInstance().setPref("PAYMENT_OPTIONS", payment_option.toString());

                                CommonAnalyticsUtil.getInstance().trackEvent("CART_EVENTS", params);

                                ArrayMap<String, String> statusParams = new ArrayMap<>();
                                statusParams.put("success", "true");
                                CommonAnalyticsUtil.getInstance().trackEvent("PAYMENT_STATUS", statusParams);
                            } catch (Exception ex) {
                            }
                            Intent intent = new Intent();
                            intent.putExtra("checkout", checkout);
                            intent.putExtra("shopping_cart", shoppingCart);
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Activity activity = getCurrentActivity();
                            if (activity != null) {
                                activity.setResult(Activity.RESULT_OK, intent);
                            }
                            // Emitted even when no activity is attached. Only setResult and finish
                            // are guarded.
                            sendEvent("finishPayment", true);
                            if (activity != null) {
                                activity.finish();
                            }
                        } else if (getCurrentActivity() != null) {
                            try {
                                ArrayMap<String, String> params = new ArrayMap<>();
                                params.put("Action", "PAY");
                                params.put("Issuccess", "false");
                                params.put("mode", payment_option.toString());

                                CommonAnalyticsUtil.getInstance().trackEvent("CART_EVENTS", params);

                                ArrayMap<String, String> statusParams = new ArrayMap<>();
                                statusParams.put("success", "false");
                                CommonAnalyticsUtil.getInstance().trackEvent("PAYMENT_STATUS", statusParams);
                            } catch (Exception ex) {
                            }
                            Intent intent = new Intent();
                            intent.putExtra("checkout", checkout);
                            intent.putExtra("shopping_cart", checkout.getOrder_data());
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            getCurrentActivity().setResult(Activity.RESULT_OK, intent);
                            sendEvent("finishPayment", true);
                            getCurrentActivity().finish();

                        }
                    }

                    @Override
                    public void error(int statusCode) {
                        if (getCurrentActivity() != null) {
                            ArrayMap<String, String> params = new ArrayMap<>();
                            params.put("Action", "PAY");
                            params.put("Issuccess", "false");
                            params.put("mode", payment_option.toString());

                            CommonAnalyticsUtil.getInstance().trackEvent("CART_EVENTS", params);

                            ArrayMap<String, String> statusParams = new ArrayMap<>();
                            statusParams.put("success", "false");
                            CommonAnalyticsUtil.getInstance().trackEvent("PAYMENT_STATUS", statusParams);
                        }
                    }

                    @Override
                    public void failed() {
                        if (getCurrentActivity() != null) {
                            ArrayMap<String, String> params = new ArrayMap<>();
                            params.put("Action", "PAY");
                            params.put("Issuccess", "false");
                            params.put("mode", payment_option.toString());

                            CommonAnalyticsUtil.getInstance().trackEvent("CART_EVENTS", params);

                            ArrayMap<String, String> statusParams = new ArrayMap<>();
                            statusParams.put("success", "false");
                            CommonAnalyticsUtil.getInstance().trackEvent("PAYMENT_STATUS", statusParams);
                        }
                    }
                },Checkout.class);

            } else {
                HttpCon.getInstance().post(uriBuilder.build(), shoppingCartObj, new HttpCon.HttpConCallback<Checkout>() {
                    @Override
                    public void success(int statusCode, Checkout checkout, Request response) {
                        Log.d("TAG", "#1success :" + getCurrentActivity());
                        if (getCurrentActivity() != null) {
                            Log.d("TAG", "#3success :" + checkout.isOrder_success());
                            if (checkout.isOrder_success()) {

                                // Common fields sent with every gateway mode. Mode-specific fields
                                // follow, and dortarixSubmit appends order_id last.
                                arguments.add(new String[]{"merchant_id", DORTARIX_MERCHANT_ID});
                                arguments.add(new String[]{"redirect_after_payment", String.valueOf(true)});
                                arguments.add(new String[]{"format", "JSON"});

                                try {
                                    // getJSONObject throws when "card_details" is absent, even for
                                    // WALLET or NB. The catch below then sends finishPayment false
                                    // and never opens the gateway.
                                    JSONObject cardDetails = jsonObject.getJSONObject("card_details");
                                    Log.d("TAG", "#6success :" + getCurrentActivity() + " option:" + payment_option);
                                    // A payment_mode matching none of the four cases adds no
                                    // method fields, and the form is still submitted with only the
                                    // common ones.
                                    if (payment_option.equals("CARD")) {
                                        arguments.add(new String[]{"payment_method_type", "CARD"});
                                        arguments.add(new String[]{"card_number", cardDetails.getString("cardnumber")});
                                        arguments.add(new String[]{"card_exp_month", cardDetails.getString("month")});
                                        arguments.add(new String[]{"card_exp_year", cardDetails.getString("year")});
                                        arguments.add(new String[]{"name_on_card", cardDetails.getString("name_on_card")});
                                        arguments.add(new String[]{"card_security_code", cardDetails.getString("cvv")});
                                        // "" + boolean produces "true" or "false", and a missing
                                        // save_card counts as true.
                                        arguments.add(new String[]{"save_to_locker", "" + cardDetails.optBoolean("save_card", true)});
                                    } else if (payment_option.equals("WALLET")) {
                                        arguments.add(new String[]{"payment_method_type", "WALLET"});
                                        arguments.add(new String[]{"payment_method", jsonObject.getString("wallet_selected")});
                                    } else if (payment_option.equals("NB")) {
                                        arguments.add(new String[]{"payment_method_type", "NB"});
                                        arguments.add(new String[]{"payment_method", jsonObject.getString("nb_selected")});
                                    } else if (payment_option.equals("SAVED_CARDS")) {
                                        // Saved cards still use type CARD, but send the stored
                                        // token and CVV in place of number, expiry and name.
                                        arguments.add(new String[]{"payment_method_type", "CARD"});
                                        arguments.add(new String[]{"card_token", cardDetails.getString("card_token")});
                                        arguments.add(new String[]{"card_security_code", cardDetails.getString("cvv")});
                                    }
                                } catch (JSONException e) {
                                    Log.d("TAG", "#6success :" + getCurrentActivity());
                                    sendEvent("finishPayment", false);
                                    return;
                                }
                                // The browser starts before tracking runs, so the "true" recorded
                                // below marks the launch, not a completed payment. The gateway's
                                // own result is tracked under JUST_PAY_PAYMENT_STATUS in the
                                // browser callbacks.
                                dortarixSubmit(arguments, payment_option, checkout, redirect_url);
                                try {
                                    ArrayMap<String, String> params = new ArrayMap<>();
                                    params.put("Action", "PAY");
                                    params.put("mode", payment_option.toString());
                                    params.put("Issuccess", "true");
                                    SharedPref.getInstance().setPref("PAYMENT_OPTIONS", payment_option.toString());
                                    CommonAnalyticsUtil.getInstance().trackEvent("CART_EVENTS", params);

                                    ArrayMap<String, String> statusParams = new ArrayMap<>();
                                    statusParams.put("success", "true");
                                    CommonAnalyticsUtil.getInstance().trackEvent("PAYMENT_STATUS", statusParams);
                                } catch (Exception ex) {
                                    // When tracking throws here, finishPayment false is sent even
                                    // though the payment browser is already open.
                                    Log.d("TAG", "#5success :" + getCurrentActivity());
                                    sendEvent("finishPayment", false);
                                }
                            } else {
                                Log.d("TAG", "#4success :" + getCurrentActivity());
                                Intent intent = new Intent();
                                intent.putExtra("checkout", checkout);
                                intent.putExtra("shopping_cart", checkout.getOrder_data());
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                getCurrentActivity().setResult(Activity.RESULT_OK, intent);
                                sendEvent("finishPayment", true);
                                getCurrentActivity().finish();

                            }

                        } else {
                            Log.d("TAG", "#2success :" + getCurrentActivity());
                            sendEvent("finishPayment", false);

                        }

                    }

                    @Override
                    public void error(int statusCode) {
                        // With an activity attached, tracks the failure and sends finishPayment
                        // false. Without one, nothing is sent.
                        Log.d("TAG", "#error :" + getCurrentActivity());
                        if (getCurrentActivity() != null) {
                            ArrayMap<String, String> params = new ArrayMap<>();
                            params.put("Action", "PAY");
                            params.put("Issuccess", "false");
                            params.put("mode", payment_option.toString());

                            CommonAnalyticsUtil.getInstance().trackEvent("CART_EVENTS", params);

                            ArrayMap<String, String> statusParams = new ArrayMap<>();
                            statusParams.put("success", "false");
                            CommonAnalyticsUtil.getInstance().trackEvent("PAYMENT_STATUS", statusParams);
                            sendEvent("finishPayment", false);

                        }
                    }

                    @Override
                    public void failed() {
                        Log.d("TAG", "#failed :" + getCurrentActivity());
                        if (getCurrentActivity() != null) {
                            ArrayMap<String, String> params = new ArrayMap<>();
                            params.put("Action", "PAY");
                            params.put("Issuccess", "false");
                            params.put("mode", payment_option.toString());

                            CommonAnalyticsUtil.getInstance().trackEvent("CART_EVENTS", params);

                            ArrayMap<String, String> statusParams = new ArrayMap<>();
                            statusParams.put("success", "false");
                            CommonAnalyticsUtil.getInstance().trackEvent("PAYMENT_STATUS", statusParams);

                            sendEvent("finishPayment", false);

                        }

                    }
                }, Checkout.class);
            }


        } catch (Exception e) {
            // Catches JSON errors, Moshi parse errors and any other exception raised before the
            // asynchronous POST is queued.
            e.printStackTrace();
            Log.d("TAG", "#catch :" + getCurrentActivity());
            sendEvent("finishPayment", false);
        }
    }

    /**
     * Turns the argument pairs into a post body and opens the payment browser for the order. It
     * expects shoppingCart to be set, selected_address_position to be a valid index, and an
     * activity to be attached. The final outcome arrives only through the BrowserCallback built
     * below.
     */
    public void dortarixSubmit(List<String[]> arguments, String payment_option, final Checkout checkout,String redirect_url) {
        BrowserCallback cb;
        String params = "";
        Log.e("TAG", "dortarixSubmit called :" + DORTARIX_CLIENT_ID +" :"+DORTARIX_MERCHANT_ID);

        // Appended to the caller's list in place, so it is always the last pair in the body.
        arguments.add(new String[]{"order_id", checkout.getOrder_number()});
        // build the form-encoded post body
        for (int i = 0; i < arguments.size(); i++) {
            // Only values are encoded, keys are not. Pairs ["merchant_id","M"], ["format","JSON"]
            // and ["order_id","R 1"] produce "merchant_id=M&format=JSON&order_id=R+1", because
            // URLEncoder turns a space into "+".
            params += arguments.get(i)[0] + "=" + encodeFormValue(arguments.get(i)[1]);
            // Places "&" only between pairs, so there is no trailing separator. An empty list
            // would give "", but order_id is always added first.
            if (i < arguments.size() - 1) {
                params += "&";
            }
        }

        // Called with the application context before the browser starts.
        DortarixBrowserFragment.openDortarixConnection(getCurrentActivity().getApplicationContext());
        BrowserParams browserParams = new BrowserParams();
        browserParams.setClientId(DORTARIX_CLIENT_ID);
        browserParams.setMerchantId(DORTARIX_MERCHANT_ID);
        browserParams.setTransactionId(checkout.getOrder_number());
        // The customer id is set only when a device email is stored. The email field is set either
        // way.
        String email = SharedPref.getInstance().getPrefString("device_email");
        if (email != null) browserParams.setCustomerId(email);
        browserParams.setCustomerEmail(email);
        // The phone comes from the cart's shipped address at the stored index, not from the
        // trimmed phone sent to the checkout endpoint. An index outside the list throws.
        browserParams.setCustomerPhoneNumber(shoppingCart.getShipped_addresses().get(selected_address_position).getPhone());
        browserParams.setDisplayNote("Processing payment of " + shoppingCart.getGrand_total());
        browserParams.setRemarks("");
        // optString gives "" when the payload has no redirect url, and that selects URLs.DORTARIX.
        if(redirect_url.isEmpty()) {
            browserParams.setUrl(URLs.DORTARIX);
        } else {
            browserParams.setUrl(redirect_url);
        }
        browserParams.setPostData(params);
        Map<String, String> customerParams = new HashMap<>();
        // Every submission carries this single fixed custom parameter.
        customerParams.put("udf_:var1", "Service");
        browserParams.setCustomParameters(customerParams);

        cb = new BrowserCallback() {

            @Override
            public void ontransactionAborted() {
                Log.e("TAG", "ontransactionAborted #1 :");
                sendEvent("finishPayment", false);
                ArrayMap<String, String> statusParams = new ArrayMap<>();
                statusParams.put("success", "false");
                CommonAnalyticsUtil.getInstance().trackEvent("JUST_PAY_PAYMENT_STATUS", statusParams);
            }

            @Override
            public void endUrlReached(WebView view, JSONObject status) {
            }

            @Override
            public void onTransactionAborted(JSONObject status) {
                Log.e("TAG", "ontransactionAborted #2 :");
                openRetryFlow(checkout.getOrder_number());
                ArrayMap<String, String> statusParams = new ArrayMap<>();
                statusParams.put("success", "false");
                CommonAnalyticsUtil.getInstance().trackEvent("JUST_PAY_PAYMENT_STATUS", statusParams);

            }

            @Override
            public void endUrlReached(String url) {
                Log.e("TAG", "endUrlReached :" + url);
                if(!endurlreached){
                    endurlreached = true;
                }
                if (url.contains("status=CHARGED")) {
                    ArrayMap<String, String> statusParams = new ArrayMap<>();
                    statusParams.put("success", "true");
                    CommonAnalyticsUtil.getInstance().trackEvent("JUST_PAY_PAYMENT_STATUS", statusParams);
                    Intent intent = new Intent();
                    intent.putExtra("checkout", checkout);
                    intent.putExtra("shopping_cart", shoppingCart);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Activity activity = getCurrentActivity();
                    if (activity != null) {
                        activity.setResult(Activity.RESULT_OK, intent);
                    }
                    sendEvent("finishPayment", true);
                    if (activity != null) {
                        activity.finish();
                    }
                } else if(url.contains("status=AUTHORIZATION_FAILED") || url.contains("AUTHENTICATION_FAILED") || url.contains("DORTARIX_DECLINED")){
                    openRetryFlow(checkout.getOrder_number());
                } else if(url.contains("users/sign_in")){
                    openRetryFlow(checkout.getOrder_number());
                }
            }

        };
        // A semicolon-separated list of regular expressions, read from config with this literal as
        // the fallback. Because the value is split on ";", no single pattern can contain a
        // semicolon.
        String endurls = AppConfig.getInstance().get("dortarix_endurls_regex","https://api.shopapp.example/users/sign_in.*;https://api.shopapp.example/shopping_cart/dortarix_callback.*;http://api.shopapp.example/users/sign_in.*;http://api.shopapp.example/shopping_cart/dortarix_callback.*;https://www.shopapp.example/shopping_cart/dortarix_callback.*;http://www.shopapp.example/shopping_cart/dortarix_callback.*;https://m.shopapp.example/shopping_cart/dortarix_callback.*;http://m.shopapp.example/shopping_cart/dortarix_callback.*;^http.dortarix_callback.*");
        DortarixSafeBrowser.setEndUrls(endurls.split(";"));
        // Runs after setEndUrls so that the patterns are in place before the browser loads any
        // page.
        DortarixSafeBrowser.start(getCurrentActivity(), browserParams, cb);
    }

    @ReactMethod
    public void paytmCheckout(String jsonString) {

        final PaytmPGService service = PaytmPGService.getProductionService();

        try {

            JSONObject jsonObject = JSONObjectInstrumentation.init(jsonString);

            moshi = new Moshi.Builder().add(NullPrimitiveJsonAdapter.FACTORY)
                    .add(new NullPrimitiveAdapter()).add(new UriMoshiAdapter()).build();
            JsonAdapter<ShoppingCart> shoppingCartJsonAdapter = moshi.adapter(ShoppingCart.class);
            final String checkoutJsonString = jsonObject.getString("checkoutData");
            JsonAdapter<Checkout> checkoutJsonAdapter = moshi.adapter(Checkout.class);
            Checkout checkout = checkoutJsonAdapter.fromJson(checkoutJsonString);
            // Assigned to the field because openRetryFlow's later UI steps and any later
            // dortarixSubmit read the shared cart.
            shoppingCart = shoppingCartJsonAdapter.fromJson(jsonObject.getString("shopping_cart"));

            final Map<String, String> paramMap = new HashMap<String, String>();
            // Request fields sit either at the top level or nested under online_payment's
            // pg_form_fields. When a name repeats, the later value replaces the earlier one in the
            // map.
            if (checkout.getForm_params() != null) {
                for (Checkout.RequestFields requestField : checkout.getForm_params().getRequest_fields()) {
                    paramMap.put(requestField.getName(), requestField.getValue());
                }
            } else {
                for (Checkout.RequestFields requestField : checkout.getOnline_payment().getPg_form_fields().getForm_params().getRequest_fields()) {
                    paramMap.put(requestField.getName(), requestField.getValue());
                }
            }
            PaytmOrder Order = new PaytmOrder(paramMap);

            // The order must be initialised before startPaymentTransaction is called on the same
            // service.
            service.initialize(Order, null);

            service.startPaymentTransaction(getCurrentActivity(), false, true, new PaytmPaymentTransactionCallback() {

                @Override
                public void onTransactionResponse(Bundle inResponse) {

                    Log.d(TAG, "onTransactionResponse: ");

                    sendEvent("finishPayment", true);

                }

                @Override
                public void networkNotAvailable() {
                    Log.e(TAG, "networkNotAvailable: ");
                    openRetryFlow(checkout.getOrder_number());

                }

                @Override
                public void clientAuthenticationFailed(String inErrorMessage) {

                    Log.e(TAG, "clientAuthenticationFailed: " + inErrorMessage);
                    openRetryFlow(checkout.getOrder_number());
                }

                @Override
                public void someUIErrorOccurred(String inErrorMessage) {

                    Log.e(TAG, "someUIErrorOccurred: " + inErrorMessage);
                    openRetryFlow(checkout.getOrder_number());
                }

                @Override
                public void onErrorLoadingWebPage(int iniErrorCode,
                                                  String inErrorMessage, String inFailingUrl) {

                    Log.e(TAG, "onErrorLoadingWebPage: " + inErrorMessage + " :: " + inFailingUrl + " :: " + iniErrorCode);
                    openRetryFlow(checkout.getOrder_number());

                }

                @Override
                public void onBackPressedCancelTransaction() {

                    Log.e(TAG, "onBackPressedCancelTransaction: ");
                    openRetryFlow(checkout.getOrder_number());

                }

                // A cancel is handled the same way as an error: the server is asked whether a
                // retry is allowed.
                public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {

                    Log.e(TAG, "onTransactionCancel: " + inErrorMessage);
                    openRetryFlow(checkout.getOrder_number());

                }

            });

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts an empty JSON body to the order's dortarix_succeed.json endpoint. When the returned
     * Checkout enables prepaid retry, it opens the revise-payment link in the current screen.
     * Otherwise, or on any HTTP error, it sends finishPayment false. With retry enabled but no
     * activity, or an activity of another type, nothing is sent.
     */
    private void openRetryFlow(final String orderNumber) {

        Uri reviseUri = Uri.parse(URLs.SHOPPING_CART + "/" + orderNumber + "/dortarix_succeed.json");
        JSONObject jsonObject = new JSONObject();
        HttpCon.getInstance().post(reviseUri, jsonObject, new HttpCon.HttpConCallback<Checkout>() {
            @Override
            public void success(int statusCode, Checkout checkout, Request response) {
                if (checkout.isEnable_prepaid_retry()) {
                    if (getCurrentActivity() != null) {
                        if (getCurrentActivity() instanceof ReactCartActivity) {
                            ((ReactCartActivity) getCurrentActivity()).openPrepaidRetry(checkout.getRevise_payment_link(), true);
                        } else if (getCurrentActivity() instanceof HomeActivity) {

                            // Goes back out of the current screen first, then opens the revise
                            // link from HomeActivity.
                            getCurrentActivity().onBackPressed();
                            UrlUtil.openUrl(checkout.getRevise_payment_link(), (HomeActivity) getCurrentActivity());

                        }
                    }
                } else {
                    sendEvent("finishPayment", false);
                }
            }

            @Override
            public void error(int statusCode) {
                sendEvent("finishPayment", false);

            }

            @Override
            public void failed() {
                sendEvent("finishPayment", false);
            }
        }, Checkout.class);
    }

    @ReactMethod
    private void proceedDortarixCheckout(final String jsonString) {

        try {

            moshi = new Moshi.Builder().add(NullPrimitiveJsonAdapter.FACTORY)
                    .add(new NullPrimitiveAdapter()).add(new UriMoshiAdapter()).build();
            ArrayList<String[]> arguments = new ArrayList<>();
            JSONObject jsonObject = JSONObjectInstrumentation.init(jsonString);
            final String checkoutJsonString = jsonObject.getString("checkoutData");
            JsonAdapter<Checkout> checkoutJsonAdapter = moshi.adapter(Checkout.class);
            Checkout checkout = checkoutJsonAdapter.fromJson(checkoutJsonString);

            JsonAdapter<ShoppingCart> shoppingCartJsonAdapter = moshi.adapter(ShoppingCart.class);
            shoppingCart = shoppingCartJsonAdapter.fromJson(jsonObject.getString("shopping_cart"));

            arguments.add(new String[]{"merchant_id", DORTARIX_MERCHANT_ID});
            arguments.add(new String[]{"redirect_after_payment", String.valueOf(true)});
            arguments.add(new String[]{"format", "JSON"});

            // Required for every mode. When it is missing, getJSONObject throws and the catch
            // sends finishPayment false.
            JSONObject cardDetails = jsonObject.getJSONObject("card_details");

            String redirect_url = jsonObject.optString("dortarix_redirect_url");
            String payment_option = jsonObject.optString("payment_mode");

            if (payment_option.equals("CARD")) {
                arguments.add(new String[]{"payment_method_type", "CARD"});
                arguments.add(new String[]{"card_number", cardDetails.getString("cardnumber")});
                arguments.add(new String[]{"card_exp_month", cardDetails.getString("month")});
                arguments.add(new String[]{"card_exp_year", cardDetails.getString("year")});
                arguments.add(new String[]{"name_on_card", cardDetails.getString("name_on_card")});
                arguments.add(new String[]{"card_security_code", cardDetails.getString("cvv")});
                arguments.add(new String[]{"save_to_locker", "" + cardDetails.optBoolean("save_card", true)});
            } else if (payment_option.equals("WALLET")) {
                arguments.add(new String[]{"payment_method_type", "WALLET"});
                arguments.add(new String[]{"payment_method", jsonObject.getString("wallet_selected")});
            } else if (payment_option.equals("NB")) {
                arguments.add(new String[]{"payment_method_type", "NB"});
                arguments.add(new String[]{"payment_method", jsonObject.getString("nb_selected")});
            } else if (payment_option.equals("SAVED_CARDS")) {
                arguments.add(new String[]{"payment_method_type", "CARD"});
                arguments.add(new String[]{"card_token", cardDetails.getString("card_token")});
                arguments.add(new String[]{"card_security_code", cardDetails.getString("cvv")});
            }

            dortarixSubmit(arguments, payment_option, checkout, redirect_url);

        } catch (JSONException e) {
            e.printStackTrace();
            sendEvent("finishPayment", false);
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    @ReactMethod
    private void openThankyouPage(final String jsonString, final String paymentOption) {

        try {

            moshi = new Moshi.Builder().add(NullPrimitiveJsonAdapter.FACTORY)
                    .add(new NullPrimitiveAdapter()).add(new UriMoshiAdapter()).build();

            final JSONObject jsonObject = JSONObjectInstrumentation.init(jsonString);

            final String checkoutJsonString = jsonObject.getString("checkoutData");
            JsonAdapter<Checkout> checkoutJsonAdapter = moshi.adapter(Checkout.class);
            final Checkout checkout = checkoutJsonAdapter.fromJson(checkoutJsonString);

            if(paymentOption.equals("COD")) {
                shoppingCart = checkout.getOrder_data();
            } else {
                JsonAdapter<ShoppingCart> shoppingCartJsonAdapter = moshi.adapter(ShoppingCart.class);
                shoppingCart = shoppingCartJsonAdapter.fromJson(jsonObject.getString("shopping_cart"));
            }
            sendEvent("finishPayment", true);

            // Skipped when no activity is attached or the activity is already finishing. The event
            // above has been sent in either case.
            if (getCurrentActivity() != null && !getCurrentActivity().isFinishing()) {
                // React Native runs module methods off the main thread, so activity results and
                // fragment changes are posted to the UI thread.
                getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getCurrentActivity() instanceof ReactCartActivity) {
                            Intent intent = new Intent();
                            intent.putExtra("checkout", checkout);
                            intent.putExtra("shopping_cart", shoppingCart);
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            getCurrentActivity().setResult(Activity.RESULT_OK, intent);
                            getCurrentActivity().finish();
                        } else if (getCurrentActivity() instanceof HomeActivity) {
                            FragmentTransactionResult thankyouFragment = new FragmentTransactionResult();
                            thankyouFragment.setArgs(checkout, shoppingCart);
                            ((AppCompatActivity)getCurrentActivity()).getSupportFragmentManager().popBackStack();
                            DisplayUtils.showFragment((HomeActivity) getCurrentActivity(), thankyouFragment, "transaction_status");
                        }
                    }
                });
            }
        } catch (JSONException e) {
            Log.e(TAG, "openThankyouPage: ", e);
        } catch (IOException e) {
            Log.e(TAG, "openThankyouPage: ", e);
        }

    }

    @ReactMethod
    private void proceedOnlinePaymentCheckout(final String jsonString) {

        try {

            moshi = new Moshi.Builder().add(NullPrimitiveJsonAdapter.FACTORY)
                    .add(new NullPrimitiveAdapter()).add(new UriMoshiAdapter()).build();
            ArrayList<String[]> arguments = new ArrayList<>();
            JSONObject jsonObject = JSONObjectInstrumentation.init(jsonString);

            Checkout checkout = new Checkout();
            if(checkout.getOrder_number() == null || checkout.getOrder_number().isEmpty()) {
                // optString yields "" when "order_number" is missing, so the submitted order_id
                // would then be empty.
                checkout.setOrder_number(jsonObject.optString("order_number"));
            }
            checkout.setOrder_success(true);

            Log.d("TAG", "checkout :" + checkout.getOrder_number() + ":" + checkout.getMessage() + " :" + checkout.isOrder_success());

            JsonAdapter<ShoppingCart> shoppingCartJsonAdapter = moshi.adapter(ShoppingCart.class);
            shoppingCart = shoppingCartJsonAdapter.fromJson(jsonObject.getString("shopping_cart"));

            arguments.add(new String[]{"merchant_id", DORTARIX_MERCHANT_ID});
            arguments.add(new String[]{"redirect_after_payment", String.valueOf(true)});
            arguments.add(new String[]{"format", "JSON"});

            // Required even for WALLET and NB. When it is absent, the catch sends finishPayment
            // false and no browser opens.
            JSONObject cardDetails = jsonObject.getJSONObject("card_details");

            String payment_option = jsonObject.optString("payment_mode");
            String redirect_url = jsonObject.optString("dortarix_redirect_url");

            if (payment_option.equals("CARD")) {
                arguments.add(new String[]{"payment_method_type", "CARD"});
                arguments.add(new String[]{"card_number", cardDetails.getString("cardnumber")});
                arguments.add(new String[]{"card_exp_month", cardDetails.getString("month")});
                arguments.add(new String[]{"card_exp_year", cardDetails.getString("year")});
                arguments.add(new String[]{"name_on_card", cardDetails.getString("name_on_card")});
                arguments.add(new String[]{"card_security_code", cardDetails.getString("cvv")});
                arguments.add(new String[]{"save_to_locker", "" + cardDetails.optBoolean("save_card", true)});
            } else if (payment_option.equals("WALLET")) {
                arguments.add(new String[]{"payment_method_type", "WALLET"});
                arguments.add(new String[]{"payment_method", jsonObject.getString("wallet_selected")});
            } else if (payment_option.equals("NB")) {
                arguments.add(new String[]{"payment_method_type", "NB"});
                arguments.add(new String[]{"payment_method", jsonObject.getString("nb_selected")});
            } else if (payment_option.equals("SAVED_CARDS")) {
                arguments.add(new String[]{"payment_method_type", "CARD"});
                arguments.add(new String[]{"card_token", cardDetails.getString("card_token")});
                arguments.add(new String[]{"card_security_code", cardDetails.getString("cvv")});
            }

            dortarixSubmit(arguments, "ChangeOnlinePayment", checkout, redirect_url);

        } catch (JSONException e) {
            e.printStackTrace();
            sendEvent("finishPayment", false);
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * String.valueOf turns a null value into the text "null" before it is encoded. UTF-8 is always
     * available, so the fallback that returns the raw text is not expected to run.
     */
    private static String encodeFormValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Every outcome in this module is reported under the event name "finishPayment" with a Boolean
     * payload. JavaScript subscribes to it through the device event emitter.
     */
    private void sendEvent(String eventName, Object result) {
        mReactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, result);
    }
}
