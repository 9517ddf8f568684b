/*
 * Shows the result screen after a checkout and starts follow-up work for a successful order. A
 * caller passes the Checkout and ShoppingCart through setArgs. onViewCreated then runs init and
 * renderUI. On success, init logs Amplitude revenue and a CHARGED event and posts to an
 * order-specific URL; in every case it binds the views and builds a location client. renderUI
 * fills the status banner. If the order needs OTP confirmation, it opens a dialog whose callback
 * swaps in the returned Checkout and renders again; otherwise a successful order leads to the NPS
 * and app rating prompts.
 */
package com.evlanix.android.cart;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Revenue;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.evlanix.android.R;
import com.evlanix.android.RatingPopupActivity;
import com.evlanix.android.fragment.NPSRatingFragment;
import com.evlanix.android.fragment.VoonikFragment;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.util.StringUtils;

import especial.core.analytics.AppsFlyerTracker;
import especial.core.model.Checkout;
import especial.core.model.ProductList;
import especial.core.model.ShoppingCart;
import especial.core.okhttp.HttpCon;
import especial.core.util.URLs;

import java.util.List;

import okhttp3.Request;

import org.json.JSONObject;

/**
 * Implements both connection callbacks so it can register itself on the GoogleApiClient that init
 * builds.
 */
