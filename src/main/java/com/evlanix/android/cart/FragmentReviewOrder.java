/*
 * Shows the order review step of checkout: the chosen shipping address, a table of subtotal and
 * adjustments, the savings and grand total, and a button that either places the order directly or
 * opens the payment options screen. The cart and cash-on-delivery flag come from the fragment
 * arguments in onCreate or from updateArguments. onViewCreated binds the views in init before
 * renderUI draws them, so init must run first. When the cart has no saved address, renderUI opens
 * the add-address screen, whose callback stores the new cart, resets the selection to the first
 * address and redraws. selected_address is shared by the address display, the address list, the
 * payment screen and the checkout request, which posts a JSON body and routes the reply to a
 * success or result screen.
 */
package com.evlanix.android.cart;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evlanix.android.R;
import com.evlanix.android.fragment.VoonikFragment;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.view.CustomFontTextView;

import especial.core.model.Checkout;
import especial.core.model.ShoppingCart;
import especial.core.okhttp.HttpCon;
import especial.core.util.URLs;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentReviewOrder extends VoonikFragment {

    /**
     * Index into the cart's shipped addresses. setSelectedAddress and proceedCheckOut index with
     * it directly, so it must be in range for the current cart; it is reset to 0 whenever the
     * add-address screen returns a new cart.
     */
    private int selected_address = 0;
    private ShoppingCart shoppingCart = null;

    /**
     * When true, the proceed button runs checkout straight away and the button shows the
     * cash-on-delivery label, instead of opening the payment screen.
     */
    private boolean cod_selected = false;

    /**
     * Receives every updated cart from the add-address and payment screens; each use checks it for
     * null.
     */
    private ReviewOrderCallback callback = null;
    private TextView tvAddressHeader;
    private TextView tvFirstName;
    private TextView tvLastName;
    private TextView tvAddress1;
    private TextView tvAddress2;
    private TextView tvCity;
    private TextView tvState;
    private TextView tvPincode;
    private TextView tvPhone;
    private TextView tvAltPhone;
    private TextView tvAddNewAddress;
    private TextView tvGrandTotal;
    private TextView tvSave;
    private TextView tvAdjustmentHeader;
    private View viewSave;

    private TextView tvChooseNewsAddress;

    /**
     * Handed on to the payment screen, and told of a successful direct checkout in
     * showOrderSuccess.
     */
    private CartCallback cartCallback = null;

    /**
     * Static, so every instance shares these two flags. The task posted by the proceed button
     * spins until simpl_checked is true, and onViewCreated sets it to true with simpl_enable
     * false.
     */
    private static boolean simpl_checked = false;
    private static boolean simpl_enable = false;
    private View progress;
    private TableLayout tableLayout;
    private Button btnproceed;
    private View rootView;

    public FragmentReviewOrder() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Absent keys leave the cart null, which makes renderUI draw nothing, and leave
            // cod_selected false.
            shoppingCart = (ShoppingCart) bundle.getSerializable("shopping_cart");
            cod_selected = bundle.getBoolean("cod_selected");
        }
    }

    /**
     * Replaces the cart and flag without redrawing; the add-address callbacks call renderUI right
     * after it.
     */
    public void updateArguments(ShoppingCart shoppingCart, boolean cod_selected) {
        this.shoppingCart = shoppingCart;
        this.cod_selected = cod_selected;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because init and renderUI look up their views through it.
        rootView = inflater.inflate(R.layout.fragment_review_order, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init must come first, because renderUI writes into the view fields that init assigns.
        init();
        renderUI();
        // Marks the eligibility check as done so the payment screen opens without waiting on the
        // busy loop in the proceed handler.
        simpl_checked=true;
        simpl_enable=false;
        if (cod_selected) {
            btnproceed.setText(AppConfig.getInstance().get("label_payment_button_from_new_cart_page_2_cod", "PLACE ORDER IN COD"));
        } else {
            // The label changes only when the stored payment preference is "payu_redirect";
            // otherwise the button keeps the text from the layout.
            if (SharedPref.getInstance().getPref("payment").equals("payu_redirect"))
                btnproceed.setText(AppConfig.getInstance().get("label_payment_button_from_new_cart_page_2", "PROCEED TO PAYMENT"));
        }
    }

    /**
     * Draws the cart: either the selected address or, with no addresses, the add-address screen,
     * followed by the adjustments table and totals. It is called again after each new address, so
     * every part it sets must be safe to overwrite.
     */
    private void renderUI() {
        if (shoppingCart != null) {

            // With at least one address, the address section and the choose-address link are shown
            // and filled from selected_address.
            if (shoppingCart.getShipped_addresses() != null && shoppingCart.getShipped_addresses().size() > 0) {
                setSelectedAddress(selected_address);
                if (rootView != null) {
                    rootView.findViewById(R.id.address_header).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.review_order_enable_1).setVisibility(View.VISIBLE);
                }
                tvChooseNewsAddress.setVisibility(View.VISIBLE);
            } else {
                // With no addresses, the add-address screen is pushed on top and the address
                // section and link are hidden until a cart with an address comes back.
                FragmentAddAddress fragmentAddAddress = new FragmentAddAddress();
                // The amount goes as text of the grand total times 100, so a total of 499 is
                // passed as the digits 49900.
                fragmentAddAddress.setArgs(shoppingCart.getOrder_number(), "" + shoppingCart.getGrand_total_amount() * 100, shoppingCart);

                fragmentAddAddress.setCallback(new FragmentAddAddress.AddAddressCallback() {
                    @Override
                    public void updateShoppingCart(ShoppingCart shoppingCart) {
                        updateArguments(shoppingCart, cod_selected);
                        selected_address = 0;
                        renderUI();
                        if (callback != null) {
                            callback.updateShoppingCart(shoppingCart);
                        }
                    }

                    @Override
                    public void finishReviewOrder() {
                        // Leaves the review screen only if the cart still has no address, since
                        // this screen cannot show one.
                        if (shoppingCart != null && getActivity() != null && shoppingCart.getShipped_addresses().size() == 0) {
                            // executePendingTransactions returns true while it ran something, so
                            // the empty loop repeats until no fragment transaction is pending
                            // before the back press is sent.
                            while (getActivity().getSupportFragmentManager().executePendingTransactions()) {
                            }
                            getActivity().onBackPressed();
                        }
                    }
                });
                DisplayUtils.showFragment(getActivity(), fragmentAddAddress, "address_add");
                if (rootView != null) {
                    rootView.findViewById(R.id.address_header).setVisibility(View.GONE);
                    rootView.findViewById(R.id.review_order_enable_1).setVisibility(View.GONE);
                }
                tvChooseNewsAddress.setVisibility(View.GONE);
            }
                // Runs in both branches, so the adjustments table is drawn even while the
                // add-address screen is open.
                addAdjustments();

            // Hides the savings row when nothing is saved.
            if (shoppingCart.getTotal_save() == 0)
                viewSave.setVisibility(View.GONE);
            else
                viewSave.setVisibility(View.VISIBLE);

            tvSave.setText("Rs " + shoppingCart.getTotal_save());

            tvGrandTotal.setText("Rs " + shoppingCart.getGrand_total_amount());
        }
    }

    private void init() {

        // Sends a screen event each time the view is created.
        CommonAnalyticsUtil.getInstance().trackEvent("Cart Review Order Screen", (Map<String, String>) null);

        btnproceed = (Button) rootView.findViewById(R.id.btn_placeorder);
        tvAddressHeader = (TextView) rootView.findViewById(R.id.shipping_address_header);
        tvFirstName = (TextView) rootView.findViewById(R.id.first_name);
        tvLastName = (TextView) rootView.findViewById(R.id.last_name);
        tvAddress1 = (TextView) rootView.findViewById(R.id.address_line);
        tvAddress2 = (TextView) rootView.findViewById(R.id.landmark);
        tvCity = (TextView) rootView.findViewById(R.id.address_city);
        tvState = (TextView) rootView.findViewById(R.id.address_state);
        tvPincode = (TextView) rootView.findViewById(R.id.address_pincode);
        tvPhone = (TextView) rootView.findViewById(R.id.address_phone);
        tvAltPhone = (TextView) rootView.findViewById(R.id.address_alternate_phone);
        tvAddNewAddress = (TextView) rootView.findViewById(R.id.add_new_address);
        tvChooseNewsAddress = (TextView) rootView.findViewById(R.id.choose_new_address);
        tvSave = (TextView) rootView.findViewById(R.id.cart_view_summary_save_value);
        tvGrandTotal = (TextView) rootView.findViewById(R.id.cart_view_summary_cart_value_value);
        tvAdjustmentHeader = (TextView) rootView.findViewById(R.id.tv_header_adjustments);
        viewSave = rootView.findViewById(R.id.cart_view_summary_save);
        progress = rootView.findViewById(R.id.progress);
        tableLayout = (TableLayout) rootView.findViewById(R.id.infoTable);

        tvChooseNewsAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentAddressList fragmentAddressList = new FragmentAddressList();
                // Passes the current selection so the list can start from it.
                fragmentAddressList.setArgs(shoppingCart.getShipped_addresses(), selected_address);
                fragmentAddressList.setCallback(new AddressListAdapter.AddressListCallback() {
                    @Override
                    public void selectedAddress(int position) {
                        // The new index also drives the later payment screen and checkout request,
                        // not just the display.
                        selected_address = position;
                        setSelectedAddress(selected_address);
                    }
                });
                DisplayUtils.showFragment(getActivity(), fragmentAddressList, "address_list");
            }
        });

        tvAddNewAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the no-address case in renderUI, but here finishReviewOrder neither
                // waits for pending transactions nor checks that the activity is still attached.
                FragmentAddAddress fragmentAddAddress = new FragmentAddAddress();
                fragmentAddAddress.setArgs(shoppingCart.getOrder_number(), "" + shoppingCart.getGrand_total_amount() * 100, shoppingCart);

                fragmentAddAddress.setCallback(new FragmentAddAddress.AddAddressCallback() {
                    @Override
                    public void updateShoppingCart(ShoppingCart shoppingCart) {
                        updateArguments(shoppingCart, cod_selected);
                        selected_address = 0;
                        renderUI();
                        if (callback != null) {
                            callback.updateShoppingCart(shoppingCart);
                        }
                    }

                    @Override
                    public void finishReviewOrder() {
                        if (shoppingCart != null && shoppingCart.getShipped_addresses().size() == 0)
                            getActivity().onBackPressed();
                    }
                });
                DisplayUtils.showFragment(getActivity(), fragmentAddAddress, "address_add");
            }
        });

        btnproceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cash on delivery and a zero grand total both skip the payment screen and post
                // the checkout directly.
                if (cod_selected || shoppingCart.getGrand_total_amount() == 0) {
                    proceedCheckOut();
                } else {
                    final FragmentPayment fragmentPayment = new FragmentPayment();
                    fragmentPayment.setCartCallback(cartCallback);
                    fragmentPayment.setArgs(shoppingCart, selected_address);
                    fragmentPayment.setCallback(new FragmentPayment.FragmentPaymentCallback() {
                        @Override
                        public void updateShoppingCart(ShoppingCart shoppingCart) {
                            if (callback != null)
                                callback.updateShoppingCart(shoppingCart);
                        }
                    });
                    // The spinner appears only when the eligibility check has not yet finished;
                    // after onViewCreated the flag is already true.
                    if(!simpl_checked){
                        progress.setVisibility(View.VISIBLE);
                    }
                    Handler handler = new Handler();
                    // The Handler is bound to the looper of the thread running the click, so the
                    // task runs after this click handler returns. It waits for simpl_checked,
                    // hides the spinner, passes simpl_enable to the payment screen and shows it.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Wait until the Simpl eligibility check has finished
                            while(!simpl_checked){
                            }
                            progress.setVisibility(View.GONE);
                            fragmentPayment.setEnable_simpl(simpl_enable);
                            DisplayUtils.showFragment(getActivity(), fragmentPayment, "payment_options");
                        }
                    });
                    // The click event is tracked immediately, before the posted task shows the
                    // payment screen.
                    Map<String, String> values = new ArrayMap<>();
                    values.put("Action", "Place Order Clicked"); values.put("screen", "cart_review_order");
                    CommonAnalyticsUtil.getInstance().trackEvent("CART_EVENTS", values);
                    values.clear();
                }

            }
        });
    }

    /**
     * Fills the address views from the address at position, which must be a valid index into the
     * cart's shipped addresses. It then calls checkSimpl with the stored email, the address phone,
     * the order number and the amount text scaled by 100.
     */
    private void setSelectedAddress(int position) {
        ShoppingCart.Address address = shoppingCart.getShipped_addresses().get(position);

        tvFirstName.setText(address.getFirstname());
        tvLastName.setText(address.getLastname());
        tvAddress1.setText(address.getAddress1());
        // The landmark line is hidden when it is null or empty, but its text is still set.
        if (address.getAddress2() == null || address.getAddress2().length() == 0)
            tvAddress2.setVisibility(View.GONE);
        else
            tvAddress2.setVisibility(View.VISIBLE);
        tvAddress2.setText(address.getAddress2());
        tvCity.setText(address.getCity());
        tvState.setText(address.getState());
        tvPincode.setText(address.getZipcode());
        // The prefix is an HTML character reference, so Html.fromHtml is used to render it as a
        // symbol before the number.
        tvPhone.setText(Html.fromHtml("&#9990; " + address.getPhone()));
        tvAltPhone.setText(Html.fromHtml("&#9990; " + address.getAlternative_phone()));
        // The alternate phone is filled in but always hidden.
        tvAltPhone.setVisibility(View.GONE);
        checkSimpl(SharedPref.getInstance().getPref("email").toString(),address.getPhone(),shoppingCart.getOrder_number(),""+shoppingCart.getGrand_total_amount()*100);
    }


    // Simpl eligibility check is disabled; onViewCreated marks it as checked and not enabled.
    public static void checkSimpl(String email, String mobile, String order_no, String amount) {
    }
    /**
     * Rebuilds the totals table. The rows are removed first so repeated renderUI calls do not
     * stack duplicates. Rows are built only when the cart has items: a made-up Subtotal row from
     * getTotal followed by the cart's own adjustments, so a cart with two adjustments gives three
     * rows.
     */
    void addAdjustments () {
        tableLayout.removeAllViews();

        int childCount = 0;
        if (shoppingCart.getCart_items().size() > 0) {
            ArrayList<ShoppingCart.Adjustment> adjustmentses = new ArrayList<>();
            ShoppingCart.Adjustment adjustments = new ShoppingCart.Adjustment();
            adjustments.setLabel("Subtotal");
            adjustments.setValue(shoppingCart.getTotal());
            adjustmentses.add(adjustments);
            adjustmentses.addAll(shoppingCart.getAdjustments());
            TableRow rowCode = new TableRow(getContext());
            TableRow.LayoutParams lp = new TableRow.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rowCode.setLayoutParams(lp);

            for (int i = 0; i < adjustmentses.size(); i++) {
                TableRow row = new TableRow(getContext());
                row.setLayoutParams(lp);
                String presentation = adjustmentses.get(i).getLabel();
                String value = adjustmentses.get(i).getValue();

                CustomFontTextView tv = new CustomFontTextView(getContext());
                // A width of 0 with weight 0.5 splits each row into two equal halves for label and
                // value.
                tv.setLayoutParams(new TableRow.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 0.5F));
                // Any row labelled exactly "Subtotal", including one from the server, gets the
                // uppercased label and the larger text size.
                tv.setText(presentation.equals("Subtotal") ? presentation.toUpperCase() : presentation);
                tv.setTextColor(ContextCompat.getColor(getContext(),R.color.grey_for_text));
                if (presentation.equals("Subtotal"))
                    tv.setTextSize(14);
                else
                    tv.setTextSize(12);
                tv.setPadding(0,4,0,4);
                row.addView(tv);


                CustomFontTextView tv1 = new CustomFontTextView(getContext());
                tv1.setLayoutParams(new TableRow.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 0.5F));
                tv1.setText(value);
                // Values are right aligned against their half of the row.
                tv1.setGravity(Gravity.RIGHT);
                tv1.setTextColor(ContextCompat.getColor(getContext(),R.color.grey_for_text));
                if (presentation.equals("Subtotal"))
                    tv1.setTextSize(14);
                else
                    tv1.setTextSize(12);
                tv1.setPadding(0,4,0,4);
                row.addView(tv1);

                // childCount grows with each row, so rows appear in list order with Subtotal
                // first.
                tableLayout.addView(row, childCount++);
            }
        }
    }

    /**
     * Places the order without a payment step. It shows the spinner and builds a body of the form
     * {"ship_address":{...},"user":{"email":...}} from the selected address. On a JSONException
     * the stack trace is printed and the request is still sent with whatever was filled in.
     */
    private void proceedCheckOut () {
        progress.setVisibility(View.VISIBLE);

        new ArrayList<>();
        JSONObject formData = new JSONObject();
        JSONObject shippingAddress = new JSONObject();
        JSONObject user = new JSONObject();


        try {
            ShoppingCart.Address shipAddress = shoppingCart.getShipped_addresses().get(selected_address);
            user.put("email",SharedPref.getInstance().getPref("email").toString());
            String firstName = shipAddress.getFirstname();
            String lastName = shipAddress.getLastname();
            shippingAddress.put("firstname",firstName);
            shippingAddress.put("lastname",lastName);
            String phoneNumber = shipAddress.getPhone();
            // Keeps only the last 10 characters of a longer number, so "+911234567890" (13
            // characters) becomes "1234567890"; numbers of 10 characters or fewer are sent
            // unchanged.
            if (phoneNumber.length() > 10)
                phoneNumber = phoneNumber.substring(phoneNumber.length() - 10);
            shippingAddress.put("phone",phoneNumber);
            shippingAddress.put("address1",shipAddress.getAddress1());
            shippingAddress.put("zipcode",shipAddress.getZipcode());
            shippingAddress.put("city",shipAddress.getCity());
            shippingAddress.put("state_id","");
            shippingAddress.put("country_id",1);
            formData.put("ship_address",shippingAddress);
            formData.put("user",user);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The endpoint is the shopping-cart URL, then "/", the order number and "/checkout.json".
        Uri.Builder builder =  Uri.parse(URLs.SHOPPING_CART + "/" + shoppingCart.getOrder_number() + "/checkout.json").buildUpon();
        HttpCon.getInstance().post(builder.build(), formData, new HttpCon.HttpConCallback<Checkout>() {
            @Override
            public void success(int code, Checkout args, Request request) {
                // Each callback first checks that the fragment is still attached before touching
                // views or navigating.
                if (getActivity() != null) {
                    progress.setVisibility(View.GONE);
                    // The response's order-success flag chooses between the success handoff and
                    // the result screen.
                    if (args.isOrder_success()) {
                        showOrderSuccess(args);
                    } else {
                        showOrderFailed(args);
                    }
                }
            }
            @Override
            public void error(int code) {
                if (getActivity() != null) {
                    progress.setVisibility(View.GONE);
                }
            }
            @Override
            public void failed() {
                if (getActivity() != null) {
                    progress.setVisibility(View.GONE);
                }
            }
        }, Checkout.class);
    }

    /**
     * Shows the transaction result screen for a rejected order, then records a failed COD payment
     * and stores COD as the payment option. Exceptions in the analytics part are swallowed so they
     * cannot affect the screen already shown.
     */
    private void showOrderFailed(Checkout args) {
        FragmentTransactionResult fragmentTransactionResult = new FragmentTransactionResult();
        fragmentTransactionResult.setArgs(args,shoppingCart);
        DisplayUtils.showFragment(getActivity(), fragmentTransactionResult, "transaction_status");
        try {
            ArrayMap<String, String> values = new ArrayMap<>();

            values.put("Action", "PAY");
            values.put("mode", "COD");
            values.put("Issuccess", "false");
            SharedPref.getInstance().setPref("PAYMENT_OPTIONS", "COD");
            CommonAnalyticsUtil.getInstance().trackEvent("CART_EVENTS", values);
            values = new ArrayMap<>();
            values.put("success", "false");
            CommonAnalyticsUtil.getInstance().trackEvent("PAYMENT_STATUS", values);
        } catch (Exception e) {
        }
    }

    /**
     * Leaves navigation to cartCallback, when one is set, with false as its last argument. It then
     * records the same COD analytics as the failure path, but with success true; exceptions there
     * are swallowed.
     */
    private void showOrderSuccess(Checkout args) {
        if (cartCallback != null) {

            cartCallback.orderSuccess(shoppingCart, args, false);
        }

        try {
            android.support.v4.util.ArrayMap<String, String> values = new android.support.v4.util.ArrayMap<>();
            values.put("Action", "PAY");
            values.put("mode", "COD");
            values.put("Issuccess", "true");
            SharedPref.getInstance().setPref("PAYMENT_OPTIONS", "COD");
            CommonAnalyticsUtil.getInstance().trackEvent("CART_EVENTS", values);
            values = new android.support.v4.util.ArrayMap<>();
            values.put("success", "true");
            CommonAnalyticsUtil.getInstance().trackEvent("PAYMENT_STATUS", values);
        } catch (Exception e) { }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setCallback(ReviewOrderCallback callback) {
        this.callback = callback;
    }

    public void setCartCallback(CartCallback cartCallback) {
        this.cartCallback = cartCallback;
    }

    /*
     * Callback to interact with Shopping cart
     */
    public interface ReviewOrderCallback {
        /**
         * Called with each cart returned by the add-address or payment screens so the host can
         * keep its copy current.
         */
        void updateShoppingCart(ShoppingCart shoppingCart);
    }
}
