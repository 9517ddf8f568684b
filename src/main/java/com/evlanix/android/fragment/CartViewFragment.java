/*
 * Shows the shopping cart screen and drives every cart change a user can make from it. Each server
 * call in the class (fetching the cart, adding or removing items, changing quantity, coupon,
 * credits, pincode check, payment method) goes through HttpClientHelper with the one
 * CartViewCallbackListener. On success that listener re-renders the whole screen through
 * renderData. SharedPref keys "order", "pincode" and "p_m" carry the order number, delivery
 * pincode and chosen payment method between requests. The fields errorCount, cartItemCount and
 * fetchingDeliveryInfo, filled by renderData, CartAdapter and the listener, decide in onClick
 * whether place-order may proceed.
 */
package com.evlanix.android.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.listener.SnackBarButtonListener;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.Constants;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.util.SnackBar;
import com.evlanix.android.util.StringUtils;
import com.evlanix.android.util.UrlUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class CartViewFragment extends VoonikFragment implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Selects both the inflated layout and the checkout path (placeOrder versus showCheckoutForm).
     * It is assigned only here, so the plain layout and the pincode-submit flow are the ones in
     * effect.
     */
    private boolean singlePageUI = false;
    public static final String SCREEN_NAME = "Cart Page";
    private ArrayList<JSONObject> cartItems = new ArrayList<JSONObject>();
    /**
     * Pincode last seen in the single-page address form; onFocusChange refetches the cart only
     * when the field's text differs from this value.
     */
    private String oldPincode = "";
    /**
     * Number of cart rows not marked sold out in the last non-empty render; isDuplicateOrder
     * compares it with each past order's item_count.
     */
    private int cartValueCount = 0;
    /**
     * Raw cart_items array from the last response, walked by isDuplicateOrder for variant ids.
     */
    private JSONArray cartItemsData;
    /**
     * Recent completed orders from the last response, or null when the key is absent.
     */
    private JSONArray lastOrder;
    /**
     * True from the moment a pincode check is sent until the listener's callback or onError runs;
     * place-order shows a wait toast while it is set.
     */
    private boolean fetchingDeliveryInfo;
    /**
     * Most recently shown progress dialog; each new action replaces it, and renderData or onError
     * dismisses it.
     */
    ProgressDialog progress;
    /**
     * Order number of the past order matched by isDuplicateOrder, shown in the duplicate-order
     * dialog; null when no match was found.
     */
    private String duplicateOrderNo;
    /**
     * Chooses the multi-variant path in onStart; set only by the JSONArray constructor.
     */
    private boolean variantArray;
    private JSONArray variants;
    private String variant;
    /**
     * Guards both add paths in onStart so a restart of the fragment does not add the same
     * variant(s) again.
     */
    private boolean variantAddedOnce;
    /**
     * Inflater kept from onCreateView for adjustment rows, upsell tiles and dialog bodies built
     * after the view exists.
     */
    private LayoutInflater inflater;
    CheckDeliveryFragment.DeliveryCallback callback = null;
    /**
     * Single listener shared by every request, so every response, whatever the action, lands in
     * renderData.
     */
    CartViewCallbackListener callbackListener = new CartViewCallbackListener();
    /**
     * Line item id of the row whose remove button was tapped, held until the user confirms in the
     * dialog.
     */
    String selectedItem;
    /**
     * Rows whose delivery message type is not 0; CartAdapter.getView increments it and renderData
     * resets it. Place-order refuses when it is 0, and the activity's cart badge shows it.
     */
    int cartItemCount;
    /**
     * Rows whose delivery message type is 0; CartAdapter.getView increments it and renderData
     * resets it. Any value above 0 blocks place-order.
     */
    int errorCount;
    /**
     * Row count of the last non-empty cart, sent to analytics when checkout starts.
     */
    int product_ids;
    public CartViewFragment() {
        variantArray = false;
    }

    /**
     * A non-empty variant id here makes the first onStart call add_to_cart for it instead of the
     * plain cart fetch.
     */
    public CartViewFragment(String variant) {
        this.variant = variant;
        variantArray = false;
    }

    /**
     * A variant array sends the first onStart down the one-request-per-variant path. The single-variant
     * constructor adds one variant once.
     */
    public CartViewFragment(JSONArray variants) {
        this.variants = variants;
        variantArray = true;
    }

    @Override
    protected String getSeoTitle() {
        return super.getSeoTitle();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode keeps the layout size fixed when the keyboard opens; the single-page pincode
        // field switches to resize on touch.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(null, "onCreateView called");
        this.inflater = inflater;
        // The single-page layout adds the delivery address form; the plain one has the pincode
        // check row instead.
        View cartFragment = inflater.inflate(singlePageUI?R.layout.cart_view_single_page:R.layout.cart_view_plain, container, false);
        return cartFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AQuery aq = new AQuery(getView());
        /* Initializing Click Listeners */
        aq.id(R.id.cart_view_enable_coupon_code).text(Html.fromHtml("Have a Coupon? &nbsp;<strong><u><font color='#059BCC'>Apply Now<font></u></strong>"));
        aq.id(R.id.cart_view_enable_coupon_code).clicked(this);
        aq.id(R.id.cart_view_vcash_text).clicked(this);
        aq.id(R.id.cart_view_pincode_submit).clicked(this);
        aq.id(R.id.cart_view_coupon_submit).clicked(this);
        aq.id(R.id.cart_view_vcash_submit).clicked(this);
        aq.id(R.id.cart_view_delete_coupon_code).clicked(this);
        aq.id(R.id.cart_view_summary_and_controls_place_order).clicked(this);
        aq.id(R.id.cart_view_footer_place_order_single_page).clicked(this);
        // A stored pincode fills the check-delivery field before the cart response arrives.
        Object pincode = SharedPref.getInstance().getPref("pincode");
        if (pincode != null) {
            ((EditText) getView().findViewById(R.id.cart_view_pincode)).setText(SharedPref.getInstance().getPref("pincode").toString());
        }
        // Only the single-page layout has the address form, so these lookups run only with that
        // layout.
        if (singlePageUI) {
            populateDeliveryAddressForm();
            getView().findViewById(R.id.cart_form_pincode).setOnFocusChangeListener(this);
            ((EditText) getView().findViewById(R.id.cart_form_pincode)).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    return false;
                }
            });
        }
    }

    /**
     * Fills the single-page address form. State spinner names and ids come from two parallel
     * "##"-separated config lists, so position i in one matches position i in the other. Fields
     * come from the saved ship_address JSON. Each value is skipped when optString gives the text
     * "null", which is what org.json returns for a JSON null.
     */
    private void populateDeliveryAddressForm() {
        AQuery aq = new AQuery(getView());
        String[] stateNames = AppConfig.getInstance().get("state_names").split("##");
        Log.d("null", "stateNames: " + AppConfig.getInstance().get("state_names"));
        String[] stateIds = AppConfig.getInstance().get("state_ids").split("##");
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, stateNames);
        spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_layout);
        aq.id(R.id.cart_form_state).adapter(spinnerAdapter);
        if (SharedPref.getInstance().getPref("ship_address") != null) {
            try {
                JSONObject jsonObj = new JSONObject(SharedPref.getInstance().getPref("ship_address").toString());
                if (jsonObj.has("address")) {
                    JSONObject address = jsonObj.getJSONObject("address");
                    String firstName = address.optString("firstname");
                    String lastName = address.optString("lastname");
                    // The full name is written only when the first name is present; lastName is
                    // appended as-is.
                    if (firstName != null && !firstName.equals("null")) {
                        aq.id(R.id.cart_form_name).text(firstName + " " + lastName);
                    }
                    String phoneNumber = address.optString("phone");
                    if (phoneNumber != null && !phoneNumber.equals("null")) {
                        aq.id(R.id.cart_form_phone).text(phoneNumber);
                    }
                    String address1 = address.optString("address1");
                    if (address1 != null && !address1.equals("null")) {
                        aq.id(R.id.cart_form_address).text(address1);
                    }
                    String zipCode = address.optString("zipcode");
                    if (zipCode != null && !zipCode.equals("null")) {
                        aq.id(R.id.cart_form_pincode).text(zipCode);
                    }
                    String city = address.optString("city");
                    if (city != null && !city.equals("null")) {
                        aq.id(R.id.cart_form_city).text(city);
                    }
                    String stateId = address.optString("state_id");
                    if (stateId != null && !stateId.equals("null")) {
                        Log.d("null", "Index: " + Arrays.asList(stateIds).indexOf(stateId));
                        // The address's state_id is mapped to a spinner position through the id
                        // list. For example, ids "4##9##12" with state_id "9" select position 1,
                        // the matching second name.
                        aq.id(R.id.cart_form_state).setSelection(Arrays.asList(stateIds).indexOf(stateId));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (SharedPref.getInstance().getPref("email") != null) {
            aq.id(R.id.cart_form_email).text(SharedPref.getInstance().getPref("email").toString());
        }
        // A stored pincode overrides the address zipcode, because it is written after the address
        // fields.
        if (SharedPref.getInstance().getPref("pincode") != null) {
            aq.id(R.id.cart_form_pincode).text(SharedPref.getInstance().getPref("pincode").toString());
        }
        // Baseline for onFocusChange, so leaving the field unchanged does not trigger a delivery
        // check.
        oldPincode = aq.id(R.id.cart_form_pincode).getText().toString();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((HomeActivity) getActivity()).setCartOpen(true);
        initializeCart();
        String cartUrl = "shopping_cart.json";
        // With a variant array, each variant is added by its own request on the first start only,
        // and no separate plain cart fetch is made then. Every response re-renders the whole cart.
        if(variantArray && !variantAddedOnce){
            variantAddedOnce = true;
            // One request per variant, all sent to the shared listener. Each response re-renders
            // the whole cart, so the screen shows whichever response is handled last. A bad entry
            // is logged and the loop continues.
            for(int j=0;j<variants.length();j++){
                try {
                    manyVariants(variants.get(j).toString());
                }catch (JSONException e){
                    Log.d("Error in adding mulitple products", "purple looks");
                }
            }
        }
        else{
            // Single-variant path: the add happens once, and later starts fall through to a plain
            // cart fetch. The single & gives the same result as && here, since both sides are
            // booleans without side effects.
            if (variant != null && variant.length() > 0 && !variantAddedOnce & !variantArray) {
                // For example, variant "123" makes the path "shopping_cart/123/add_to_cart.json".
                cartUrl = "shopping_cart/" + variant + "/add_to_cart.json";
                variantAddedOnce = true;
            }
            Object pincode = SharedPref.getInstance().getPref("pincode");
            if (pincode != null) {
                // Adds the pincode as the first query parameter, e.g.
                // "shopping_cart.json?zip=123456".
                cartUrl += "?zip=" + pincode.toString();
                ((EditText) getView().findViewById(R.id.cart_view_pincode)).setText(SharedPref.getInstance().getPref("pincode").toString());
            }

            String paymentMethod = SharedPref.getInstance().getPrefString("p_m");
            if (paymentMethod == null) {
                // Falls back to the configured default method and stores it, so renderData and
                // later requests use the same choice.
                paymentMethod = AppConfig.getInstance().get("default_payment_app_cart", "payu_redirect");
                SharedPref.getInstance().setPref("p_m", paymentMethod);
            }
            // Appends with "&" when a query already exists, else "?". For example,
            // "shopping_cart.json?zip=123456" becomes
            // "shopping_cart.json?zip=123456&payment_method=cod" when p_m is "cod".
            cartUrl += ((cartUrl.contains("?") ? "&" : "?") + "payment_method=" + paymentMethod.toString());
            HttpClientHelper.getInstance().request(0, cartUrl, null, null, callbackListener);
        }
    }

    /**
     * Builds the same URL as onStart for one variant: add_to_cart path, optional zip, then
     * payment_method. When no method is stored it also records the default under
     * all_payment_methods, which changePaymentMethod otherwise writes.
     */
    private void manyVariants(String variant){
        String cartUrl = "shopping_cart.json";
        if (variant != null && variant.length() > 0) {
            cartUrl = "shopping_cart/" + variant + "/add_to_cart.json";
        }
        Object pincode = SharedPref.getInstance().getPref("pincode");
        if (pincode != null) {
            cartUrl += "?zip=" + pincode.toString();
            ((EditText) getView().findViewById(R.id.cart_view_pincode)).setText(SharedPref.getInstance().getPref("pincode").toString());
        }
        String paymentMethod = SharedPref.getInstance().getPrefString("p_m");
        if (paymentMethod == null) {
            paymentMethod = AppConfig.getInstance().get("default_payment_app_cart", "payu_redirect");
            SharedPref.getInstance().setPref("p_m", paymentMethod);
            SharedPref.getInstance().setPref("all_payment_methods", paymentMethod);
        }
        cartUrl += ((cartUrl.contains("?") ? "&" : "?") + "payment_method=" + paymentMethod.toString());
        HttpClientHelper.getInstance().request(0, cartUrl, null, null, callbackListener);
    }



    @Override
    public void onResume() {
        super.onResume();
        // Screen analytics fire on every resume, not only on first display.
        CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);
    }

    private void initializeCart() {
    }

    /**
     * Removes the applied coupon from the order whose number renderData stored under "order". It
     * uses request mode 1, as do the apply-coupon, remove-item and payment-method calls; fetch and
     * add calls pass 0.
     */
    public void deleteCoupon() {
        progress = ProgressDialog.show(getActivity(), "", "Removing Coupon", true, true);
        String order = SharedPref.getInstance().getPrefString("order");
        // The order number is put into the path. It comes from the last rendered response's
        // order_number.
        String applyCouponUrl = "shopping_cart/" + order + "/remove_coupon.json";
        String pincode = SharedPref.getInstance().getPrefString("pincode");
        if (pincode != null) {
            applyCouponUrl += ("?zip=" + pincode);
        }
        HttpClientHelper.getInstance().request(1, applyCouponUrl, null, null, callbackListener);
    }

    /**
     * Changes the order's payment method on the server, and the response re-renders the cart. p_m
     * is written after the request is issued. renderData reads p_m to decide which radio stays
     * checked.
     */
    private void changePaymentMethod(String paymentMethod) {
        SharedPref.getInstance().setPref("all_payment_methods", paymentMethod);
        progress = ProgressDialog.show(getActivity(), "", "Changing payment method..", true, true);
        String order = SharedPref.getInstance().getPrefString("order");
        // For example, order "R100", method "cod" and pincode 123456 give
        // "shopping_cart/R100/change_payment_method.json?payment_method=cod&zip=123456".
        String changePaymentUrl = "shopping_cart/" + order + "/change_payment_method.json?payment_method=" + paymentMethod;
        String pincode = SharedPref.getInstance().getPrefString("pincode");
        if (pincode != null) {
            changePaymentUrl += ("&zip=" + pincode);
        }
        HttpClientHelper.getInstance().request(1, changePaymentUrl, null, null, callbackListener);
        SharedPref.getInstance().setPref("p_m", paymentMethod);
    }
    /**
     * The tag holds the row's line_item_id, set in CartAdapter.getView. It is copied to
     * selectedItem because the dialog's Yes handler runs later.
     */
    private void removeCartItem(View v){
        selectedItem = v.getTag().toString();
        new AlertDialog.Builder(getActivity())
                .setMessage("Are you sure to remove the item from the cart?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        progress = ProgressDialog.show(getActivity(), "", "Removing item from cart..", true, true);
                        String lineItemId = selectedItem;
                        String order = SharedPref.getInstance().getPrefString("order");
                        String pincode = SharedPref.getInstance().getPrefString("pincode");
                        // Unlike the other calls, zip is always appended here, even when no
                        // pincode is stored.
                        String removeItemUrl = "shopping_cart/" + lineItemId + "/remove_line_item.json?order="+order+"&zip="+pincode;
                        HttpClientHelper.getInstance().request(1, removeItemUrl, null, null, callbackListener);
                    }
                })
                .setNegativeButton("No", null)
                .show();

    }

    /**
     * Rebuilds the whole screen from a cart response. It resets the row counters, then either
     * fills the list, totals, adjustments, payment radios, coupon, credits, offer and upsell
     * sections, or switches to the empty-cart state. It stores the order number, ship address and
     * possibly the pincode for later requests, then resizes the list and updates the badge. A
     * missing required key stops the render at that point and is reported to analytics.
     */
    private void renderData(JSONObject jsonObject) {
        Log.d(null, "jsonObject : " + jsonObject.toString());
        List<String> blockedAnalyticsSdks = Arrays.asList(AppConfig.getInstance().get("blocked_analytics_sdks", "").split(","));
        AQuery aq = new AQuery(getView());
        try {
            // Counters start from zero because CartAdapter.getView rebuilds them as rows are
            // bound.
            slugs = "";
            prices = "";
            errorCount = 0;
            cartItemCount = 0;
            // getJSONArray throws when cart_items is missing, sending control straight to the
            // catch below.
            JSONArray cartItems =  jsonObject.getJSONArray("cart_items");
            cartItemsData = jsonObject.optJSONArray("cart_items");
            lastOrder = jsonObject.optJSONArray("last_completed_order");
            // The inline loading view and any action progress dialog are closed as soon as a
            // parseable cart arrives.
            aq.id(R.id.cart_view_loading).gone();
            if(progress!=null){
                progress.dismiss();
            }

            int availableItemCount = 0;
            ListView cartItemsView = (ListView)getView().findViewById(R.id.cart_view_cart_items);
            Map<String,String> values = new HashMap<String,String>();

            if (cartItems.length() > 0) {
                aq.id(R.id.cart_view_empty_cart).gone();
                aq.id(R.id.cart_view_empty_cart_continue).enabled(false);
                aq.id(R.id.cart_view_empty_cart_continue).gone();
                aq.id(R.id.cart_view_summary_and_controls).visible();
                aq.id(R.id.place_order_button_container).visible();
                aq.id(R.id.cart_view_summary_and_controls_separator).visible();
                if (!singlePageUI) {
                    aq.id(R.id.cart_view_pincode_container).visible();
                }
                // product_ids holds a count of rows, not ids.
                product_ids = cartItems.length();
                JSONObject[] cartItemsArray = new JSONObject[cartItems.length()];
                for (int i=0; i<cartItems.length(); i++) {
                    JSONObject cartItem = cartItems.getJSONObject(i);
                    cartItemsArray[i] = cartItem;
                    // Builds "_a_b" from permalinks "a" and "b"; a row without permalink throws
                    // and ends the render.
                    slugs = slugs +"_"+cartItem.getString("permalink");
                    // A row counts as available unless sold_out is the string "true", so a missing
                    // flag counts as available.
                    if(!cartItem.has("sold_out") || !cartItem.getString("sold_out").equals("true")) {
                        ++availableItemCount;
                    }
                    // Analytics keys are 1-based: cart_item_1, cart_item_2, and so on.
                    values.put("cart_item_" + (i + 1), cartItem.getString("title"));
                }
                values.put("no_of_item_in_cart", ""+cartItems.length());
                cartItemsView.setAdapter(new CartAdapter(getView().getContext(), R.layout.cart_item, cartItemsArray));
                // For example, 1 available row gives "Cart (1 item)", 3 give "Cart (3 items)", and
                // 0 (all sold out) give "Cart (0 item)".
                aq.id(R.id.cart_view_heading).text("Cart ("+availableItemCount+(availableItemCount>1?" items)":" item)"));
                cartValueCount = availableItemCount;

                aq.id(R.id.cart_view_summary_total_value).text(jsonObject.getString("total"));
                aq.id(R.id.cart_view_summary_grand_total_value).text(jsonObject.getString("grand_total"));
                aq.id(R.id.cart_view_footer_grand_total_value).text(jsonObject.getString("grand_total"));

                // The grand total is kept as a string under order_amount for use outside this
                // screen.
                SharedPref.getInstance().setPref("order_amount", jsonObject.getString("grand_total"));

                // Adjustment rows are cleared and re-added on every render so they do not pile up.
                // An empty list still shows one row from the layout's defaults.
                JSONArray adjustments = jsonObject.getJSONArray("adjustments");
                ViewGroup adjustmentsView = (ViewGroup)aq.id(R.id.cart_view_adjustments).getView();
                adjustmentsView.removeAllViews();
                if (adjustments.length() > 0) {
                    for (int i=0; i<adjustments.length(); i++) {
                        JSONObject adjustmentJson = adjustments.getJSONObject(i);
                        View newAdjustment = inflater.inflate(R.layout.partial_cart_view_adjustments, adjustmentsView, false);
                        AQuery aqAdjustment = new AQuery(newAdjustment);
                        aqAdjustment.id(R.id.cart_view_adjustment_label).text(adjustmentJson.getString("label"));
                        aqAdjustment.id(R.id.cart_view_adjustment_value).text(adjustmentJson.getString("value"));
                        adjustmentsView.addView(newAdjustment);
                    }
                } else {
                    View defaultAdjustment = inflater.inflate(R.layout.partial_cart_view_adjustments, adjustmentsView, false);
                    adjustmentsView.addView(defaultAdjustment);
                }

                // Radios are filled by position in the group. The first child is reserved for cash
                // on delivery and the next for prepaid when those are disabled by config, and
                // radioIterator skips past each reserved slot. JSON methods then fill the
                // following RadioButton children.
                RadioGroup paymentMethodsGroup = (RadioGroup)aq.id(R.id.payment_methods).getView();
                JSONArray paymentMethods = jsonObject.optJSONArray("payment_methods");
                String selectedPaymentMethod = SharedPref.getInstance().getPrefString("p_m");
                if (selectedPaymentMethod == null) {
                    selectedPaymentMethod = AppConfig.getInstance().get("default_payment_app_cart", "payu_redirect");
                }
                if (paymentMethods != null && paymentMethods.length() > 0) {
                    paymentMethodsGroup.setVisibility(View.VISIBLE);
                    aq.id(R.id.payment_methods_heading).visible();
                    int radioIterator=0;
                    // With COD disabled, the first child radio is greyed, hidden and its notice is
                    // shown. showSnackbar briefly puts a notice in its place and then makes the
                    // radio visible again.
                    if(AppConfig.getInstance().get("disable_radio_cod","false").equals("true")) {
                        if(paymentMethodsGroup.getChildAt(radioIterator) instanceof RadioButton) {

                            final RadioButton codRadio = (RadioButton) paymentMethodsGroup.getChildAt(radioIterator);
                            codRadio.setVisibility(View.GONE);
                            codRadio.setEnabled(false);
                            codRadio.setText("Cash on Delivery");
                            codRadio.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.grey)));
                            codRadio.setTextColor(Color.GRAY);
                            // Dialog limit from config. For example, with limit 4 and a stored
                            // count starting at 0, the first four renders show the dialog.
                            // showSimpleDialog raises the count, so the fifth render does not show
                            // it.
                            int tempcount = Integer.parseInt(AppConfig.getInstance().get("alert_cod_count", "4"));
                            final String msg = AppConfig.getInstance().get("disable_cod_app_msg", "COD not Available");
                            if ((AppConfig.getInstance().get("enable_dialog_cart", "true").equals("true") && SharedPref.getInstance().getPrefInt("spp_cart")<tempcount)) {
                                showSimpleDialog(msg);
                            }
                            if (AppConfig.getInstance().get("enable_snackbar_cart", "true").equals("true")) {
                                showSnackbar(paymentMethodsGroup, msg,codRadio);
                            }
                        }
                        // Advances past the slot even when that child is not a RadioButton, so
                        // JSON methods never take the COD slot.
                        radioIterator=radioIterator+1;
                    }
                    if (AppConfig.getInstance().get("disable_radio_prepaid", "false").equals("true")) {
                        if(paymentMethodsGroup.getChildAt(radioIterator) instanceof RadioButton){
                            final RadioButton ppRadio = (RadioButton) paymentMethodsGroup.getChildAt(radioIterator);
                            ppRadio.setVisibility(View.GONE);
                            ppRadio.setClickable(false);
                            ppRadio.setText("Online payment");
                            ppRadio.setTextColor(Color.BLACK);
                            ppRadio.setBackgroundColor(getActivity().getResources().getColor(R.color.grey));
                            showSnackbar(paymentMethodsGroup, AppConfig.getInstance().get("disable_prepaid_app_msg","Prepaid not Available"),ppRadio);
                        }
                        radioIterator=radioIterator+1;
                    }
                    // radioIterator moves on every child, but jsonIterator moves only when a
                    // RadioButton child is filled. Non-radio children, such as the snackbar
                    // placeholder frame, are skipped without using up a method. For example, with
                    // COD disabled, method 0 goes to child 1. The loop stops when methods, radio
                    // slots, or childCount-1 filled methods run out.
                    for (int jsonIterator=0; (jsonIterator<paymentMethodsGroup.getChildCount()-1) && (jsonIterator<paymentMethods.length()) && (radioIterator<paymentMethodsGroup.getChildCount()); ++radioIterator){
                        if(paymentMethodsGroup.getChildAt(radioIterator) instanceof RadioButton){
                            JSONObject paymentMethodJSON = paymentMethods.getJSONObject(jsonIterator).getJSONObject("payment_method");
                            RadioButton paymentMethodRadioButton = (RadioButton) paymentMethodsGroup.getChildAt(radioIterator);
                            paymentMethodRadioButton.setVisibility(View.VISIBLE);
                            String name = paymentMethodJSON.optString("name");
                            String label = paymentMethodJSON.optString("label");
                            // This method's server label is replaced with a fixed display text.
                            if(name.equals("payu_redirect")){
                                label = "Online payment";
                            }
                            paymentMethodRadioButton.setText(label);

                            // The tag holds the method name; onClick passes it to
                            // changePaymentMethod.
                            paymentMethodRadioButton.setTag(name);
                            if (selectedPaymentMethod.equals(paymentMethodJSON.optString("name"))) {
                                paymentMethodsGroup.check(paymentMethodRadioButton.getId());
                            }
                            // Unchecks radios whose method is not the stored one, in addition to
                            // checking the match through the group.
                            paymentMethodRadioButton.setChecked(selectedPaymentMethod.equals(paymentMethodJSON.optString("name")));
                            // Routes taps to onClick's payment_method cases. This applies only to
                            // radios with those ids.
                            paymentMethodRadioButton.setOnClickListener(this);
                            jsonIterator++;
                        }
                    }
                }
                String payment_message = AppConfig.getInstance().get("online_payment_msg", "");
                if(!StringUtils.isEmpty(payment_message)){
                    // Config-supplied HTML message with clickable links; hidden when the config
                    // value is empty.
                    UrlUtil.setHtmlWithLinks((TextView)aq.id(R.id.online_payment_msg).getView(), payment_message, (HomeActivity)getActivity());
                    aq.id(R.id.online_payment_msg).visible();
                }
                else{
                    aq.id(R.id.online_payment_msg).gone();
                }

                aq.id(R.id.cart_view_enable_coupon_code).visible();
                String couponResult = jsonObject.optString("coupon_result");
                // A coupon error shows the server message and reopens the form so the user can
                // retry.
                if (couponResult != null && couponResult.equalsIgnoreCase("error")) {
                    aq.id(R.id.cart_view_coupon_message).visible().text(Html.fromHtml(jsonObject.optString("coupon_message")));
                    showCouponForm(true);
                } else {
                    aq.id(R.id.cart_view_coupon_message).gone();
                }

                String couponApplied = jsonObject.optString("code_applied");
                // Once a coupon is applied, the status row (with its delete control) replaces the
                // entry link and form.
                if (couponApplied != null && couponApplied.equalsIgnoreCase("true")) {
                    aq.id(R.id.cart_view_coupon_status).visible();
                    aq.id(R.id.cart_view_enable_coupon_code).gone();
                    aq.id(R.id.cart_view_coupon_form).gone();
                } else {
                    aq.id(R.id.cart_view_coupon_status).gone();
                }

                showHideVcashFields(aq, jsonObject);
                showCartOfferMessage(aq, jsonObject);

                // Later coupon, remove and payment-method URLs use this order number.
                SharedPref.getInstance().setPref("order",  jsonObject.getString("order_number"));

                // The ship address is saved for the single-page form. Its zipcode seeds the stored
                // pincode only when none is stored yet.
                if (jsonObject.has("ship_address")) {
                    JSONObject shipAddress = jsonObject.optJSONObject("ship_address");
                    SharedPref.getInstance().setPref("ship_address", shipAddress);
                    if (SharedPref.getInstance().getPref("pincode") == null && shipAddress.has("address")) {
                        JSONObject address = shipAddress.getJSONObject("address");
                        String zipCode = address.optString("zipcode");
                        if (zipCode != null && !zipCode.equals("null")) {
                            SharedPref.getInstance().setPref("pincode", zipCode);
                            aq.id(R.id.cart_view_pincode).text(zipCode);
                        }
                    }
                }

                // Upsell is built only when the key exists and its text form is non-empty.
                if (jsonObject.has("cart_page_upsell") && !StringUtils.isEmpty(jsonObject.optString("cart_page_upsell"))) {
                    showCartUpsell(jsonObject);
                }
            } else {
                aq.id(R.id.place_order_button_container).gone();
                aq.id(R.id.cart_view_heading).text("Cart");
                aq.id(R.id.cart_view_empty_cart).visible();
                aq.id(R.id.cart_view_empty_cart_continue).visible();
                aq.id(R.id.cart_view_empty_cart_continue).enabled(true);
                aq.id(R.id.cart_view_summary_and_controls).gone();
                aq.id(R.id.cart_view_summary_and_controls_separator).gone();
                // Invisible rather than gone, so the radio group keeps its space on the empty
                // screen.
                aq.id(R.id.payment_methods).invisible();
                // An empty adapter replaces the old rows so removed items disappear.
                cartItemsView.setAdapter(new CartAdapter(getView().getContext(), R.layout.cart_item, new JSONObject[0]));
                GoogleAPIUtil.getInstance().trackEvent("Cart Page", "Empty Cart", null);
                values.put("cart_item", "no item in cart");
            }
            if (!blockedAnalyticsSdks.contains("evnolia")) {
            }



            CommonAnalyticsUtil.getInstance().trackEvent("Cart Page", values);
            // Measuring here calls CartAdapter.getView for every row, which also updates
            // errorCount and cartItemCount before the badge below reads it.
            setListViewHeightBasedOnChildren(cartItemsView);
            ((HomeActivity) getActivity()).updateCartItemCountIndicator(cartItemCount);
        } catch (JSONException e) {
            // The failure is logged and reported but not shown to the user; the listener's toast
            // appears only for exceptions that escape renderData.
            GoogleAPIUtil.getInstance().logCaughtException(e);
            GoogleAPIUtil.getInstance().trackEvent("Cart Page", "Exception", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Fills the collapsible upsell strip from cart_page_upsell.results. The expanded state lives
     * in the header's tag as "1" or "0", and each tap flips it, the arrow icon and the strip's
     * visibility. One tile is added per product that has at least one size.
     */
    private void showCartUpsell(JSONObject jsonObject) {
        try {
            AQuery aq = new AQuery(getView().findViewById(R.id.cart_upsell));
            final ViewGroup upSellItemsParentView = (ViewGroup) getView().findViewById(R.id.cart_upsell_items);
            JSONObject upSellJson = jsonObject.getJSONObject("cart_page_upsell");
            JSONArray upSellItems = upSellJson.getJSONArray("results");
            if (upSellItems.length() > 0) {
                aq.visible();
                upSellItemsParentView.removeAllViews();

                ImageUtil.loadImage(aq.id(R.id.cart_upsell_header_button), R.drawable.up_arrow_white);
                // The summary header is hidden whenever upsell items are shown.
                getView().findViewById(R.id.cart_view_summary_header).setVisibility(View.GONE);
                aq.id(R.id.cart_upsell_header).text(upSellJson.optString("heading"));
                aq.id(R.id.cart_upsell_header_container).visible().clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String visibleStr = v.getTag().toString();
                        // Tag "1" means the strip is currently expanded.
                        boolean visible = "1".equals(visibleStr) ? true : false;
                        final boolean newVisibleState = !visible;
                        GoogleAPIUtil.getInstance().trackEvent("Cart Page", "Upsell " + (newVisibleState ? "Explanded" : "Collapsed"), "");
                        // Visibility is set at once and again when the fade ends, so the final
                        // state matches the new tag even if the animation is cut short.
                        upSellItemsParentView.setVisibility(newVisibleState?View.VISIBLE:View.GONE);
                        upSellItemsParentView.animate().alpha(newVisibleState ? 1f : 0f).setDuration(300L).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                upSellItemsParentView.setVisibility(newVisibleState ? View.VISIBLE : View.GONE);
                            }
                        });
                        ImageUtil.loadImage(aq.id(R.id.cart_upsell_header_button), newVisibleState ? R.drawable.up_arrow_white : R.drawable.down_arrow_white);
                        // Stores the new state for the next tap.
                        v.setTag(visible ? "0" : "1");
                    }
                });
            }
            for (int i = 0; i < upSellItems.length(); i++) {
                JSONObject productJson = upSellItems.getJSONObject(i);
                //Pick the 1st variant
                String variantId = null;
                JSONArray sizes = productJson.optJSONArray("sizes");
                if (sizes.length() > 0) {
                    // The first size's id is the variant added when the tile's checkbox is tapped.
                    variantId = sizes.getJSONObject(0).optString("id");
                }
                if (variantId != null) {
                    View upSellView = inflater.inflate(R.layout.partial_cart_view_upsell_item, upSellItemsParentView, false);
                    AQuery aqItem = new AQuery(upSellView);
                    aqItem.id(R.id.upsell_item_title).text(productJson.optString("title"));
                    aqItem.id(R.id.upsell_item_price).text(productJson.optString("price"));
                    // Rewrites the image file name, e.g. "shoe-product.jpg" becomes
                    // "shoe-small.jpg".
                    String imageUrl = productJson.optString("image").replace("-product.", "-small.");
                    Log.d("cart_upsell", imageUrl);
                    ImageUtil.loadImage(aqItem.id(R.id.upsell_item_image), imageUrl);
                    // The checkbox tag holds the variant id; tapping adds it, and the response
                    // re-renders the cart.
                    aqItem.id(R.id.upsell_item_checkbox).tag(variantId).clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GoogleAPIUtil.getInstance().trackEvent("Cart Page", "Upsell Item Added To Cart", v.getTag().toString());
                            addItemToCart(v.getTag().toString());
                        }
                    });
                    // The image tag holds the product slug used to open its details page.
                    aqItem.id(R.id.upsell_item_image).tag(productJson.optString("slug")).clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GoogleAPIUtil.getInstance().trackEvent("Cart Page", "Upsell Item Click", v.getTag().toString());
                            ((HomeActivity)getActivity()).showProductDetailsPage(v.getTag().toString(), false);
                        }
                    });

                    // With a positive discount, the original price is shown struck through;
                    // otherwise it is hidden.
                    if (productJson.optInt("discount") > 0) {
                        aqItem.id(R.id.upsell_item_original_price).text(productJson.optString("original_price"));
                        TextView originalPrice = aqItem.id(R.id.upsell_item_original_price).getTextView();
                        originalPrice.setPaintFlags(originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        aqItem.id(R.id.upsell_item_original_price).gone();
                    }
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)upSellView.getLayoutParams();
                    // Each tile takes a third of the window width.
                    params.width = DisplayUtils.windowWidth / 3;
                    upSellView.setLayoutParams(params);
                    upSellItemsParentView.addView(upSellView);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the credits entry row when vcash_data.show_vcash_form is true, with the available
     * amount in the link text. The form itself is collapsed on every render, unless vcash_result
     * is "error". In that case the server message appears in red and the form stays open for
     * another try.
     */
    private void showHideVcashFields(AQuery aq, JSONObject jsonObject) {
        JSONObject vcashData = jsonObject.optJSONObject("vcash_data");
        if (vcashData != null) {
            int approvedVcash = vcashData.optInt("approved_vcash");
            boolean showVcashForm = vcashData.optBoolean("show_vcash_form");
            int vcashAlreadyAppliedInOrder = vcashData.optInt("vcash_already_applied_in_order");
            int availableVcash = vcashData.optInt("available_vcash");
            if (showVcashForm) {
                aq.id(R.id.cart_view_vcash_container).visible();
                aq.id(R.id.cart_view_vcash_text).text(Html.fromHtml("Available Credits: Rs " + availableVcash + "&nbsp;<strong><u><font color='#059BCC'>Apply Now<font></u></strong>"));
            } else {
                aq.id(R.id.cart_view_vcash_container).gone();
            }
        }
        String vcashResult = jsonObject.optString("vcash_result");
        showVcashForm(false);
        aq.id(R.id.cart_view_vcash_result_message).gone();
        if (vcashResult != null && vcashResult.equalsIgnoreCase("error")) {
            aq.id(R.id.cart_view_vcash_result_message).visible().text(Html.fromHtml(jsonObject.optString("vcash_message")));
            // Opaque ARGB colour: alpha FF, red 0x99, green and blue 0.
            aq.id(R.id.cart_view_vcash_result_message).textColor(0xFF990000);
            showVcashForm(true);
        }
    }

    /**
     * A config-enabled banner image takes priority; only without it is the server's
     * cart_offer_message shown, as linked HTML.
     */
    private void showCartOfferMessage(AQuery aq, JSONObject jsonObject) {
        if(AppConfig.getInstance().get("enable_cart_banner","false").equals("true") ){
            ImageView bannerImage = aq.id(R.id.cart_banner).getImageView();
            String image = AppConfig.getInstance().get("cart_offer_banner","http://images1.shop.example/campaigns/white.jpg");
            aq.id(R.id.cart_banner).image(image);
            bannerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            aq.id(R.id.cart_banner).visible();


        }
        else{
            String cartOffer = jsonObject.optString("cart_offer_message");
            if(!StringUtils.isEmpty(cartOffer)){
                aq.id(R.id.cart_offer_message).visible();
                aq.id(R.id.cart_offer_message).text(Html.fromHtml(cartOffer));
                UrlUtil.setHtmlWithLinks(aq.id(R.id.cart_offer_message).getTextView(),cartOffer,(HomeActivity) getActivity());
            }
            else{
                aq.id(R.id.cart_offer_message).gone();
            }
        }
    }

    /**
     * Sets the list height to fit all rows instead of scrolling. Each row is measured at the
     * list's width with unbounded height. Total row height is raised to at least rows times the
     * average of the first two rows, plus 100 px when there is more than one row. Padding and
     * dividers are added, with a minimum of 150 dp.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        Log.d("Height", "setListViewHeightBasedOnChildren start");
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int listViewHeight, totalItemHeight = 0;
            listViewHeight = listView.getPaddingTop() + listView.getPaddingBottom();

            int listWidth = listView.getMeasuredWidth();
            int firstTwoItemAverageHeight = 0;
            for(int i=0; i<listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, listView);
                if (listItem instanceof ViewGroup) {
                    // Rows built without a parent have no layout params, which measure needs, so
                    // wrap-content params are set first.
                    listItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                listItem.measure(View.MeasureSpec.makeMeasureSpec(listWidth,View.MeasureSpec.EXACTLY),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
                Log.d("Height", i + " : " + listItem.getMeasuredHeight());
                totalItemHeight += listItem.getMeasuredHeight();
                if (i < 2) {
                    // Running mean of the first two heights. For example, 300 then 200 gives 300,
                    // then 300 + (200-300)/2 = 250.
                    firstTwoItemAverageHeight += ((listItem.getMeasuredHeight() - firstTwoItemAverageHeight) / (i + 1));
                }
            }
            Log.d("firstTwoItemAverageHeight", firstTwoItemAverageHeight+"");
            // For example, heights 300, 200 and 260 sum to 760, and 3 × 250 = 750, so 760 is kept.
            // Adding 100 gives 860, then padding and two divider heights are added.
            totalItemHeight = Math.max(totalItemHeight, listAdapter.getCount() * firstTwoItemAverageHeight);
            if (listAdapter.getCount() > 1) {
                totalItemHeight += 100;
            }
            Log.d("totalItemHeight", totalItemHeight+"");
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            listViewHeight += (totalItemHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)));
            // Floor of 150 dp so an empty or one-row list still has room for its content.
            listViewHeight = Math.max(listViewHeight, DisplayUtils.dpToPixel(150, getActivity().getApplicationContext()));
            params.height = listViewHeight;
            listView.setLayoutParams(params);
            listView.requestLayout();
            Log.d("Height", "setListViewHeightBasedOnChildren end : " + listViewHeight);
        }
    }

    /**
     * Reports whether the current cart matches a recent completed order. A past order matches when
     * its item_count equals cartValueCount and every cart row's variant id appears in the text of
     * that order's items array. The first match returns true and leaves its number in
     * duplicateOrderNo. The count uses available rows, while the variant check walks every row,
     * including sold-out ones.
     */
    public boolean isDuplicateOrder() {

        duplicateOrderNo=null;
        boolean duplicate=false;

        try {
            if(lastOrder!=null && !lastOrder.equals("{}") && !lastOrder.equals("null") )
            {
                for(int k=0;k<lastOrder.length();k++ )
                {
                    int pastOrderItemCount=Integer.parseInt(lastOrder.optJSONObject(k).getString("item_count"));

                    if(cartValueCount==pastOrderItemCount)
                    {
                        JSONArray lastOrderVariants = lastOrder.optJSONObject(k).optJSONArray("items");
                        duplicateOrderNo = lastOrder.optJSONObject(k).optString("number");

                        for (int i = 0; i < cartItemsData.length(); i++) {
                            String cartVariantId = cartItemsData.optJSONObject(i).optString("variant");
                            // Reset to true per row, so after the loop it is true only if no row
                            // broke out.
                            duplicate = true;

                            // A text search over the serialized items array, not a per-field
                            // comparison.
                            if (!lastOrderVariants.toString().contains(cartVariantId)) {
                                duplicate = false;
                                duplicateOrderNo = null;
                                break;
                            }
                        }
                    }
                    if(duplicate)
                    {
                        return duplicate;
                    }
                }
            }
        }
        catch (JSONException je)
        {
            je.printStackTrace();
        }
        return duplicate;
    }

    /**
     * Validates the typed pincode before fetching. Blank input gives a short toast, and any
     * trimmed length other than 6 gives a long toast. Only a 6-character value hides the keyboard,
     * shows progress and sends the check. For example, "12345" is rejected, while "123456"
     * proceeds.
     */
    public void cartViewCheckDeliveryStatus(View view) {
        AQuery aq = new AQuery(getView());
        String pincode = aq.id(R.id.cart_view_pincode).getText().toString();
        GoogleAPIUtil.getInstance().trackEvent("Cart Page", "Check Delivery Clicked", pincode);
        if (pincode == null || pincode.trim().length() == 0) {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter pincode.", Toast.LENGTH_SHORT).show();
            GoogleAPIUtil.getInstance().trackEvent("Cart Page", "Check Delivery Empty Pincode", pincode);
        } else if (pincode == null || pincode.trim().length() != 6) {
            Toast.makeText(getActivity().getApplicationContext(), "Looks like a wrong code! Please fill in your 6 digit area Pincode", Toast.LENGTH_LONG).show();
            GoogleAPIUtil.getInstance().trackEvent("Cart Page", "Check Delivery Invalid Pincode", pincode);
        } else {

            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(aq.id(R.id.cart_view_pincode).getView().getWindowToken(), 0);

            progress = ProgressDialog.show(getActivity(), "", "Fetching delivery information", true, true);
            checkDeliveryStatus(pincode);
        }
    }

    /**
     * Sends a plain cart fetch with only the zip parameter; the response re-renders rows with
     * delivery messages for that pincode.
     */
    private void checkDeliveryStatus(String pincode) {
        String cartUrl = "shopping_cart.json?zip=" + pincode;
        // Place-order is refused while this flag is true. A response or an error clears it, in
        // CartViewCallbackListener.
        fetchingDeliveryInfo = true;
        HttpClientHelper.getInstance().request(0, cartUrl, null, null, callbackListener);
        // Stored after the request is issued, so later coupon, remove and quantity calls carry
        // this pincode.
        SharedPref.getInstance().setPref("pincode", pincode);
    }
    /**
     * Adds one unit of a variant, e.g. "shopping_cart/88/add_to_cart.json?zip=123456"; the
     * response re-renders the cart.
     */
    private void addItemToCart(String variant) {
        String order = SharedPref.getInstance().getPrefString("order");
        String pincode = SharedPref.getInstance().getPrefString("pincode");
        String cartUrl = "shopping_cart/" + variant + "/add_to_cart.json";
        if (pincode != null) {
            cartUrl += ("?zip=" + pincode);
        }
        progress = ProgressDialog.show(getActivity(), "", "Adding item to cart", true, true);
        HttpClientHelper.getInstance().request(0, cartUrl, null, null, callbackListener);
    }

    public void cartViewApplyCoupon(View view) {
        AQuery aq = new AQuery(getView());
        String coupon = aq.id(R.id.cart_view_coupon_code).getText().toString();
        GoogleAPIUtil.getInstance().trackEvent("Cart Page", "Apply Coupon Clicked", coupon);
        if (coupon == null || coupon.trim().length() == 0) {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter coupon code.", Toast.LENGTH_SHORT).show();
            GoogleAPIUtil.getInstance().trackEvent("Cart Page", "Empty Couopn", coupon);
        } else {

            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(aq.id(R.id.cart_view_coupon_code).getView().getWindowToken(), 0);

            progress = ProgressDialog.show(getActivity(), "", "Applying Coupon", true, true);
            String order = SharedPref.getInstance().getPrefString("order");
            // The code is URL-encoded, e.g. "SAVE 10" becomes "SAVE%2010".
            String applyCouponUrl = "shopping_cart/" + order + "/apply_coupon_code.json?coupon_code=" + Uri.encode(coupon);
            String pincode = SharedPref.getInstance().getPrefString("pincode");
            if (pincode != null) {
                applyCouponUrl += ("&zip=" + pincode);
            }
            Properties headers = new Properties();
            headers.setProperty("Content-Type", "application/json");
            HttpClientHelper.getInstance().request(1, applyCouponUrl, headers, null, callbackListener);
        }
    }

    /**
     * Applies a credits amount to the order. A blank amount gives a toast. Otherwise the typed
     * value is put into the query unchanged, e.g.
     * "shopping_cart/pay_from_vcash.json?vcash_amount=50&zip=123456", and sent by POST.
     */
    public void cartViewApplyVcash(View view) {
        AQuery aq = new AQuery(getView());
        String vcash = aq.id(R.id.cart_view_vcash_input).getText().toString();
        GoogleAPIUtil.getInstance().trackEvent("Cart Page", "Apply Vcash Clicked", vcash);
        if (vcash == null || vcash.trim().length() == 0) {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter the amount.", Toast.LENGTH_SHORT).show();
            GoogleAPIUtil.getInstance().trackEvent("Cart Page", "Empty Vcash", vcash);
        } else {

            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(aq.id(R.id.cart_view_vcash_input).getView().getWindowToken(), 0);

            progress = ProgressDialog.show(getActivity(), "", "Applying Shop Credits", true, true);

            String applyVcashUrl = "shopping_cart/pay_from_vcash.json?vcash_amount=" + vcash;
            String pincode = SharedPref.getInstance().getPrefString("pincode");
            if (pincode != null) {
                applyVcashUrl += ("&zip=" + pincode);
            }
            HttpClientHelper.getInstance().postRequest(applyVcashUrl, null, callbackListener);
        }
    }

    @Override
    public void onDetach() {
        Log.d(null, "CartView - Detach called");
        ((HomeActivity)getActivity()).setCartOpen(false);
        super.onDetach();
    }

    /**
     * Dispatches every tap registered with this fragment by view id, covering payment radios, row
     * sections, remove, title and image, the coupon and credits toggles and submits, pincode
     * submit, and both place-order buttons.
     */
    @Override
    public void onClick(View v) {
        Map<String,String> values = new HashMap<String, String>();
        switch (v.getId()) {
            case R.id.payment_method1:
            case R.id.payment_method2:
            case R.id.payment_method3:
                ((RadioGroup)getView().findViewById(R.id.payment_methods)).check(v.getId());
                changePaymentMethod(v.getTag().toString());
                GoogleAPIUtil.getInstance().trackEvent("Cart Page", "Change Payment Method", v.getTag().toString());
                values.put("payment_method", (String) v.getTag());
                CommonAnalyticsUtil.getInstance().trackEvent("Change Payment Method",values);
                break;
            case R.id.cart_item_section1:
                // Tapping outside the quantity field restores an empty or zero quantity and drops focus
                if (v.getId() != R.id.cart_item_quantity_value && getActivity().getCurrentFocus() != null
                        && getActivity().getCurrentFocus().getId() == R.id.cart_item_quantity_value) {
                    // The section's tag is the same quantityChangeData object as the quantity
                    // field's tag, so it holds the last accepted quantity.
                    EditText editText = (EditText) v.findViewById(R.id.cart_item_quantity_value);
                    if (editText.length() < 1 || editText.getText().toString().trim().equals("0")) {
                        AQuery aq = new AQuery(v);
                        JSONObject quantityChangeData = (JSONObject) v.getTag();
                        String cartItemQuantity = quantityChangeData.optString("cart_item_quantity").trim();
                        // Restores the quantity before focus is cleared. The blur in onFocusChange
                        // then sees the original value and sends no change.
                        aq.id(R.id.cart_item_quantity_value).text(cartItemQuantity);
                    }
                    View clearView = getActivity().getCurrentFocus();
                    clearView.clearFocus();
                }
                break;
            case R.id.cart_item_remove:
                ((HomeActivity)getActivity()).showClickIndication(v);
                removeCartItem(v);
                GoogleAPIUtil.getInstance().trackEvent("Cart Page", "Remove Cart Item", v.getTag().toString());
                break;
            case R.id.cart_item_product_title:
            case R.id.cart_item_image:
                ((HomeActivity)getActivity()).showClickIndication(v);
                ((HomeActivity) getActivity()).showProductDetailsPage(v.getTag().toString(), false, true);
                break;
            case R.id.cart_view_enable_coupon_code:
                ((HomeActivity)getActivity()).showClickIndication(v);
                // Toggles: the form opens when it is currently gone and closes otherwise.
                showCouponForm(getView().findViewById(R.id.cart_view_coupon_form).getVisibility() == View.GONE);
                break;
            case R.id.cart_view_vcash_text:
                ((HomeActivity)getActivity()).showClickIndication(v);
                showVcashForm(getView().findViewById(R.id.cart_view_vcash_form).getVisibility() == View.GONE);
                break;
            case R.id.cart_view_pincode_submit:
                cartViewCheckDeliveryStatus(v);
                break;
            case R.id.cart_view_delete_coupon_code:
                deleteCoupon();
                break;
            case R.id.cart_view_coupon_submit:
                cartViewApplyCoupon(v);
                break;
            case R.id.cart_view_vcash_submit:
                cartViewApplyVcash(v);
                break;
            // Checks run in order: any undeliverable row, any visible row with an empty or "0"
            // quantity, empty cart, pending pincode check, then duplicate order. The first two
            // return or break before analytics. The last three still record checkout analytics
            // even when they only show a message.
            case R.id.cart_view_summary_and_controls_place_order:
            case R.id.cart_view_footer_place_order_single_page:
                if (errorCount > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Sorry, Delivery or COD is not available for some items in your order. Please remove them to proceed.");
                    builder.setPositiveButton("Ok", null)
                            .show();
                } else {
                    ListView cartItemsView = (ListView)getView().findViewById(R.id.cart_view_cart_items);
                    if (cartItemsView.getCount() > 0) {
                        for (int i=0; i<cartItemsView.getCount(); i++) {
                            // getChildAt covers only row views currently attached to the list, so
                            // rows without a view are skipped.
                            View childList = cartItemsView.getChildAt(i);
                            if (childList != null) {
                                EditText tv = (EditText) childList.findViewById(R.id.cart_item_quantity_value);
                                if (tv.length() < 1 || tv.getText().toString().trim().equals("0")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setMessage("Item Quantity is invalid");
                                    builder.setPositiveButton("Ok", null)
                                            .show();
                                    return;
                                }
                            }
                        }
                    }
                    if (cartItemCount==0) {
                        Toast.makeText(getActivity().getApplicationContext(), "Cart is empty.", Toast.LENGTH_LONG).show();
                    } else if (fetchingDeliveryInfo) {
                        Toast.makeText(getActivity().getApplicationContext(), "Fetching delivery availability. Please wait.", Toast.LENGTH_LONG).show();
                    } else if(isDuplicateOrder()){
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
                        View newDialogCollectionView = inflater.inflate(R.layout.cancel_condition, null);
                        AQuery aqy = new AQuery(newDialogCollectionView);
                        // duplicateOrderNo was set by the isDuplicateOrder call just above.
                        aqy.id(R.id.cancel_condition_text_view).text("You have previously placed a similar order with order no. " + duplicateOrderNo + ". Would you still like to continue placing this order?");
                        alertDialogBuilder.setView(newDialogCollectionView);
                        alertDialogBuilder.setTitle("Duplicate Order!");
                        alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Choosing YES proceeds exactly as a non-duplicate cart would.
                                continueToNextStep(v);
                            }
                        });
                        alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();

                    } else {
                        continueToNextStep(v);
                    }

                    CommonAnalyticsUtil.getInstance().initiateCheckout(""+product_ids);
                    values.put("payment_method", SharedPref.getInstance().getPrefString("p_m"));
                    values.put("cart_count",""+product_ids);
                    CommonAnalyticsUtil.getInstance().trackEvent("Place Order - Cart", values);
                }
                break;
        }
    }
    /**
     * Sends a quantity change only when it differs from the stored quantity and is not zero. First
     * it updates the shared tag object so later comparisons see the new quantity. For example,
     * variant 77 set to 3 with pincode 123456 requests
     * "shopping_cart/77/add_to_cart.json?quantity=3&zip=123456".
     */
    private void changeCartItemQuantity(View v, int quantity, String variant) {
        JSONObject quantityChangeData = (JSONObject)v.getTag();
        int cartItemQuantity = Integer.parseInt(quantityChangeData.optString("cart_item_quantity").trim());
        if(cartItemQuantity!=quantity && quantity!=0) {
            try {
                quantityChangeData.put("variant", quantityChangeData.optString("variant"));
                quantityChangeData.put("cart_item_quantity", quantity);
                quantityChangeData.put("max_item_quantity", quantityChangeData.optString("max_item_quantity").trim());
                v.setTag(quantityChangeData);
            } catch (JSONException je) {
                je.printStackTrace();
            }
            String pincode = SharedPref.getInstance().getPrefString("pincode");
            String cartUrl = "shopping_cart/" + variant + "/add_to_cart.json?quantity=" + quantity;
            if (pincode != null) {
                cartUrl += ("&zip=" + pincode);
            }
            progress = ProgressDialog.show(getActivity(), "", "Adding item to cart", true, true);
            HttpClientHelper.getInstance().request(0, cartUrl, null, null, callbackListener);
            Map<String,String> values = new HashMap<String, String>();
            values.put("variant_"+variant,""+quantity);
            CommonAnalyticsUtil.getInstance().trackEvent("Quantity button", values);
        }
    }
    /**
     * The single-page layout orders directly from the activity; the plain layout opens the
     * checkout form.
     */
    private void continueToNextStep(View v) {
        if (singlePageUI) {
            ((HomeActivity) getActivity()).placeOrder(v, true);
        } else {
            ((HomeActivity) getActivity()).showCheckoutForm(getView());
        }
    }

    private void showCouponForm(boolean show) {
        AQuery aq = new AQuery(getView());
        if (show) {
            aq.id(R.id.cart_view_coupon_form).visible();
        } else {
            aq.id(R.id.cart_view_coupon_form).gone();
        }
    }

    private void showVcashForm(boolean show) {
        AQuery aq = new AQuery(getView());
        if (show) {
            aq.id(R.id.cart_view_vcash_form).visible();
        } else {
            aq.id(R.id.cart_view_vcash_form).gone();
        }
    }
    /**
     * Receives every cart request's outcome. A success re-renders, and the pincode-pending flag
     * and footer loading indicator are cleared either way. An error shows a snackbar chosen by
     * status code, with an optional retry.
     */
    class CartViewCallbackListener implements CallbackWrapperStack.CallbackWrapper {

        @Override
        public void callback(String url, String jsonStr, AjaxStatus status, Properties extraParams) {
            try {
                // Any exception escaping the parse or render, not just bad JSON, closes the
                // progress dialog and shows a generic toast.
                renderData(new JSONObject(jsonStr));
            } catch (Exception e) {
                e.printStackTrace();
                if (progress != null) {
                    progress.dismiss();
                }
                if (getActivity() != null) {
                    Toast.makeText(getActivity().getApplicationContext(), "Looks like something went wrong", Toast.LENGTH_LONG).show();
                }
            }
            // Cleared after rendering, so place-order only proceeds once the pincode response is
            // on screen.
            fetchingDeliveryInfo = false;
            hideLoading();
        }

        @Override
        public void onError(final String url, String message, AjaxStatus status) {
            hideLoading();
            fetchingDeliveryInfo = false;
            if (getView() != null) {
                ((LinearLayout)getView().findViewById(R.id.cart_view_loading)).setVisibility(View.GONE);
            }
            if(progress != null){
                progress.dismiss();
            }
            String btnTitle = null;
            String errorMsg;
            int errorCode = status.getCode();
            // A negative status code is treated as no connectivity.
            if( errorCode <0) {
                errorMsg = "Please check your internet connection ";
                btnTitle = "Retry";
            } else{
                switch (errorCode) {
                    case 553:
                        errorMsg = "Heavy traffic! we'll clear the queue for you";
                        btnTitle = "Retry now";
                        break;
                    // A 503 leaves btnTitle null, so the snackbar is shown without a retry button.
                    case 503:
                        errorMsg = "Something went wrong.We are working on it";
                        break;
                    default:
                        errorMsg = "Looks like something went wrong";
                        btnTitle = "Retry";
                }
            }
            HomeActivity activity = (HomeActivity) getActivity();
            if (activity == null) {
                // Returns only after the dialogs and loading views have been cleaned up.
                return;
            }
            activity.showSnackBar(errorMsg, btnTitle, new SnackBarButtonListener() {
                @Override
                public void onActionButtonClick() {
                    LinearLayout linearLayout = ((LinearLayout)getView().findViewById(R.id.cart_view_loading));
                    linearLayout.setVisibility(View.VISIBLE);
                    // Retries the same URL with mode 0, whatever mode the failed call used.
                    HttpClientHelper.getInstance().request(0, url, null, null, callbackListener);
                }
            },btnTitle != null);
        }
    }
    @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }

    /**
     * Handles two fields. When the single-page pincode field loses focus with a new, non-blank
     * value, a delivery check is sent and the footer total is swapped for a loading indicator.
     * When a row's quantity field loses focus, the typed number is compared with the tag's current
     * and maximum quantities.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(v.getId()==R.id.cart_form_pincode && !hasFocus) {
            String pincode =((EditText)v).getText().toString();
            // Updating oldPincode prevents a repeat check when focus leaves the same value again.
            if(!pincode.equals(oldPincode) && pincode!=null && pincode.trim().length() > 0) {
                Log.d("New pincode", pincode);
                checkDeliveryStatus(pincode);
                oldPincode=pincode;
                showLoading();
            }
        }
        if(v.getId() == R.id.cart_item_quantity_value )
        {
            final EditText editText = (EditText) new AQuery(v).id(R.id.cart_item_quantity_value).getView();
            JSONObject quantityChangeData = (JSONObject)v.getTag();
            final String variant=quantityChangeData.optString("variant");
            int cartItemQuantity = Integer.parseInt(quantityChangeData.optString("cart_item_quantity").trim());
            final int maxItemQuantity = Integer.parseInt(quantityChangeData.optString("max_item_quantity").trim());
            if(!hasFocus) {
                String sellerName = quantityChangeData.optString("seller");

                int editQuantityValue;
                if (!editText.getText().toString().trim().isEmpty()) {
                    editQuantityValue = Integer.parseInt(editText.getText().toString());
                } else {
                    // An empty field counts as 0; changeCartItemQuantity ignores 0, so nothing is
                    // sent.
                    editQuantityValue = 0;
                }

                // For example, with max 5 and current 2, typing 4 sends 4. Typing 7 opens the
                // limit dialog, and its OK sends 5 and writes 5 into the field.
                if (maxItemQuantity >= editQuantityValue && cartItemQuantity != editQuantityValue) {
                    changeCartItemQuantity(v, editQuantityValue, variant);
                } else if (maxItemQuantity < editQuantityValue) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
                    View newDialogCollectionView = inflater.inflate(R.layout.cancel_condition, null);
                    AQuery aqy = new AQuery(newDialogCollectionView);
                    aqy.id(R.id.cancel_condition_text_view).text("Max. quantity allowed per item by " + sellerName + " is " + maxItemQuantity + "     ");
                    alertDialogBuilder.setView(newDialogCollectionView);
                    alertDialogBuilder.setTitle("Alert");
                    alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            changeCartItemQuantity(v, maxItemQuantity, variant);
                            editText.setText(String.valueOf(maxItemQuantity));
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }

            }
        }


    }

    /**
     * Hides the footer total while a pincode check runs; the listener's hideLoading restores it.
     */
    private void showLoading() {
        AQuery aq = new AQuery(getView());
        aq.id(R.id.loading_indicator).visible();
        aq.id(R.id.cart_view_footer_grand_total_value).gone();
    }

    private void hideLoading() {
        AQuery aq = new AQuery(getView());
        aq.id(R.id.loading_indicator).gone();
        aq.id(R.id.cart_view_footer_grand_total_value).visible();
    }

    /**
     * Rebuilt by renderData as "_"-joined permalinks of the current rows.
     */
    String slugs = "";
    String prices = "";
    /**
     * Builds one cart row per item. convertView is ignored, so every call inflates a fresh row and
     * re-runs all binding, including the increments of errorCount and cartItemCount.
     */
    class CartAdapter extends ArrayAdapter<JSONObject> {
        Context mContext;
        int layoutResourceId;
        JSONObject data[] = null;

        public CartAdapter(Context mContext, int layoutResourceId, JSONObject[] data) {
            super(mContext, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.mContext = mContext;
            this.data = data;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.d("getView", position+"");
            JSONObject cartItem = getItem(position);
            LayoutInflater layoutInflator = LayoutInflater.from(parent.getContext());
            View view = layoutInflator.inflate(R.layout.cart_item, parent, false);
            AQuery aq = new AQuery(view);
            try {
                    aq.id(R.id.cart_item_product_title).text(cartItem.getString("title")).tag(cartItem.optString("permalink")).clicked(CartViewFragment.this);

                    int cartItemQuantity = Integer.parseInt(cartItem.optString("quantity").trim());
                    // Unit price uses integer division of the line price by quantity. For example,
                    // 1500 for 3 gives 500, and 1000 for 3 gives 333.
                    String price = Integer.parseInt(cartItem.optString("price"))/cartItemQuantity+"".trim();
                    String itemPrice = "Rs. "+ price + (" x ");
                    // The row reads "Rs. 500 x", then the quantity field, then " = Rs. 1500".
                    String itemTotal = " = Rs. " + cartItem.optString("price").trim();
                    aq.id(R.id.cart_item_price_value).text(itemPrice);
                    int maxCartItemQuantity;
                    if(!cartItem.optString("max_item_quantity").trim().isEmpty()) {
                        maxCartItemQuantity = Integer.parseInt(cartItem.optString("max_item_quantity").trim());
                    } else {
                        // Rows without max_item_quantity allow up to 5.
                        maxCartItemQuantity = 5;
                    }

                    try {
                        // This one object is the tag of both the quantity field and the row
                        // section, so quantity updates made through one are seen by the other.
                        JSONObject quantityChangeData = new JSONObject();
                        quantityChangeData.put("variant", cartItem.optString("variant"));
                        quantityChangeData.put("cart_item_quantity",cartItemQuantity);
                        quantityChangeData.put("max_item_quantity", maxCartItemQuantity);
                        quantityChangeData.put("seller",cartItem.optString("seller").trim());
                        aq.id(R.id.cart_item_quantity_value).text(String.valueOf(cartItemQuantity)).tag(quantityChangeData);
                        // Quantity editing listeners are attached only when this config flag is
                        // "true".
                        if(AppConfig.getInstance().get("enable_edit_cart_quantity","false").equals("true")) {
                            aq.id(R.id.cart_item_quantity_value).getView().setClickable(true);
                            aq.id(R.id.cart_item_quantity_value).getView().setFocusable(true);
                            aq.id(R.id.cart_item_quantity_value).getView().setFocusableInTouchMode(true);
                            aq.id(R.id.cart_item_quantity_value).getView().setOnFocusChangeListener(CartViewFragment.this);
                            aq.id(R.id.cart_item_section1).tag(quantityChangeData).clicked(CartViewFragment.this);
                        }
                        aq.id(R.id.cart_item_total_price).text(itemTotal);
                        if(cartItem.optString("return_exchange_policy").equals("No Return")){
                                aq.id(R.id.cart_item_return_text).getView().setVisibility(View.VISIBLE);
                                aq.id(R.id.cart_item_return_text).text("No Return");
                        }else{
                            aq.id(R.id.cart_item_return_text).getView().setVisibility(View.GONE);
                        }
                    }catch (JSONException je){
                        je.printStackTrace();
                    }

                    String sizeAndSeller = "Size: <strong>{size}</strong> &nbsp;&nbsp;&nbsp;&nbsp; Seller: <strong>{seller}</strong>";
                    sizeAndSeller = sizeAndSeller.replace("{size}", cartItem.optString("size"));
                    sizeAndSeller = sizeAndSeller.replace("{seller}", cartItem.optString("seller"));
                    aq.id(R.id.cart_item_product_seller).text(Html.fromHtml(sizeAndSeller));
                    String couponPrice = cartItem.optString("coupon_price_line");
                    // The coupon price line appears only when it has text other than "null" and
                    // the ShowCouponPrice config is "true".
                    if (couponPrice != null && couponPrice.trim().length() > 0 && !couponPrice.equalsIgnoreCase("null") && AppConfig.getInstance().get("ShowCouponPrice", "true").equals("true")) {
                        aq.id(R.id.cart_item_coupon_price).text("(" + couponPrice + ")").visible();
                    }
                    aq.id(R.id.cart_item_product_price).text(cartItem.optString("price_line"));

                    JSONObject deliveryTimeObject = cartItem.optJSONObject("delivery_time_message");
                    if (deliveryTimeObject != null) {
                        int type = deliveryTimeObject.optInt("type");
                        // Type 0 marks an undeliverable row. It is coloured with that type's
                        // colour and counted in errorCount, which blocks ordering. Any other type
                        // counts toward cartItemCount. A row without a delivery message adds to
                        // neither.
                        if (type==0) {
                            aq.id(R.id.cart_item_delivery_info).textColor(Constants.MESSAGE_TYPE_COLOR[type]);
                        }
                        aq.id(R.id.cart_item_delivery_info).text(Html.fromHtml(deliveryTimeObject.optString("message")));
                        if (type==0) {
                            ++errorCount;
                        } else {
                            ++cartItemCount;
                        }
                    }

                    aq.id(R.id.cart_item_image).image(cartItem.optString("image")).tag(cartItem.optString("permalink")).clicked(CartViewFragment.this);

                    JSONArray messages = cartItem.optJSONArray("messages");
                    if (messages != null) {
                        for (int i=0; i<messages.length(); i++) {
                            JSONObject messageItem = messages.optJSONObject(i);
                            int type = messageItem.optInt("type");
                            String message = messageItem.optString("message");
                            // Messages go into views tagged cart_item_message_1,
                            // cart_item_message_2, and so on in the row layout; a message without
                            // a matching view is dropped.
                            TextView messageElement = (TextView)view.findViewWithTag("cart_item_message_" + (i+1));
                            if (messageElement != null) {
                                messageElement.setTextColor(Constants.MESSAGE_TYPE_COLOR[type]);
                                UrlUtil.setHtmlWithLinks(messageElement, message, (HomeActivity) getActivity());
                                messageElement.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    aq.id(R.id.cart_item_remove).tag(cartItem.optString("line_item_id")).clicked(CartViewFragment.this);
                    final View closeButton = aq.id(R.id.cart_item_remove).getView();
                    final View closeButtonParent = (View) closeButton.getParent();
                    // The hit rect is valid only after layout, so it is read in a posted runnable.
                    // The remove button's touch area is widened by 4 px above and below through
                    // the parent's TouchDelegate.
                    parent.post(new Runnable() {
                        @Override
                        public void run() {
                            Rect r = new Rect();
                            closeButton.getHitRect(r);
                            r.top -= 4;
                            r.bottom += 4;
                            closeButtonParent.setTouchDelegate(new TouchDelegate(r , closeButton));
                        }
                    });
                    // Zero specs are UNSPECIFIED in both directions; the result is used only for
                    // the log line.
                    view.measure(0, 0);
                Log.d("getView - Height", ""+view.getMeasuredHeight());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return view;
        }
    }
    /**
     * Shows a one-button message dialog and increments the spp_cart counter on each showing.
     * renderData compares that counter with alert_cod_count to limit how often the dialog appears.
     */
    public void showSimpleDialog(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                builder.setCancelable(true);
            }
        });
        builder.create().show();
        int i = SharedPref.getInstance().getPrefInt("spp_cart");
        SharedPref.getInstance().setPrefInt("spp_cart",++i);
    }
    /**
     * Shows a small grey notice in the placeholder frame inside the radio group. The radio is
     * hidden while the notice is up. After 10000 ms the radio is made visible again, and the frame
     * is hidden and emptied.
     */
    void showSnackbar( View view, String msg,final RadioButton btn){
        final Snackbar snackbar = Snackbar.make(btn, msg, Snackbar.LENGTH_LONG);
        SnackBar.setMessageTextSize(snackbar, getActivity(), 10);
        SnackBar.setSnackbarBackgroundColor(snackbar, getActivity().getResources().getColor(R.color.grey));
        snackbar.getView().setPadding(20, 0, 0, 0);

        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.place_holder_snaackbar);
        // The snackbar's own view is placed into the frame rather than shown at the screen edge.
        frameLayout.addView(snackbar.getView());
        frameLayout.setVisibility(View.VISIBLE);
        btn.setVisibility(View.GONE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(btn!=null && view!=null) {
                    btn.setVisibility(View.VISIBLE);

                }
                if(frameLayout != null) {
                    frameLayout.setVisibility(View.GONE);
                    frameLayout.removeView(snackbar.getView());
                }

            }
        }, 10000);
    }

    public void setDeliveryCallBack(CheckDeliveryFragment.DeliveryCallback callback) {
        this.callback = callback;
    }

}