public class FragmentTransactionResult extends VoonikFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private Checkout checkout = null;
    private ShoppingCart shoppingCart = null;
    private RecyclerView recyclerView;
    private View progress;
    private View order_status_container;
    private TextView tv_order_status_heading;
    private TextView tv_order_status_message;
    private TextView tv_order_number_title;
    private TextView tv_order_number;
    private TextView tv_order_info;
    private TextView tv_continue_shopping;
    /**
     * Request code passed to startActivityForResult when the rating popup is launched.
     */
    private final int ASK_RATING = 10005;
    /**
     * Kept once created, so renderUI, which runs again from the OTP callback, opens the OTP dialog
     * only once.
     */
    DailogFragmentOTP checkoutConfirmationFragment;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set by onConnected and cleared on suspension or failure; getLocation reads the fused
     * location only while it is true.
     */
    private boolean is_connected = false;

    /**
     * Must run before the view is created, since init and renderUI read both fields. It also
     * stores the cart in the checkout as its order data, which later code reads back through
     * getOrder_data.
     */
    public void setArgs(Checkout _checkout, ShoppingCart _shoppingCart) {
        this.checkout = _checkout;
        this.shoppingCart = _shoppingCart;
        checkout.setOrder_data(shoppingCart);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_transaction_result, container, false);
        return v;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init must come first because renderUI uses the view references it looks up.
        init();
        renderUI();
    }

    private void init() {
        if (checkout != null && checkout.isOrder_success()) {
            // Each cart item and each adjustment becomes its own Amplitude revenue entry, so an
            // order with two items and one discount logs three entries.
            for (ShoppingCart.CartItem item : shoppingCart.getCart_items()) {
                Revenue revenue = new Revenue().setRevenueType("Adjustments").setProductId(item.getProduct_id()).setPrice(item.getPrice());
                Amplitude.getInstance().logRevenueV2(revenue);
            }
            for (ShoppingCart.Adjustment adjustments : shoppingCart.getAdjustments()) {
                Revenue revenue = new Revenue().setRevenueType("Adjustments").setProductId(adjustments.getLabel()).setPrice(adjustments.getValue_amount());
                Amplitude.getInstance().logRevenueV2(revenue);
            }

            ArrayMap<String, String> arrayMap = new ArrayMap<>();
            arrayMap.put("payment_method", checkout.getOrder_data().getPayment_method());
            String prepaidmethod = SharedPref.getInstance().getPrefString("PAYMENT_OPTIONS");
            // The stored payment option is sent as option only when non-empty; TextUtils.isEmpty
            // also covers null.
            if (prepaidmethod != null && !TextUtils.isEmpty(prepaidmethod)) {
                arrayMap.put("option", prepaidmethod);
            }

            CommonAnalyticsUtil.getInstance().trackEvent("CHARGED", arrayMap);
            Uri uri = Uri.parse(URLs.SHOPPING_CART + "/" + checkout.getOrder_data().getOrder_number() + "/dortarix_succeed.json");
            // The body is an empty JSON object and success, error and failure are all ignored, so
            // the screen renders the same whatever the server answers.
            HttpCon.getInstance().post(uri, new JSONObject(), new HttpCon.HttpConCallback<Checkout>() {
                @Override
                public void success(int resultCode, Checkout result, Request request) {

                }

                @Override
                public void error(int statusCode) {

                }

                @Override
                public void failed() {

                }
            }, Checkout.class);
        }

        // This sits outside the success check, so it runs for failed orders as well as successful
        // ones.
        GoogleAPIUtil.getInstance().sendEcommerceData(checkout.getOrder_data());
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler);
        order_status_container = getView().findViewById(R.id.ll_order_status_container);
        tv_order_status_heading = (TextView) getView().findViewById(R.id.tv_order_status_heading);
        tv_order_status_message = (TextView) getView().findViewById(R.id.tv_order_status_message);
        tv_order_number_title = (TextView) getView().findViewById(R.id.tv_order_number_title);
        tv_order_number = (TextView) getView().findViewById(R.id.tv_order_number);
        tv_order_info = (TextView) getView().findViewById(R.id.tv_order_info);
        tv_continue_shopping = (TextView) getView().findViewById(R.id.tv_continue_shopping_button);

        // Built once per fragment instance; onStart calls connect on it.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API).build();
        }
    }

    /**
     * Sets defaults by outcome, then lets a server-supplied heading and message override them,
     * then lets the OTP state override both, so the order of these steps decides which text wins.
     * For example, a successful order with a non-empty message shows that message as HTML in place
     * of the Your Order text. If that order also needs OTP, the OTP heading and message replace it
     * again.
     */
    private void renderUI() {
        if (!checkout.isOrder_success()) {
            order_status_container.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.red_background));
            tv_order_info.setVisibility(View.GONE);
            tv_order_status_heading.setText("TRANSACTION FAILED");
            tv_order_status_message.setText("Please try again later");
        } else {
            order_status_container.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.green_background));
            String email = SharedPref.getInstance().getPref("email").toString();
            tv_order_info.setText("You'll receive an email confirmation \nshortly at " + email);
            tv_order_status_heading.setText("ORDER SUCCESS");
            tv_order_status_message.setText("Your Order " + checkout.getMessage() + " has been place successfully");
            AppsFlyerTracker.getInstance().trackPurchase(shoppingCart);
        }
        // Concatenating with an empty string turns a null order number into the text null rather
        // than throwing.
        tv_order_number.setText("" + checkout.getOrder_data().getOrder_number());
        if (!StringUtils.isEmpty(checkout.getHeading())) {
            tv_order_status_heading.setText("" + checkout.getHeading());
        }
        if (!StringUtils.isEmpty(checkout.getMessage())) {
            tv_order_status_message.setText(Html.fromHtml("" + checkout.getMessage()));
        }
        // Continue shopping acts as a back press on the hosting activity.
        tv_continue_shopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        if (checkout.isOrder_success() && checkout.isOtp_confirmation_needed()) {
            order_status_container.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.orange_background));
            tv_order_status_heading.setText("" + checkout.getOtp_heading());
            tv_order_status_message.setText(Html.fromHtml("" + checkout.getOtp_message()));

            // The null check stops a re-render from the confirm callback from stacking a second
            // dialog. If the returned Checkout no longer needs OTP, that re-render falls through
            // to the rating prompts below.
            if (checkoutConfirmationFragment == null) {
                checkoutConfirmationFragment = new DailogFragmentOTP(checkout);
                checkoutConfirmationFragment.setCallback(new DailogFragmentOTP.OtpConfirmCallback() {
                    @Override
                    public void confirmOrder(Checkout checkoutValues) {
                        checkout = checkoutValues;
                        renderUI();
                    }
                });
                DisplayUtils.showDialogFragment(checkoutConfirmationFragment, getActivity(), "_OTP_");
                // Once it is made non-cancelable, back presses and outside taps no longer dismiss
                // the OTP dialog.
                checkoutConfirmationFragment.setCancelable(false);
            }
        } else if (checkout.isOrder_success()) {

            // Both prompts run on every successful render that needs no OTP; the app-rating prompt
            // applies its own time limit.
            askForNPSRating(checkout);
            askForRatingIfSuitable(true);
        }

    }

    /**
     * Launches the rating popup unless both stored flags exist or the popup was launched within
     * the last twelve hours. It records the launch time, which holds back the next call.
     */
    public void askForRatingIfSuitable(boolean starsClickable) {
        String ratingGiven = SharedPref.getInstance().getPrefString("rscg");
        String gPlusGiven = SharedPref.getInstance().getPrefString("gplus_given");
        // dont ask to rate, if (rating has already been given) or (it has been asked for automatically within twelve hours)
        if (ratingGiven != null && gPlusGiven != null) {
            return;
        }
        String lastShownTime = SharedPref.getInstance().getPrefString("rplst");
        // 4.32E07 ms is 43,200,000 ms, that is 12 × 3,600,000 ms. For example, a popup shown five
        // hours ago gives 18,000,000 ≤ 43,200,000, so the method returns. A stored rplst value
        // that is not a whole number makes Long.valueOf throw NumberFormatException.
        if (null != lastShownTime && System.currentTimeMillis() - Long.valueOf(lastShownTime.toString()) <= 4.32E07) {
            return;
        }
        Intent ratingAskIntent = new Intent(getContext(), RatingPopupActivity.class);
        ratingAskIntent.putExtra("starsClickable", starsClickable);
        startActivityForResult(ratingAskIntent, ASK_RATING);

        // Written only after a launch, so a call that returned early leaves the previous time in
        // place.
        SharedPref.getInstance().setPref("rplst", Long.valueOf(System.currentTimeMillis()));
    }

    private void renderCarousel(List<ProductList.Product> recoveryProducts) {
    }

    /**
     * Shows the NPS dialog when the global feedback flag is on (the default when unset) and the
     * flag for the buyer's state is also on. The arguments describe the order, the first shipping
     * address and every cart item.
     */
    public void askForNPSRating(Checkout checkout) {
        if (AppConfig.getInstance().get("enable_order_feedback_rating", "true").equals("true")) {
            String userState;
            ShoppingCart shoppingCart = checkout.getOrder_data();
            // The new-user flag and order number come from the order data nested inside this
            // cart's own order data, one level below the cart used for items and addresses.
            boolean inNewUser = shoppingCart.getOrder_data().isNew_user_check_for_nps();

            if (inNewUser) {
                userState = "New Buyer";
            } else {
                userState = "Repeat Buyer";
            }
            String orderNo = shoppingCart.getOrder_data().getOrder_number();
            // Takes the first cart item, so an empty item list makes get(0) throw
            // IndexOutOfBoundsException.
            String productId = checkout.getOrder_data().getCart_items().get(0).getProduct_id();
            String customerPhoneNo = "";
            String customerName = "";
            String buyerCity = "";
            if (shoppingCart.getShipped_addresses() != null && shoppingCart.getShipped_addresses().size() > 0) {
                customerPhoneNo = shoppingCart.getShipped_addresses().get(0).getPhone();
                // First and last name are joined with no separator. With no shipped address, all
                // three fields stay empty strings.
                customerName = shoppingCart.getShipped_addresses().get(0).getFirstname() + shoppingCart.getShipped_addresses().get(0).getLastname();
                buyerCity = shoppingCart.getShipped_addresses().get(0).getCity();
            }
            String sellerName = "";
            String productName = "";
            String productCategory = "";
            if (shoppingCart.getCart_items() != null) {
                for (int i = 0; i < shoppingCart.getCart_items().size(); i++) {
                    ShoppingCart.CartItem cartItem = shoppingCart.getCart_items().get(i);
                    // With more than one item, each value goes in front of the earlier ones,
                    // followed by a comma. Items A then B give B,A, with a comma at the end, while
                    // a single item gives its value with no comma.
                    if (shoppingCart.getCart_items().size() > 1) {
                        sellerName = cartItem.getSeller() + "," + sellerName;
                        productName = cartItem.getTitle() + "," + productName;
                        productCategory = cartItem.getCategory() + "," + productCategory;
                    } else {
                        sellerName = cartItem.getSeller();
                        productName = cartItem.getTitle();
                        productCategory = cartItem.getCategory();
                    }
                }
            }
            NPSRatingFragment rating = new NPSRatingFragment();
            Bundle args = new Bundle();
            args.putString("com.voonik.android.util.Orderno", orderNo);
            args.putString("com.voonik.android.util.OrderType", "order_placed");
            args.putString("customerPhoneNo", customerPhoneNo);
            args.putString("customerName", customerName);
            args.putString("sellerName", sellerName);
            args.putString("productName", productName);
            args.putString("productCategory", productCategory);
            args.putString("productId", productId);
            args.putString("buyerCity", buyerCity);
            args.putString("userState", String.valueOf(userState));
            // Both per-state flags also default to true. When the flag for this state is off, the
            // arguments are built but no dialog is shown.
            if (((userState.equals("New Buyer") && AppConfig.getInstance().get("enable_order_feedback_rating_for_new_user", "true").equals("true")) ||
                    (userState.equals("Repeat Buyer") && AppConfig.getInstance().get("enable_order_feedback_rating_for_old_user", "true").equals("true")))) {
                rating.setArguments(args);
                FragmentManager fm = getFragmentManager();
                rating.show(fm, "rating");
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // mGoogleApiClient is created in init during onViewCreated, which runs before onStart, so
        // it is non-null here.
        mGoogleApiClient.connect();
    }

    /**
     * Returns null when the client is not connected or the fused provider has no last known
     * location.
     */
    private Location getLocation() {
        if (is_connected) {
            Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                    mGoogleApiClient);
            if (mLastLocation != null) {
                return mLastLocation;
            }
        }

        return null;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        is_connected = true;
    }

    @Override
    public void onConnectionSuspended(int i) {
        is_connected = false;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        is_connected = false;
    }

}
