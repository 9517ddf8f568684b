/*
 * Lists an order's line items so the user can pick items to cancel, return or exchange, then
 * checks the choice and sends it on. onViewCreated calls setOrderCancelReturnExchangeData once the
 * order JSON from the constructor is present. That method walks vendor orders, packages and line
 * items, adds one row per eligible item, and records picked items in
 * cancelReturnExchangeProductFlagValue while updating the shown total. A listener on the action
 * button then validates the picks and spinners, and for a cancel opens a bank-detail or
 * confirmation fragment, for a return opens a return/exchange fragment or posts a return request,
 * and for an exchange posts an exchange request. The row listeners and the button listener share
 * the selection state (selectedSellerId, seller_count, the flag map) and the processingClick
 * guard.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MyOrderCancelReturnExchangeFragment extends VoonikFragment {
    /**
     * Order JSON passed in by a constructor; when it is null, onViewCreated goes back instead of
     * building the screen.
     */
    private JSONObject jsonObj;
    /**
     * These two fields are static, so every instance shares them. setOrderCancelReturnExchangeData
     * resets both to null, and the vendor-order loop then sets them. After the build refundOption
     * holds only the last vendor order's options, and cancelOption holds those of the last vendor
     * order that has any. The later checks on cancelOption use that value.
     */
    private static JSONObject refundOption = null;
    private static JSONObject cancelOption = null;
    /**
     * Saved in onCreateView and used later to inflate item rows and dialog bodies, so the build
     * and the click handlers depend on onCreateView having run first.
     */
    private LayoutInflater inflater;
    /**
     * Running total shown in the total text: it starts at the order's "total" and drops by an
     * item's price on each selection and rises by it on each deselection. For example, 2000 with a
     * 500 item picked shows 1500.
     */
    private static int orderFinalTotal;
    /**
     * Line item id (as text) mapped to "1" when picked and "0" when unpicked. Only items that were
     * picked at some point have an entry, and validation counts the "1" entries.
     */
    final HashMap<String, String> cancelReturnExchangeProductFlagValue = new HashMap<>();
    /**
     * Seller id mapped to that seller's return refund options (label to value). A Return submit
     * checks whether the selected seller has an entry here.
     */
    final HashMap<String, HashMap> refundOptionModeDetails = new HashMap<>();
    /**
     * Line item id mapped to its quantity text, filled for every line item whether or not a row is
     * shown. A picked item with quantity "1" makes the submit show the one-quantity dialog.
     */
    final HashMap<String, String> lineItemsDetails = new HashMap<>();
    /**
     * Value matched against each product's permalink, and in Cancel mode also against the order
     * number, to decide which rows start out picked.
     */
    private String orderCancelReturnExchangeLink ="";
    /**
     * Mode text "Cancel", "Return" or "Exchange". It decides which items get rows, how the payment
     * section looks and which branch the button click takes.
     */
    private String orderCancelReturnExchange="";
    /**
     * Blocks a second submission while one is in progress. It is set when a valid click begins,
     * and cleared before opening the cancel fragments and in the network error callbacks.
     */
    private boolean processingClick;
    /**
     * Set during the submit scans to the vendor order id of the last picked line item found. It is
     * sent as vendor_order_id in the return request.
     */
    private static String vendorOrderId;
    /**
     * 0 means no seller has been fixed for the current selection. The first picked item sets
     * selectedSellerId and raises this to 1.
     */
    private int seller_count = 0;
    /**
     * Seller whose items may be picked together. Cancel rows from other sellers are refused while
     * any item is picked, and a Return submit looks this seller up in refundOptionModeDetails.
     */
    private String selectedSellerId = null;
    /**
     * Issue label mapped to a reason id in text form. The labels fill the issue spinner and the
     * ids are sent in the return and exchange requests.
     */
    static HashMap<String, String>  reasonsData;
    /**
     * Size label mapped to a size id in text form. It is given only by the six-argument
     * constructor. The default empty map gives a size spinner holding just the placeholder, and
     * null gives no size adapter at all.
     */
    private  HashMap<String,String> sizeReasons = new HashMap<>();
    /**
     * Line item id that Return and Exchange modes are limited to. Only the line item with this id
     * gets a row, and it is the key in the exchange payload.
     */
    int vendorOrderLineItemId;

    /**
     * Leaves jsonObj null, so a fragment built this way goes straight back in onViewCreated.
     */
    public MyOrderCancelReturnExchangeFragment() {
        super();
    }

    /**
     * Used when no size list is needed, so sizeReasons keeps its empty default.
     */
    public MyOrderCancelReturnExchangeFragment(JSONObject jsonObj, String orderCancelReturnExchangeLink, String orderCancelReturnExchange,HashMap reasonsData, int vendorOrderLineItemId) {
        super();
        this.jsonObj = jsonObj;
        this.orderCancelReturnExchangeLink = orderCancelReturnExchangeLink;
        this.orderCancelReturnExchange = orderCancelReturnExchange;
        // reasonsData is static, so this assignment replaces the map for every instance.
        this.reasonsData=reasonsData;
        this.vendorOrderLineItemId = vendorOrderLineItemId;
    }

    /**
     * Takes a size map as well, which the Exchange flow turns into the size spinner and the
     * exchange variant id.
     */
    public MyOrderCancelReturnExchangeFragment(JSONObject jsonObj, String orderCancelReturnExchangeLink, String orderCancelReturnExchange,HashMap reasonsData, HashMap sizeReasons, int vendorOrderLineItemId) {
        super();
        this.jsonObj = jsonObj;
        this.orderCancelReturnExchangeLink = orderCancelReturnExchangeLink;
        this.orderCancelReturnExchange = orderCancelReturnExchange;
        this.reasonsData=reasonsData;
        this.sizeReasons = sizeReasons;
        this.vendorOrderLineItemId = vendorOrderLineItemId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment framework adds the returned view to the
        // container itself.
        View myOrdersCancelFragment = inflater.inflate(R.layout.fragment_myorder_product_return_list, container, false);
        this.inflater=inflater;
        return myOrdersCancelFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The build reads getView(), which is available here because onCreateView has already
        // returned the layout.
        if (jsonObj != null) {
            setOrderCancelReturnExchangeData();
        } else {
            // With no order data there is nothing to show, so the screen is left at once.
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The whole body sits in one try block, so any parse or JSON failure stops the build part way
     * through, is printed, and leaves the action button without a listener.
     */
    public void setOrderCancelReturnExchangeData() {
        View view = getView();
        String vendorOrderIdForExchange = "";
        int vendorOrderLineItemQuantity = 0;
        try {
            final AQuery aq = new AQuery(view);
            final String orderNumber = jsonObj.optString("number");
            jsonObj.optString("payment_method_id");
            // "total" must be plain integer text. A value such as "1499.50" throws
            // NumberFormatException and ends the build in the outer catch.
            orderFinalTotal = Integer.parseInt(jsonObj.optString("total"));
            // Reads the static order type of MyOrdersFragment; only "active" orders show the
            // total, the rest hide it.
            if (MyOrdersFragment.orderType.equals("active")){
                aq.id(R.id.product_order_total_price).text("Rs. " + orderFinalTotal);
            }else{
                aq.id(R.id.product_order_total_price).gone();
            }
            // Both statics are reset so that values left by an earlier instance don't decide this
            // screen's payment section.
            refundOption = null;
            cancelOption = null;
            String orderDate = jsonObj.optString("completed_at");
            // Only the leading date part of completed_at is parsed, because parse(String) stops
            // after the pattern and ignores any time text that follows. The date is then shown as
            // full month name, day and year.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat newFormat = new SimpleDateFormat("MMMM d, yyyy");
            Date orderDateFormat = format.parse(orderDate);
            aq.id(R.id.order_date_text).text("" + newFormat.format(orderDateFormat));
            aq.id(R.id.order_no).text(orderNumber);
            // Clears the seller lock so the preselection below starts from no chosen seller.
            seller_count = 0;
            selectedSellerId = null;
            // Collects cancel option labels and their values across all vendor orders, with a
            // later duplicate label replacing an earlier one. The submit maps the text of the
            // checked radio button back to a value through this map.
            final HashMap<String,String> cancelOptionMode = new HashMap<>();
            // Seller ids that already have a header, so only the first row of each seller shows
            // the seller name.
            final ArrayList<String> sellerList = new ArrayList<>();
            Button orderCancelExchangeReturnButton;

            // The first two children of this group receive the cancel option labels in the loop
            // below.
            final RadioGroup radioGroupButton = (RadioGroup) (aq.id(R.id.return_exchange_payment_mode).getView());
            int sizeIndex =0;
            int issueIndex =0;
            // One extra slot holds the placeholder at index 0, so position 0 means no issue was
            // chosen. For example, three reasons give four entries in HashMap key order.
            String[] itemsIssue = new String[reasonsData.size()+1];
            String[] itemsSize = null;

            // When sizeReasons is null, itemsSize stays null and the size spinner gets no adapter.
            if (sizeReasons!=null){
                itemsSize = new String[sizeReasons.size()+1];
                itemsSize[sizeIndex] = "Select Size";
                for (String key : sizeReasons.keySet()) {
                    itemsSize[++sizeIndex]=key;
                }
            }

            itemsIssue[issueIndex] = "Select Issue";
            for (String key : reasonsData.keySet()) {
                itemsIssue[++issueIndex]=key;
            }

            // For each vendor order, y counts that order's cancel options so that only the first
            // two label radio buttons.
            final JSONArray vendorOrder = jsonObj.getJSONArray("vendor_orders");
            for (int i = 0; i < vendorOrder.length(); i++) {
                int y = 0;

                final JSONObject vendorOrderDetails = vendorOrder.getJSONObject(i);
                vendorOrderDetails.optString("seller_id");

                final JSONArray vendorPackages = vendorOrderDetails.getJSONArray("vendor_packages");

                // get_refund_data must be present, or optJSONObject returns null and the chained
                // call throws, ending the build. refundOption is overwritten on every vendor
                // order.
                refundOption = vendorOrderDetails.optJSONObject("get_refund_data").optJSONObject("return_refund_options");
                if (refundOption!=null){
                    HashMap<String,String> refundOptionMode = new HashMap<>();
                    for (Iterator<?> x = refundOption.keys();  x.hasNext();) {
                        final String key = (String) x.next();
                        refundOptionMode.put(key,refundOption.getString(key));
                    }
                    // Keyed by seller id, so two vendor orders from the same seller leave only the
                    // later one's options.
                    refundOptionModeDetails.put(vendorOrderDetails.optString("seller_id"),refundOptionMode);
                }

                JSONObject vendorCancelOption = vendorOrderDetails.optJSONObject("get_refund_data").optJSONObject("cancel_refund_options");
                // Orders without cancel options leave cancelOption as the last non-null value
                // seen.
                if (vendorCancelOption!=null){
                    cancelOption = vendorCancelOption;
                    // The first two cancel options label the two payment mode radio buttons
                    for (Iterator<?> x = cancelOption.keys();  x.hasNext();) {
                        final String key = (String) x.next();
                        cancelOptionMode.put(key, cancelOption.getString(key));
                        // y values 0 and 1 relabel children 0 and 1. With three options, the third
                        // goes only into cancelOptionMode and has no button.
                        if(y <=1){
                            ((RadioButton) radioGroupButton.getChildAt(y)).setText(key);
                        }
                        y++;
                    }
                }

                for (int k = 0; k < vendorPackages.length(); k++) {
                    final JSONObject vendorPackageDetails = vendorPackages.getJSONObject(k);
                    final JSONArray vendorOrderLineItems = vendorPackageDetails.getJSONArray("vendor_order_line_items");
                    // A state that is missing or holds the text "null" falls back to "100".
                    String state="100";
                    if(!vendorPackageDetails.optString("state").equals("null") && !vendorPackageDetails.optString("state").isEmpty()){
                        state = vendorPackageDetails.optString("state");
                    }
                    Log.d("Vendor Package State",state);
                    // The parsed value is not kept; non-numeric state text throws here and ends
                    // the build through the outer catch.
                    Integer.parseInt(state);
                    // Every row from every vendor order is appended to this one container.
                    final LinearLayout productView = (LinearLayout) aq.id(R.id.product_order_info_details).getView();
                    for (int l = 0; l < vendorOrderLineItems.length(); l++) {
                        final JSONObject vendorOrderLineItemsDetails = vendorOrderLineItems.getJSONObject(l);
                        // get_progress_state must exist for each line item. A flag missing inside
                        // it reads as false.
                        final JSONObject packageTrackingState = vendorOrderLineItemsDetails.optJSONObject("get_progress_state");
                        final boolean returnAvailability = packageTrackingState.optBoolean("return_availability");
                        final boolean cancelAvailability = packageTrackingState.optBoolean("cancellation_availability");
                        final boolean exchangeAvailability = packageTrackingState.optBoolean("exchange_availability");

                        // Quantity is recorded for every line item before the eligibility checks,
                        // so the submit can look up any picked item.
                        lineItemsDetails.put(vendorOrderLineItemsDetails.optString("id"),vendorOrderLineItemsDetails.optString("quantity"));
                        // In Cancel mode every cancellable line item gets a row, unlike Return and
                        // Exchange, which list a single item.
                        if(cancelAvailability && orderCancelReturnExchange.equals("Cancel")) {
                            final View newView = inflater.inflate(R.layout.return_product_list_item, null, false);
                            productView.addView(newView);
                            final AQuery aqNew = new AQuery(newView);

                            final String vendorLineItemId = vendorOrderLineItemsDetails.optString("id");
                            final JSONArray productRecommendationData = vendorOrderLineItemsDetails.getJSONArray("get_product_recommendation_data");
                            // The seller header is hidden by default and shown only on the first
                            // row of each seller.
                            aqNew.id(R.id.vendor_name_details).gone();

                            // Each entry writes to the same views and the same row, so with
                            // several entries the last one's details and click listener are what
                            // remain.
                            for (int m = 0; m < productRecommendationData.length(); m++) {
                                final JSONObject productDetails = productRecommendationData.getJSONObject(m).getJSONObject("product");
                                aqNew.id(R.id.product_vendor_order_cancel_return_exchange).visible();

                                if (!sellerList.contains(productDetails.optString("seller_id"))) {
                                    aqNew.id(R.id.vendor_name_details).visible();
                                    sellerList.add(productDetails.optString("seller_id"));
                                    aqNew.id(R.id.vendor_name).text(productDetails.optString("seller_name"));
                                }

                                // The permalink stored as the image tag is what the click handler
                                // passes to the product page.
                                ImageUtil.loadImage(aqNew.id(R.id.product_order_image), productDetails.optString("small_image_url"));
                                aqNew.id(R.id.product_order_image).tag(productDetails.optString("permalink"));
                                aqNew.id(R.id.product_order_image).clicked(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ((HomeActivity) getActivity()).showProductDetailsPage(v.getTag().toString(), false, true);
                                    }
                                });
                                // Underscores become spaces, the text is lowercased and the first
                                // letter is uppercased, so "RED_TAPE" shows as "Red tape". An
                                // empty brand makes substring throw and ends the build.
                                String brandData = productDetails.optString("brand_str").replace('_', ' ').toLowerCase();
                                String brandName = brandData.substring(0, 1).toUpperCase() + brandData.substring(1, brandData.length());
                                aqNew.id(R.id.product_brand_name).text(brandName);

                                // Names longer than 40 characters are cut to 40 and get "...", so
                                // a 50-character name shows as 43 characters.
                                String product_name = productDetails.optString("name").length() > 40 ? productDetails.optString("name").substring(0, 40) + "..." : productDetails.optString("name");
                                aqNew.id(R.id.product_order_title).text(product_name);
                                aqNew.id(R.id.product_size).text(" " + vendorOrderLineItemsDetails.optString("size_str"));
                                aqNew.id(R.id.product_order_subtotal_price).text("Rs. " + vendorOrderLineItemsDetails.optString("price"));

                                // A permalink match preselects the item. The first match fixes
                                // selectedSellerId, so matches from other sellers are not
                                // preselected.
                                if(productDetails.optString("permalink").equals(orderCancelReturnExchangeLink) ){
                                    if(seller_count == 0){
                                        selectedSellerId = productDetails.optString("seller_id");
                                        seller_count++;
                                    }
                                    // Picked rows get tag "1", a checkmark, a "1" flag entry and
                                    // their price taken from the total.
                                    if(selectedSellerId.equals(productDetails.optString("seller_id"))){
                                        aqNew.id(R.id.product_order_cancel_image).image(R.drawable.checkmark);
                                        aqNew.id(R.id.vendor_product_order_details).getView().setTag("1");
                                        cancelReturnExchangeProductFlagValue.put(vendorLineItemId,"1");
                                        int itemPrice = Integer.parseInt(vendorOrderLineItemsDetails.optString("price"));
                                        orderFinalTotal =  orderFinalTotal - itemPrice;
                                        aq.id(R.id.product_order_total_price).text("Rs. " + orderFinalTotal);
                                    }
                                }else if (orderNumber.equals(orderCancelReturnExchangeLink) && cancelAvailability && orderCancelReturnExchange.equals("Cancel")){
                                    // Reached in Cancel mode when the link is the order number.
                                    // Every cancellable item of the first seller met starts out
                                    // picked, and other sellers' items stay unpicked.
                                    if(seller_count == 0){
                                        selectedSellerId = productDetails.optString("seller_id");
                                        seller_count++;
                                    }
                                    if(selectedSellerId.equals(productDetails.optString("seller_id"))){
                                        aqNew.id(R.id.product_order_cancel_image).image(R.drawable.checkmark);
                                        aqNew.id(R.id.vendor_product_order_details).getView().setTag("1");
                                        cancelReturnExchangeProductFlagValue.put(vendorLineItemId,"1");
                                        int itemPrice = Integer.parseInt(vendorOrderLineItemsDetails.optString("price"));
                                        orderFinalTotal =  orderFinalTotal - itemPrice;
                                        aq.id(R.id.product_order_total_price).text("Rs. " + orderFinalTotal);
                                    }
                                }

                                // Toggles the item's selection; tag "1" means selected, "0" not selected
                                View.OnClickListener cancelListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Counts currently picked items, to decide whether the
                                        // seller lock can be released.
                                        int cancelReturnExchangeProductSellerCount =0;
                                        // Unpicking restores the grey icon, sets tag and flag to
                                        // "0" and adds the price back to the total. seller_count
                                        // is left as it is and is re-examined on the next pick.
                                        if(v.getTag().equals("1")){
                                            aqNew.id(R.id.product_order_cancel_image).image(R.drawable.grey_circle_check);
                                            aqNew.id(R.id.vendor_product_order_details).getView().setTag("0");
                                            cancelReturnExchangeProductFlagValue.put(vendorLineItemId, "0");
                                            int itemPrice = Integer.parseInt(vendorOrderLineItemsDetails.optString("price"));
                                            orderFinalTotal = orderFinalTotal + itemPrice;
                                            aq.id(R.id.product_order_total_price).text("Rs. " + orderFinalTotal);
                                        }else if(cancelAvailability && orderCancelReturnExchange.equals("Cancel")) {
                                            // With nothing picked, the lock is released so the
                                            // tapped item's seller becomes the new
                                            // selectedSellerId. Example: pick an item from seller
                                            // A, unpick it, tap seller B's item; the count is 0,
                                            // so B is chosen.
                                            for(String key : cancelReturnExchangeProductFlagValue.keySet()){
                                                if(cancelReturnExchangeProductFlagValue.get(key).equals("1")){
                                                    cancelReturnExchangeProductSellerCount++;
                                                }
                                            }
                                            if(cancelReturnExchangeProductSellerCount == 0){
                                                seller_count = 0;
                                            }
                                            if(seller_count == 0){
                                                selectedSellerId = productDetails.optString("seller_id");
                                                seller_count++;
                                            }
                                            // Items from the locked seller are picked in the same
                                            // way as the preselection.
                                            if (selectedSellerId.equals(productDetails.optString("seller_id"))) {
                                                aqNew.id(R.id.product_order_cancel_image).image(R.drawable.checkmark);
                                                aqNew.id(R.id.vendor_product_order_details).getView().setTag("1");
                                                cancelReturnExchangeProductFlagValue.put(vendorLineItemId, "1");
                                                int itemPrice = Integer.parseInt(vendorOrderLineItemsDetails.optString("price"));
                                                orderFinalTotal = orderFinalTotal - itemPrice;
                                                aq.id(R.id.product_order_total_price).text("Rs. " + orderFinalTotal);
                                            }else{
                                                // An item from another seller while something is
                                                // picked only shows this dialog, and the selection
                                                // stays as it was.
                                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
                                                View newDialogCollectionView = inflater.inflate(R.layout.cancel_condition, null);
                                                AQuery newAq = new AQuery(newDialogCollectionView);
                                                newAq.id(R.id.cancel_condition_text_view).text("Please select 1 item at a time. We process cancelation for each seller separately.");
                                                alertDialogBuilder.setView(newDialogCollectionView);
                                                alertDialogBuilder.setTitle("Product selection for cancellation");
                                                alertDialogBuilder.setPositiveButton("OK",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                dialog.cancel();
                                                            }
                                                        }
                                                ).create();
                                                alertDialogBuilder.show();
                                            }

                                        }
                                    }
                                };

                                // The listener is on the whole row layout, whose tag is the
                                // selection state that onClick reads.
                                LinearLayout cancelOrderProduct = (LinearLayout) aqNew.id(R.id.vendor_product_order_details).getView();
                                cancelOrderProduct.setOnClickListener(cancelListener);
                            }
                        }else if( ((returnAvailability && orderCancelReturnExchange.equals("Return")) || (exchangeAvailability && orderCancelReturnExchange.equals("Exchange"))) && vendorOrderLineItemsDetails.optInt("id") == vendorOrderLineItemId){
                            // Reached only for the line item whose id equals
                            // vendorOrderLineItemId, when it is returnable in Return mode or
                            // exchangeable in Exchange mode.
                            final View newView = inflater.inflate(R.layout.return_product_list_item, null, false);
                            productView.addView(newView);
                            final AQuery aqNew = new AQuery(newView);

                            final String vendorLineItemId = vendorOrderLineItemsDetails.optString("id");
                            final JSONArray productRecommendationData = vendorOrderLineItemsDetails.getJSONArray("get_product_recommendation_data");
                            aqNew.id(R.id.vendor_name_details).gone();

                            // The vendor order id and quantity are kept for the exchange payload
                            // built in the button listener.
                            vendorOrderIdForExchange = vendorOrderDetails.optString("id");
                            vendorOrderLineItemQuantity = vendorOrderLineItemsDetails.optInt("quantity");

                            for (int m = 0; m < productRecommendationData.length(); m++) {
                                final JSONObject productDetails = productRecommendationData.getJSONObject(m).getJSONObject("product");
                                aqNew.id(R.id.product_vendor_order_cancel_return_exchange).visible();
                                if (!sellerList.contains(productDetails.optString("seller_id"))) {
                                    aqNew.id(R.id.vendor_name_details).visible();
                                    sellerList.add(productDetails.optString("seller_id"));
                                    aqNew.id(R.id.vendor_name).text(productDetails.optString("seller_name"));
                                }

                                ImageUtil.loadImage(aqNew.id(R.id.product_order_image), productDetails.optString("small_image_url"));
                                aqNew.id(R.id.product_order_image).tag(productDetails.optString("permalink"));
                                aqNew.id(R.id.product_order_image).clicked(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ((HomeActivity) getActivity()).showProductDetailsPage(v.getTag().toString(), false, true);
                                    }
                                });
                                String brandData = productDetails.optString("brand_str").replace('_', ' ').toLowerCase();
                                String brandName = brandData.substring(0, 1).toUpperCase() + brandData.substring(1, brandData.length());
                                aqNew.id(R.id.product_brand_name).text(brandName);

                                String product_name = productDetails.optString("name").length() > 40 ? productDetails.optString("name").substring(0, 40) + "..." : productDetails.optString("name");
                                aqNew.id(R.id.product_order_title).text(product_name);
                                aqNew.id(R.id.product_size).text(" " + vendorOrderLineItemsDetails.optString("size_str"));
                                aqNew.id(R.id.product_order_subtotal_price).text("Rs. " + vendorOrderLineItemsDetails.optString("price"));

                                // This row is preselected only when the permalink matches. No
                                // click listener is attached, so without a match nothing is picked
                                // and validation asks the user to select a product.
                                if(productDetails.optString("permalink").equals(orderCancelReturnExchangeLink) ){
                                    if(seller_count == 0){
                                        selectedSellerId = productDetails.optString("seller_id");
                                        seller_count++;
                                    }
                                    if(selectedSellerId.equals(productDetails.optString("seller_id"))){
                                        // The check icon is hidden because the single listed item
                                        // can't be toggled.
                                        aqNew.id(R.id.product_order_cancel_image).gone();
                                        aqNew.id(R.id.vendor_product_order_details).getView().setTag("1");
                                        cancelReturnExchangeProductFlagValue.put(vendorLineItemId,"1");
                                        int itemPrice = Integer.parseInt(vendorOrderLineItemsDetails.optString("price"));
                                        orderFinalTotal =  orderFinalTotal - itemPrice;
                                        aq.id(R.id.product_order_total_price).text("Rs. " + orderFinalTotal);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The tags set below are what onClick compares: "Cancel", "Exchange", or "Next" for
            // Return.
            orderCancelExchangeReturnButton = (Button) (aq.id(R.id.cancel_return_exchange_order).getView());

            // In Return mode this sets no tag; the Return branch below sets "Next".
            if (orderCancelReturnExchange.equals("Cancel")){
                orderCancelExchangeReturnButton.setTag("Cancel");
            }else if(orderCancelReturnExchange.equals("Exchange")){
                orderCancelExchangeReturnButton.setTag("Exchange");
            }

            // In Cancel mode the payment choice is offered only when some vendor order supplied
            // cancel options.
            if(cancelOption !=null && orderCancelReturnExchange.equals("Cancel")){
                aq.id(R.id.order_cancel_payment_method).visible();
            }

            // The return radio button is checked but invisible, so the radio-group validation
            // passes and transferMode becomes "Return". The exchange button is gone, so it is
            // never checked.
            if(orderCancelReturnExchange.equals("Return")){
                aq.id(R.id.order_cancel_payment_method).visible();
                aq.id(R.id.payment_mode_text).gone();
                aq.id(R.id.myorder_voonik_credits).gone();
                aq.id(R.id.myorder_payment).gone();
                aq.id(R.id.myorder_return).invisible();
                aq.id(R.id.myorder_return).checked(true);
                aq.id(R.id.myorder_exchange).gone();
                aq.id(R.id.cancel_return_exchange_order).text("Return");
                orderCancelExchangeReturnButton.setTag("Next");
            }else if(orderCancelReturnExchange.equals("Exchange")){
                // Same layout as Return, but the tag stays "Exchange", which sends the click into
                // the exchange request branch.
                aq.id(R.id.order_cancel_payment_method).visible();
                aq.id(R.id.payment_mode_text).gone();
                aq.id(R.id.myorder_voonik_credits).gone();
                aq.id(R.id.myorder_payment).gone();
                aq.id(R.id.myorder_return).invisible();
                aq.id(R.id.myorder_return).checked(true);
                aq.id(R.id.myorder_exchange).gone();
                aq.id(R.id.cancel_return_exchange_order).text("Exchange");
            }

            // Each spinner's first entry is its placeholder, which validation treats as no choice.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_dropdown_item, itemsIssue);
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_layout);

            Spinner spinner = (Spinner) (aq.id(R.id.select_issue).getView());
            Spinner sizeSpinner = (Spinner) (aq.id(R.id.select_size).getView());

            // Without a size adapter the size spinner has no items, and the Exchange size check
            // relies on its position.
            if (itemsSize !=null){
                ArrayAdapter<String> newAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, itemsSize);
                sizeSpinner.setAdapter(newAdapter);
            }

            spinner.setAdapter(adapter);
            // The size picker is needed only for an exchange.
            if(orderCancelReturnExchange.equals("Exchange")) {
                aq.id(R.id.size_issue_container).visible();
            }
            // Each build starts with submissions allowed.
            processingClick = false;

            // Final copies, because the anonymous listener below can only capture effectively
            // final locals.
            final String finalVendorOrderIdForExchange = vendorOrderIdForExchange;
            final int finalVendorOrderLineItemQuantity = vendorOrderLineItemQuantity;

            View.OnClickListener cancelOrderListener = new View.OnClickListener() {
                // Checks run in this order: at least one picked item, then a checked radio button
                // when cancel options exist or in Return mode, then an issue, then a size in
                // Exchange mode. The first failure sets the toast message.
                private boolean isValid() {
                    boolean isValid = true;
                    String message = "";
                    int cancelReturnExchangeProductCount=0;

                    for(String key : cancelReturnExchangeProductFlagValue.keySet()){
                        if(cancelReturnExchangeProductFlagValue.get(key).equals("1")){
                            cancelReturnExchangeProductCount++;
                            Log.d("Uni"+key, cancelReturnExchangeProductFlagValue.get(key));
                        }
                    }
                    Log.d("UniCount",""+cancelReturnExchangeProductCount);

                    // An empty flag map or one holding only "0" entries counts as nothing picked.
                    if (cancelReturnExchangeProductCount <= 0) {
                        message = "Please select the product ";
                        isValid = false;
                    }else {
                        // cancelOption here is the value of the last vendor order that has cancel
                        // options.
                        if (cancelOption !=null || orderCancelReturnExchange.equals("Return")) {
                            // -1 means no radio button in the group is checked. This check returns
                            // at once with its own toast.
                            RadioGroup radioGroup = (RadioGroup)aq.id(R.id.return_exchange_payment_mode).getView();
                            if(radioGroup.getCheckedRadioButtonId() == -1) {
                                if (orderCancelReturnExchange.equals("Return")){
                                    message = "Please select the return mode";
                                }else{
                                    message = "Please select the payment mode";
                                }
                                Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                return false;
                            }
                        }
                        // Position 0 is the "Select Issue" placeholder.
                        int selectedReason = spinner.getSelectedItemPosition();

                        if (selectedReason==0){
                            if (orderCancelReturnExchange.equals("Return")) {
                                message = "Please select the return/exchange issue";
                                isValid = false;
                            }else {
                                message = "Please select the cancellation issue";
                                isValid = false;
                            }
                        } else if (sizeSpinner.getSelectedItemPosition()==0 && orderCancelReturnExchange.equals("Exchange")) {
                            // Size is checked only after an issue is chosen, so at most one
                            // message is shown.
                            message = "Please select the size to be exchanged";
                            isValid = false;
                        }
                    }
                    if(!message.isEmpty()){
                        Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                    return isValid;
                }

                @Override
                public void onClick(final View v) {
                    // isValid runs only when no submission is in progress, so a second tap shows
                    // no messages.
                    if (!processingClick && isValid()) {
                        processingClick = true;
                        // The comment text comes from the field with id et inside the
                        // comment_issue view, trimmed.
                        final String commentText = ((TextView) (aq.id(R.id.comment_issue).getView()).findViewById(R.id.et)).getText().toString().trim();
                        String issueText = (String) spinner.getSelectedItem();
                        final HashMap<String,String> cancelIssue = new HashMap<>();
                        // A single entry of issue label to comment. It is passed to the next
                        // fragments and read back when the return request is built.
                        cancelIssue.put(issueText,commentText);
                        String paymentMode = null;
                        String transferMode = null;
                        boolean checkQuantityFlag = false;
                        try {
                            // Finds each picked line item, records its vendor order id, and flags
                            // a picked item whose recorded quantity is exactly "1". The break
                            // leaves only the key loop.
                            final JSONArray vendorOrder = jsonObj.getJSONArray("vendor_orders");
                            for (int i = 0; i < vendorOrder.length(); i++) {
                                final JSONObject vendorOrderDetails = vendorOrder.getJSONObject(i);
                                final JSONArray vendorPackages = vendorOrderDetails.getJSONArray("vendor_packages");
                                for (int k = 0; k < vendorPackages.length(); k++) {
                                    final JSONObject vendorPackageDetails = vendorPackages.getJSONObject(k);
                                    final JSONArray vendorOrderLineItems = vendorPackageDetails.getJSONArray("vendor_order_line_items");
                                    for (int l = 0; l < vendorOrderLineItems.length(); l++) {
                                        final JSONObject vendorOrderLineItemsDetails = vendorOrderLineItems.getJSONObject(l);
                                        final String vendorLineItemId = vendorOrderLineItemsDetails.optString("id");
                                        for(String key: cancelReturnExchangeProductFlagValue.keySet()){
                                            if(key.equals(vendorLineItemId)){
                                                if(cancelReturnExchangeProductFlagValue.get(key).equals("1")) {
                                                    vendorOrderId = vendorOrderDetails.optString("id");
                                                    if(lineItemsDetails.containsKey(vendorLineItemId)){
                                                        if(lineItemsDetails.get(vendorLineItemId).equals("1")){
                                                            checkQuantityFlag = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        } catch (JSONException je) {
                            je.printStackTrace();
                        }

                        // The dialog does not stop the submit; the branches below still run.
                        if(checkQuantityFlag){
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
                            View newDialogCollectionView = inflater.inflate(R.layout.cancel_condition, null);
                            AQuery newAq = new AQuery(newDialogCollectionView);
                            newAq.id(R.id.cancel_condition_text_view).text("At a time only one quantity of item will be processed.");
                            alertDialogBuilder.setView(newDialogCollectionView);
                            alertDialogBuilder.setTitle("Item quantity cancel/return conditions");
                            alertDialogBuilder.setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    }
                            ).create();
                            alertDialogBuilder.show();
                        }

                        // Both the return and the exchange requests send their JSON body with this
                        // content type.
                        Properties headers = new Properties();
                        headers.setProperty("Content-Type", "application/json");
                        // Comparing with == works because the tag was set from the same string
                        // literal, and Java interns literals.
                        if (v.getTag() == "Cancel" && !orderCancelReturnExchange.equals("Return")) {
                            // The two payment radio buttons were labelled with cancel option keys,
                            // so the checked button's text finds its value in cancelOptionMode.
                            if(cancelOption !=null){
                                RadioGroup view = (RadioGroup) (aq.id(R.id.return_exchange_payment_mode).getView());
                                aq.id(R.id.myorder_voonik_credits).visible();
                                aq.id(R.id.myorder_payment).visible();
                                RadioButton voonikCredit = (RadioButton) (aq.id(R.id.myorder_voonik_credits).getView());
                                RadioButton paymentRollback = (RadioButton) (aq.id(R.id.myorder_payment).getView());
                                if (cancelOptionMode != null) {
                                    if (voonikCredit.isChecked()) {
                                        for (String key : cancelOptionMode.keySet()) {
                                            if (key.equals(voonikCredit.getText())) {
                                                paymentMode = cancelOptionMode.get(key);
                                            }
                                        }
                                    } else if (paymentRollback.isChecked()) {
                                        for (String key : cancelOptionMode.keySet()) {
                                            if (key.equals(paymentRollback.getText())) {
                                                paymentMode = cancelOptionMode.get(key);
                                            }
                                        }
                                    }
                                }
                            }

                            // No cancel options, or no checked button, falls back to payment mode
                            // "0".
                            if (paymentMode ==null) {
                                paymentMode = "0";
                            }
                            // Payment mode "2" needs bank details before the cancellation
                            if (paymentMode.equals("2")) {
                                // Cleared before moving to the next screen, so the user can submit
                                // again on return.
                                processingClick = false;
                                MyOrderCancelBankDetailFragment myOrderCancelBankDetailFragment = new MyOrderCancelBankDetailFragment(jsonObj,cancelReturnExchangeProductFlagValue,cancelIssue,paymentMode,"Cancel");
                                DisplayUtils.showFragment(getActivity(),myOrderCancelBankDetailFragment, "myOrderCancelBankDetail");
                            } else {
                                processingClick = false;
                                JSONObject finalData = null;
                                // Every other payment mode goes to the confirmation dialog, which
                                // receives the picked items, the issue and the mode.
                                CancelOrderConfirmationDialogFragment cancelOrderConfirmationDialogFragment = new CancelOrderConfirmationDialogFragment(jsonObj,cancelReturnExchangeProductFlagValue,cancelIssue,paymentMode,finalData);
                                DisplayUtils.showDialogFragment(cancelOrderConfirmationDialogFragment,getActivity(),"myOrderCancelConfirmation");
                            }
                        } else {
                            // Return mode submits with the "Next" tag set during the build.
                            if(v.getTag() == "Next" && orderCancelReturnExchange.equals("Return")){
                                RadioGroup view = (RadioGroup) (aq.id(R.id.return_exchange_payment_mode).getView());
                                RadioButton orderReturn = (RadioButton) (aq.id(R.id.myorder_return).getView());
                                RadioButton orderExhchange = (RadioButton) (aq.id(R.id.myorder_exchange).getView());

                                boolean isRefundOptionAvailable = false;

                                // In Return mode the hidden return radio button is preset checked,
                                // so transferMode is "Return".
                                if(orderReturn.isChecked()){
                                    transferMode = "Return";
                                    aq.id(R.id.cancel_return_exchange_order).text("Return");
                                }else if(orderExhchange.isChecked()){
                                    transferMode = "Exchange";
                                    aq.id(R.id.cancel_return_exchange_order).text("Exchange");
                                }
                                if (spinner.getSelectedItemPosition()==0){
                                    Toast.makeText(getActivity().getApplicationContext(), "Please select the cancellation issue", Toast.LENGTH_LONG).show();
                                }

                                // True when the locked seller supplied return refund options
                                // during the build.
                                for(String key : refundOptionModeDetails.keySet()){
                                    if (key.equals(selectedSellerId)){
                                        isRefundOptionAvailable = true;
                                        break;
                                    }
                                }

                                // With refund options, the choice is passed on to
                                // MyOrderReturnExchangeFragment. Without them, the return request
                                // is posted right here.
                                if (isRefundOptionAvailable){
                                    MyOrderReturnExchangeFragment myOrderReturnExchangeFragment = new MyOrderReturnExchangeFragment(jsonObj, cancelReturnExchangeProductFlagValue,cancelIssue,transferMode,selectedSellerId);
                                    DisplayUtils.showFragment(getActivity(), myOrderReturnExchangeFragment, "myOrderReturnExchange");
                                }else{
                                    try {
                                        // Gathers the ids of all picked line items as integers;
                                        // vendorOrderId ends as the vendor order of the last one
                                        // found.
                                        final JSONArray vendorOrder = jsonObj.getJSONArray("vendor_orders");
                                        final JSONArray returnExchangeProductVendorLineItems = new JSONArray();

                                        for (int i = 0; i < vendorOrder.length(); i++) {
                                            final JSONObject vendorOrderDetails = vendorOrder.getJSONObject(i);
                                            final JSONArray vendorPackages = vendorOrderDetails.getJSONArray("vendor_packages");
                                            for (int k = 0; k < vendorPackages.length(); k++) {
                                                final JSONObject vendorPackageDetails = vendorPackages.getJSONObject(k);
                                                final JSONArray vendorOrderLineItems = vendorPackageDetails.getJSONArray("vendor_order_line_items");
                                                for (int l = 0; l < vendorOrderLineItems.length(); l++) {
                                                    final JSONObject vendorOrderLineItemsDetails = vendorOrderLineItems.getJSONObject(l);
                                                    final String vendorLineItemId = vendorOrderLineItemsDetails.optString("id");
                                                    for (String key : cancelReturnExchangeProductFlagValue.keySet()) {
                                                        if (key.equals(vendorLineItemId)) {
                                                            if (cancelReturnExchangeProductFlagValue.get(key).equals("1")) {
                                                                vendorOrderId = vendorOrderDetails.optString("id");
                                                                returnExchangeProductVendorLineItems.put(Integer.parseInt(vendorLineItemId));
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // The refund mode is fixed at "0" on this direct path.
                                        String issue = null;
                                        String issueComment = null;
                                        paymentMode = "0";
                                        int issueNo=0;

                                        for (String key : cancelIssue.keySet()) {
                                            issue = key;
                                            issueComment = cancelIssue.get(key);
                                        }

                                        // Turns the chosen issue label into its reason id. issueNo
                                        // stays 0 if the label is not in reasonsData.
                                        for (String key : reasonsData.keySet()) {
                                            if(issue.equals(key)){
                                                issueNo = Integer.parseInt(reasonsData.get(key)) ;
                                                break;
                                            }
                                        }
                                        // The body carries order_no, refund_through (left out when
                                        // transferMode is "Exchange"), reason, state_description,
                                        // line_items as an array of ids, and vendor_order_id.
                                        JSONObject returnOrderData = new JSONObject();
                                        returnOrderData.put("order_no", orderNumber);
                                        if(!transferMode.equals("Exchange")) {
                                            returnOrderData.put("refund_through", paymentMode);
                                        }
                                        returnOrderData.put("reason", issueNo);
                                        returnOrderData.put("state_description", issueComment);
                                        returnOrderData.put("line_items", returnExchangeProductVendorLineItems);
                                        returnOrderData.put("vendor_order_id", vendorOrderId);
                                        Log.d("Final data", "" + returnOrderData);


                                        // The response callback shows a status dialog and then
                                        // opens MyOrdersFragment; a response that isn't JSON, or
                                        // lacks status, gives the network-error toast instead.
                                        HttpClientHelper.getInstance().request(1, "orders/return_order.json", headers, returnOrderData.toString(),  new CallbackWrapperStack.CallbackWrapper(){

                                            @Override
                                            public void callback(String url, String jsonStr, AjaxStatus status, Properties extraProps) {
                                                try {
                                                        // Only a status of "success" gives the success text;
                                                        // any other status gives the failure text.
                                                        JSONObject statusApiData = new JSONObject(jsonStr);
                                                        String statusValue;
                                                        if(statusApiData.getString("status").equals("success")){
                                                            statusValue = "Return successfully initiated";
                                                        }else{
                                                            statusValue = "Return not able to initiate";
                                                        }
                                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
                                                    View newDialogCollectionView = inflater.inflate(R.layout.cancel_condition, null);
                                                    AQuery newAq = new AQuery(newDialogCollectionView);
                                                    newAq.id(R.id.cancel_condition_text_view).text(statusValue);
                                                    alertDialogBuilder.setView(newDialogCollectionView);
                                                    alertDialogBuilder.setTitle("Order return status");
                                                    alertDialogBuilder.setPositiveButton("OK",
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    dialog.cancel();
                                                                }
                                                            }
                                                    ).create();
                                                    alertDialogBuilder.show();
                                                    MyOrdersFragment myOrdersFragment = new MyOrdersFragment();
                                                    DisplayUtils.showFragment(getActivity(), myOrdersFragment, "myOrder");

                                                } catch (Exception e) {
                                                    String errorMessage = "Network error: Please try again later.";
                                                    Toast.makeText(v.getContext(), errorMessage, Toast.LENGTH_LONG).show();
                                                }
                                            }

                                            @Override
                                            public void onError(String url, String errorMessage, AjaxStatus status) {
                                                // A failed request clears the guard so the user can
                                                // try again.
                                                processingClick = false;
                                                Toast.makeText(v.getContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
                                            }
                                        });

                                        // The analytics event repeats the request fields except
                                        // reason, with line_items sent as the array's JSON text.
                                        Map<String, String> values = new HashMap<String, String>();
                                        values.put("order_no", orderNumber);
                                        if(!transferMode.equals("Exchange")) {
                                            values.put("refund_through", paymentMode);
                                        }
                                        values.put("state_description", issueComment);
                                        values.put("line_items", returnExchangeProductVendorLineItems + "");
                                        values.put("vendor_order_id", vendorOrderId);
                                        CommonAnalyticsUtil.getInstance().trackEvent("My Order Return", values);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                            }else if (v.getTag() == "Exchange" && orderCancelReturnExchange.equals("Exchange")){

                                try {
                                    // The selected labels are turned into ids through the size and
                                    // reason maps. A label missing from its map makes parseInt
                                    // throw, and the empty catch below ends the click with no
                                    // request.
                                    final String size = sizeSpinner.getItemAtPosition(sizeSpinner.getSelectedItemPosition()).toString();
                                    final String reason = spinner.getItemAtPosition(spinner.getSelectedItemPosition()).toString();
                                    // The size placeholder is not a key in sizeReasons, but
                                    // validation has already ruled out position 0.
                                    final int sizeId= Integer.parseInt(sizeReasons.get(size));
                                    final int reasonId= Integer.parseInt(reasonsData.get(reason));

                                    String exchangeOrderApiUrl = "orders/exchange_order.json" ;

                                    // line_items maps the line item id to its quantity and
                                    // variants maps it to the new size id. For id 123, quantity 2
                                    // and size id 7, this gives {"123":"2"} and {"123":"7"}.
                                    JSONObject vendorLineItem = new JSONObject();
                                    vendorLineItem.put(Integer.toString(vendorOrderLineItemId), "" + finalVendorOrderLineItemQuantity);

                                    JSONObject sizeVariant = new JSONObject();
                                    sizeVariant.put(Integer.toString(vendorOrderLineItemId),""+sizeId);

                                    // vendor_order_id and reason are sent as text, the same as the
                                    // quantity and size values.
                                    JSONObject exchangeOrderData = new JSONObject();
                                    exchangeOrderData.put("vendor_order_id", "" + finalVendorOrderIdForExchange);
                                    exchangeOrderData.put("reason","" + reasonId);
                                    exchangeOrderData.put("line_items", vendorLineItem);
                                    exchangeOrderData.put("variants",sizeVariant);
                                    exchangeOrderData.put("state_description", commentText);

                                    // Posted as a JSON body; the callback shows a status dialog
                                    // and then returns to MyOrdersFragment.
                                    HttpClientHelper.getInstance().request(1, exchangeOrderApiUrl, headers, exchangeOrderData.toString(), new CallbackWrapperStack.CallbackWrapper() {
                                        @Override
                                         public void callback(String url, String jsonStr, AjaxStatus status, Properties extraProps) {
                                            try {
                                                // Only a status of "success" gives the exchange
                                                // success text; any other status gives the failure
                                                // text.
                                                JSONObject respJson = new JSONObject(jsonStr);
                                                String statusValue;
                                                if(respJson.getString("status").equals("success")){
                                                    statusValue = "Exchange successfully initiated";
                                                }else{
                                                    statusValue = "Return not able to initiate";
                                                }
                                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
                                                View newDialogCollectionView = inflater.inflate(R.layout.cancel_condition, null);
                                                AQuery newAq = new AQuery(newDialogCollectionView);
                                                newAq.id(R.id.cancel_condition_text_view).text(statusValue);
                                                alertDialogBuilder.setView(newDialogCollectionView);
                                                alertDialogBuilder.setTitle("Order Exchange status");
                                                alertDialogBuilder.setPositiveButton("OK",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                dialog.cancel();
                                                            }
                                                        }
                                                ).create();
                                                alertDialogBuilder.show();
                                                MyOrdersFragment myOrdersFragment = new MyOrdersFragment();
                                                DisplayUtils.showFragment(getActivity(), myOrdersFragment, "myOrder");

                                            } catch (Exception e) {
                                                // A response that can't be read clears the guard and
                                                // shows the network-error toast.
                                                processingClick = false;
                                                Toast.makeText(v.getContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
                                            }
                                        }

                                        @Override
                                        public void onError(String url, String errorMessage, AjaxStatus status) {
                                            // A failed request clears the guard so the exchange
                                            // can be retried.
                                            processingClick = false;
                                            Toast.makeText(v.getContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }catch (Exception e) {
                            }
                            }
                        }
                    }
                }
            };
            // Attached only after every step above has succeeded, so a build that fails part way
            // leaves the button inactive.
            orderCancelExchangeReturnButton.setOnClickListener(cancelOrderListener);
        } catch (Exception e) {
            // The failure is only printed; the screen keeps whatever rows were added before it.
            e.printStackTrace();
        }
    }
}
