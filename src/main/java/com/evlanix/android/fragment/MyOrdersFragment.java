/*
 * Fetches the user's order history from the server and shows it as a list, with one row per order
 * built from nested vendor orders, packages and line items. onViewCreated adds the tab header and
 * requests the active list, and the response arrives in callback. callback may first open a
 * confirmation dialog, then fills the reason maps and either installs MyOrdersAdapter or shows the
 * empty-state header through initMyOrder. Each tab button stores its tag in the static orderType
 * field and requests the list again. The adapter reads orderType and the reason maps, and its
 * click listeners open the cancel, return or exchange screens.
 */
package com.evlanix.android.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.ImageUtil;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrdersFragment extends VoonikFragment implements CallbackWrapperStack.CallbackWrapper{
    /**
     * Holds the helper for the line-item view inflated most recently in getView; the
     * vendor-adjustment code after the line-item loops works on whichever view it points to at
     * that moment.
     */
    private AQuery aqNew;
    /**
     * Saved in onCreateView so that onViewCreated, every adapter row and the return-policy dialog
     * can inflate layouts after onCreateView has returned.
     */
    private LayoutInflater inflater;
    /**
     * Set back to zero at the start of each getView call and increased once for each recommended
     * product in that row, so it holds the count for the row built last.
     */
    private int productCount;
    /**
     * Points at one of the three static reason maps, chosen when a cancel, return or exchange
     * control is tapped, and is then passed to the next screen.
     */
    private HashMap<String, String> reasonsData = new HashMap();
    /**
     * Reason label to reason id maps, filled in callback. Because they are static, they outlive
     * any single fragment instance; a later response overwrites labels it shares with earlier ones
     * and leaves the other labels in place.
     */
    private static HashMap<String, String> cancelReasonsData = new HashMap();
    private static HashMap<String, String> returnReasonsData = new HashMap();
    private static HashMap<String, String> exchangeReasonsData = new HashMap();
    /**
     * Maps an order number to a marker string; getView adds an entry at most once per row, and
     * only while the completed list is shown and some line item can be returned.
     */
    private HashMap<String, String> returnOrderData = new HashMap();
    /**
     * Same as returnOrderData, but marked when some line item in the row allows an exchange.
     */
    private HashMap<String, String> exchangeOrderData = new HashMap();
    /**
     * Set by callback just before initMyOrder runs, and tells it whether to show the empty-state
     * header or the list header.
     */
    private boolean noOrderItem;
    /**
     * The list name sent to the server. It starts as "active" and becomes the tag of the tab
     * button last tapped. Adapter rows read it to decide return and exchange marking and whether
     * the product area is visible, and being static it is shared by every instance of this
     * fragment.
     */
    static String orderType = null;

    
    /**
     * Only inflates the layout here; the header is added in onViewCreated, once getView() can find
     * the list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myOrdersFragment = inflater.inflate(R.layout.fragment_myorder_list, container, false);
        this.inflater = inflater;
        return myOrdersFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header has to be on the list before any adapter is set, because older Android
        // versions reject addHeaderView after setAdapter; the adapter is only set later, in
        // callback.
        View listHeader = inflater.inflate(R.layout.myorder_header_list,null);
        ListView myOrderList = (ListView) getView().findViewById(R.id.myorder_list);
        myOrderList.addHeaderView(listHeader);
        // Shows progress until callback hides it, then requests the "active" list, giving the path
        // orders/myorders.json?list=active, with this fragment as the receiver of the result.
        showProgress("Loading orders");
        orderType = "active";
        HttpClientHelper.getInstance().request(0,"orders/myorders.json?list=" + orderType,null, null, this);
    }

    /**
     * Picks the tab buttons from whichever header is in use, highlights the selected one and
     * attaches the listener that reloads the list. It runs after every successful response, and
     * because setOnClickListener replaces any earlier listener, repeated calls do not stack
     * handlers.
     */
    private void initMyOrder() {
        Button allOrder;
        Button activeOrder;
        if(noOrderItem)
        {
            // The empty-state header sits outside the list and is made visible here; callback
            // hides it again when a later response has orders.
            LinearLayout myOrderHeaderNoItem = (LinearLayout) getView().findViewById(R.id.myorder_header_no_item);
            myOrderHeaderNoItem.setVisibility(View.VISIBLE);
            TextView myOrderNoItem=(TextView) myOrderHeaderNoItem.findViewById(R.id.my_orders_no_items);
            if (orderType.equals("active")) {
                myOrderNoItem.setText("You don't have any active orders");
            } else {
                myOrderNoItem.setText("You don't have any orders");
            }
            allOrder=(Button) myOrderHeaderNoItem.findViewById(R.id.all_order);
            activeOrder=(Button) myOrderHeaderNoItem.findViewById(R.id.active_order);
        }
        else
        {
            getView().findViewById(R.id.myorder_header).setVisibility(View.VISIBLE);
            ListView myOrderList=(ListView) getView().findViewById(R.id.myorder_list);
            // The buttons are searched for under the ListView because the header added in
            // onViewCreated is one of its children.
            allOrder=(Button)myOrderList.findViewById(R.id.all_order);
            activeOrder=(Button)myOrderList.findViewById(R.id.active_order);
        }
        // The selected tab gets the drawable background and the other gets a flat colour, so the
        // highlight follows whatever orderType the last request used.
        if(orderType.equals("active"))
        {
            activeOrder.setBackgroundResource(R.drawable.tabs_button_bg);
            allOrder.setBackgroundColor(Color.parseColor("#51576f"));
        }
        else
        {
            activeOrder.setBackgroundColor(Color.parseColor("#51576f"));
            allOrder.setBackgroundResource(R.drawable.tabs_button_bg);
        }

        View.OnClickListener listener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The tapped button's tag becomes the new list name and goes into the query string
                // unchanged; the reply comes back to callback, which rebuilds the header and the
                // list.
                orderType=v.getTag().toString();
                showProgress("Loading orders");
                HttpClientHelper.getInstance().request(0,"orders/myorders.json?list=" + orderType,null, null, MyOrdersFragment.this);
                Map<String, String> values = new HashMap<String, String>();
                values.put("order type ", "" + v.getTag());
                CommonAnalyticsUtil.getInstance().trackEvent("My Order Page", values);
            }
        };
        allOrder.setOnClickListener(listener);
        activeOrder.setOnClickListener(listener);
    }

    /**
     * Builds one row per order object. Every call inflates a fresh row and never reuses
     * convertView, so the line-item and adjustment views added to a row's containers belong to
     * that row alone and cannot pile up on a recycled view.
     */
    class MyOrdersAdapter extends ArrayAdapter<JSONObject> {

        Context mContext;
        JSONObject data[] = null;
        int layoutResourceId;

        public MyOrdersAdapter(Context mContext, int layoutResourceId,
                               JSONObject[] data) {
            // ArrayAdapter keeps the array and answers getItem and getCount from it; getView
            // inflates its own layout rather than using layoutResourceId.
            super(mContext, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.mContext = mContext;
            this.data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final JSONObject order = getItem(position);
            View view = inflater.inflate(R.layout.fragment_myorder_product_list, parent, false);
            // Reset per row, so productCount never carries totals over from an earlier row.
            productCount = 0;
            // Make sure each order number is added to returnOrderData and exchangeOrderData at
            // most once while this row is built.
            boolean returnFlag = false;
            boolean exchangeFlag = false;
            AQuery aq = new AQuery(view);
            try {
                // A missing customer_order throws here; the catch at the end then returns an empty
                // row.
                final JSONObject customerOrder = order.getJSONObject("customer_order");

                final String orderNumber = customerOrder.optString("number");
                String orderTotal = customerOrder.optString("total");
                boolean orderConfirmation = false;
                String orderDate = customerOrder.optString("completed_at");
                SimpleDateFormat formatOrder = new SimpleDateFormat("yyyy-MM-dd");
                boolean autoConfirmation = customerOrder.optBoolean("auto_confirmation_available?");
                SimpleDateFormat formatChangeDate = new SimpleDateFormat("MMMM d, yyyy");
                // DateFormat.parse reads only the leading year-month-day text and ignores whatever
                // follows it. The value is then shown with the full month name, as in "March 7,
                // 2015". A value that does not start with that pattern throws ParseException and
                // the row stops being filled.
                Date orderDateFormat = formatOrder.parse(orderDate);

                aq.id(R.id.order_date_text).text("" + formatChangeDate.format(orderDateFormat));
                aq.id(R.id.product_order_total_price).text("Rs. " + orderTotal);
                aq.id(R.id.order_no).text(orderNumber);
                // Shared by all vendor orders of the row, so a seller's name is shown only above
                // the first line item from that seller.
                ArrayList<String> sellerList = new ArrayList<String>();

                JSONArray vendorOrder = customerOrder.getJSONArray("vendor_orders");
                for (int ii = 0 ; ii < vendorOrder.length() ; ii++ ){
                    JSONObject vendorOrderDetails = vendorOrder.getJSONObject(ii);
                    JSONArray vendorPackages = vendorOrderDetails.getJSONArray("vendor_packages");
                    for(int i = 0 ; i < vendorPackages.length() ; i++){
                        JSONObject vendorPackageDetails = vendorPackages.getJSONObject(i);
                        // If any package has state "20", the confirmation message further down may
                        // be shown.
                        if(vendorPackageDetails.optString("state").equals("20"))
                            orderConfirmation = true;
                        String state, expectedDelivery = null, changedAt = null;
                        // An empty or "null" state falls back to 100 before the parse; any other
                        // text that is not numeric makes parseInt throw, and the rest of the row
                        // is skipped.
                        if(!vendorPackageDetails.optString("state").equals("null") && !vendorPackageDetails.optString("state").isEmpty())
                            state = vendorPackageDetails.optString("state");
                        else
                            state = "100";

                        int stateValue = Integer.parseInt(state);
                    
                        JSONArray vendorPackageTrackingDetails = vendorPackageDetails.optJSONArray("vendor_package_tracking_details");
                        // Keeps the expected-delivery and changed-at values from the first
                        // tracking entry whose state is "400"; break stops at that first match.
                        // The array is used without a null check, so a package without tracking
                        // details ends the row through the catch.
                        for(int j = 0 ; j < vendorPackageTrackingDetails.length() ; j++) {
                            String vendorPackageState = vendorPackageTrackingDetails.optJSONObject(j).optString("state");
                            if (vendorPackageState.equals("400")) {
                                expectedDelivery = vendorPackageTrackingDetails.optJSONObject(j).optString("formated_change_expected_at");
                                changedAt = vendorPackageTrackingDetails.optJSONObject(j).optString("changed_at").trim();
                                break;
                            }
                        }

                        JSONArray vendorOrderLineItems = vendorPackageDetails.getJSONArray("vendor_order_line_items");
                        // Each line item is inflated into this container of the row and added
                        // right away, before its fields are filled in.
                        LinearLayout productView = (LinearLayout) aq.id(R.id.product_order_info_details).getView();
                        for(int j = 0 ; j < vendorOrderLineItems.length() ; j++ ) {
                            View newView = inflater.inflate(R.layout.product_list_item ,productView, false);
                            productView.addView(newView);
                            aqNew = new AQuery(newView);

                            JSONObject vendorOrderLineItemsDetails = vendorOrderLineItems.getJSONObject(j);
                            final int vendorOrderLineItemId = vendorOrderLineItemsDetails.optInt("id");
                            JSONObject packageTrackingState = vendorOrderLineItemsDetails.optJSONObject("get_progress_state");
                            String packageState = packageTrackingState.optString("progress_position");
                            String packageCode = packageTrackingState.optString("code");
                            JSONArray packageStateValues = packageTrackingState.optJSONArray("stages");
                            JSONArray exchangeSizevariable = packageTrackingState.optJSONArray("available_variants");
                            final HashMap<String, String> sizeReasons = new HashMap();

                            // Maps each variant name to its id; this map goes to the exchange
                            // screens so a replacement size can be picked.
                            if(exchangeSizevariable != null)
                                for(int k = 0; k < exchangeSizevariable.length(); k ++) {
                                    JSONObject eachsize = exchangeSizevariable.getJSONObject(k);
                                    sizeReasons.put(eachsize.optString("name"), eachsize.optString("id"));
                                }

                            final boolean cancelAvailability =  packageTrackingState.optBoolean("cancellation_availability");
                            final boolean returnAvailability =  packageTrackingState.optBoolean("return_availability");
                            final boolean exchangeAvailability =  packageTrackingState.optBoolean("exchange_availability");
                            String returnableInterval =  packageTrackingState.optString("returnable_interval");

                            final JSONObject packageTrackingStateFinal = packageTrackingState;
                            
                            // Return and exchange marking happens only for the "completed" list.
                            if (!returnFlag && orderType.equals("completed") && returnAvailability) {
                                returnFlag = true;
                                returnOrderData.put(orderNumber,"returnPossible");
                            }
                            if (!exchangeFlag && orderType.equals("completed") && exchangeAvailability) {
                                exchangeFlag = true;
                                exchangeOrderData.put(orderNumber,"exchangePossible");
                            }

                            // Cancel and return share one control, and cancel wins when both are
                            // available. The tag written here tells cancelListener which of the
                            // two paths to take.
                            if(cancelAvailability) {
                                aqNew.id(R.id.product_vendor_order_cancel_return_exchange).visible();
                                aqNew.id(R.id.product_order_cancel).text("Cancel");
                                aqNew.id(R.id.product_vendor_order_cancel_return_exchange).getView().setTag("Cancel");
                            }
                            else if(returnAvailability) {
                                aqNew.id(R.id.product_vendor_order_cancel_return_exchange).visible();
                                aqNew.id(R.id.product_order_cancel).text("Return");
                                aqNew.id(R.id.product_vendor_order_cancel_return_exchange).getView().setTag("Return");
                            }

                            // Exchange has its own control, so it can appear next to cancel or
                            // return.
                            if(exchangeAvailability){
                                aqNew.id(R.id.product_vendor_order_exchange).visible();
                                aqNew.id(R.id.product_vendor_order_exchange).getView().setTag("Exchange");
                            }

                            JSONArray productRecommendationData = vendorOrderLineItemsDetails.getJSONArray("get_product_recommendation_data");
                            // Hidden by default; it is shown only when this line item brings a
                            // seller not yet seen in the row.
                            aqNew.id(R.id.vendor_name_details).gone();
                            for( int k = 0 ; k < productRecommendationData.length() ; k++) {
                                JSONObject individualRecommendation = productRecommendationData.getJSONObject(k);
                                final JSONObject productDetails = individualRecommendation.getJSONObject("product");

                                productCount++;
                            
                                if(sellerList.contains(productDetails.optString("seller_id")) == false) {
                                    aqNew.id(R.id.vendor_name_details).visible();
                                    sellerList.add(productDetails.optString("seller_id"));
                                    aqNew.id(R.id.vendor_name).text(productDetails.optString("seller_name"));
                                }
                                ImageUtil.loadImage(aqNew.id(R.id.product_order_image),productDetails.optString("small_image_url"));
                                // The permalink stored as a tag is read back by the click handler,
                                // which opens the product page through HomeActivity.
                                aqNew.id(R.id.product_order_image).tag(productDetails.optString("permalink"));
                                aqNew.id(R.id.product_order_image).clicked(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ((HomeActivity)getActivity()).showProductDetailsPage(v.getTag().toString(), false, true);
                                    }
                                });
                                String product_name;
                                // Names longer than 40 characters are cut, so a 45-character name
                                // is shown as its first 40 characters plus "...", 43 in all.
                                if( productDetails.optString("name").length() > 40)  
                                    product_name = productDetails.optString("name").substring(0, 40)+"...";
                                else product_name = productDetails.optString("name"); 
                                aqNew.id(R.id.product_order_title).text(product_name).tag(productDetails.optString("permalink"));
                                
                                aqNew.id(R.id.product_order_title).clicked(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ((HomeActivity)getActivity()).showProductDetailsPage(v.getTag().toString(),false,true);
                                    }
                                });

                                aqNew.id(R.id.product_size).text(" " + vendorOrderLineItemsDetails.optString("size_str"));
                                aqNew.id(R.id.product_quantity).text("  * " + vendorOrderLineItemsDetails.optString("quantity"));
                                aqNew.id(R.id.product_price).text(" (Rs. " + vendorOrderLineItemsDetails.optString("price") + "/item ) ");
                                // The subtotal is set only when the key exists, so otherwise the
                                // layout's default text remains.
                                if(vendorOrderLineItemsDetails.has("total_product_price"))
                                    aqNew.id(R.id.product_order_subtotal_price).text("Rs. " + vendorOrderLineItemsDetails.optString("total_product_price"));

                                // The delivery date is shown only when changedAt is null, empty or
                                // "null" and expectedDelivery is a real value. For example,
                                // expectedDelivery "X" with changedAt null gives "Delivery date
                                // X". Otherwise a status is worked out below.
                                if( (changedAt != null && !changedAt.equals("null") && !changedAt.isEmpty()) || expectedDelivery == null || expectedDelivery.equals("null") || expectedDelivery.isEmpty()) {
                                    // When the package state is not 400, the code is shown with
                                    // underscores turned into spaces, so "A_B" becomes " A B ".
                                    if(stateValue != 400)
                                        aqNew.id(R.id.product_order_return).text(" " + packageCode.replace('_', ' ') + " ");
                                    else {
                                        if(returnAvailability) {
                                            // An interval of "1" gives "Returnable for 1 day" and
                                            // "7" gives "Returnable for 7 days". Without a usable
                                            // interval, or with no changedAt, the plain code is
                                            // shown instead.
                                            if(!returnableInterval.isEmpty() && !returnableInterval.equals("null") && returnableInterval != null && changedAt != null) {
                                                if(returnableInterval.equals("1"))
                                                    returnableInterval = returnableInterval + " day";
                                                else
                                                    returnableInterval = returnableInterval + " days";

                                                aqNew.id(R.id.product_order_return).text(" Returnable for " + returnableInterval);
                                            }
                                            else
                                                aqNew.id(R.id.product_order_return).text(" " + packageCode.replace('_', ' ')+ " ");
                                        } else {
                                                // A state-400 package that cannot be returned shows
                                                // NO RETURN on the red background.
                                                aqNew.id(R.id.product_order_return).text(" NO RETURN ");
                                                aqNew.id(R.id.product_order_return_policy).background(R.color.red_background);
                                        }
                                    }
                                }
                                else
                                    aqNew.id(R.id.product_order_return).text("Delivery date " + expectedDelivery);

                                // States 150 and 155 hide the tracking bar and replace any text
                                // set above with the bare code.
                                if(stateValue == 150 || stateValue == 155) {
                                    aqNew.id(R.id.product_order_return).getView().setVisibility(View.VISIBLE);
                                    aqNew.id(R.id.product_order_tracking_layout).getView().setVisibility(View.GONE);
                                    aqNew.id(R.id.product_order_tracking_point).getView().setVisibility(View.GONE);
                                    aqNew.id(R.id.product_order_return).text(packageCode.replace('_', ' '));
                                }
                                else {                                    
                                    if (packageState != null) {
                                         
                                        String packageCodeData = packageCode.replace('_', ' ').toLowerCase();
                                        // Lower-cases the code and then capitalises its first
                                        // letter, so "ABC_DEF" becomes "Abc def". An empty code
                                        // makes substring throw, and the row stops being filled.
                                        packageCodeData = packageCodeData.substring(0, 1).toUpperCase().concat(packageCodeData.substring(1, packageCodeData.length()));

                                        // Labels the four tracker stages from the stages array; a
                                        // missing entry gives an empty label, because optString
                                        // returns "" for it.
                                        aqNew.id(R.id.product_order_approved).text(packageStateValues.optString(0));
                                        aqNew.id(R.id.product_order_processing).text(packageStateValues.optString(1));
                                        aqNew.id(R.id.product_order_shipping).text(packageStateValues.optString(2));
                                        aqNew.id(R.id.product_order_delivery).text(packageStateValues.optString(3));
                                        
                                        if(packageCodeData != null){
                                            aqNew.id(R.id.product_status_code_container).getView().setVisibility(View.VISIBLE);
                                            aqNew.id(R.id.product_status_code).text(packageCodeData);
                                        }
                                        else
                                            aqNew.id(R.id.product_status_code_container).getView().setVisibility(View.GONE);

                                        // The progress position turns on the green dots
                                        // cumulatively: "10" lights approved, "20" adds
                                        // processing, "30" adds shipping and "40" adds delivery.
                                        // Any other value hides the tracker and shows the raw code
                                        // on green.
                                        if (packageState.equals("10")) {
                                            aqNew.id(R.id.product_order_approved_point).background(R.drawable.circle_bg_green);
                                        } else if (packageState.equals("20")) {
                                            aqNew.id(R.id.product_order_approved_point).background(R.drawable.circle_bg_green);
                                            aqNew.id(R.id.product_order_processing_point).background(R.drawable.circle_bg_green);
                                        } else if (packageState.equals("30")) {
                                            aqNew.id(R.id.product_order_approved_point).background(R.drawable.circle_bg_green);
                                            aqNew.id(R.id.product_order_processing_point).background(R.drawable.circle_bg_green);
                                            aqNew.id(R.id.product_order_shipping_point).background(R.drawable.circle_bg_green);
                                        } else if (packageState.equals("40")) {
                                            aqNew.id(R.id.product_order_approved_point).background(R.drawable.circle_bg_green);
                                            aqNew.id(R.id.product_order_processing_point).background(R.drawable.circle_bg_green);
                                            aqNew.id(R.id.product_order_shipping_point).background(R.drawable.circle_bg_green);
                                            aqNew.id(R.id.product_order_delivery_point).background(R.drawable.circle_bg_green);
                                        } else if (!packageState.equals("10") && !packageState.equals("20") && !packageState.equals("30") && !packageState.equals("40")) {
                                            aqNew.id(R.id.product_order_tracking_layout).getView().setVisibility(View.GONE);
                                            aqNew.id(R.id.product_order_tracking_point).getView().setVisibility(View.GONE);
                                            aqNew.id(R.id.product_order_return).text(" " + packageCode + " ");
                                            aqNew.id(R.id.product_order_return_policy).background(R.color.green_background);
                                        }
                                    }

                                }

                                // One listener per line item that picks its action by view id.
                                // Views whose id has no case fall to default and do nothing. The
                                // row-level views are bound again for every line item, so they
                                // keep the listener from the last line item processed.
                                View.OnClickListener cancelListener = new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        // Read when the tap happens, from the vendor order this
                                        // line item belongs to, and passed to the popup screens.
                                        String voonikOrderNumberFinal = vendorOrderDetails.optString("voonik_order_number");
                                        switch (v.getId()) {
                                            case R.id.product_vendor_order_cancel_return_exchange: {
                                                String cancel_return_flag;
                                                boolean verify_return_avail = packageTrackingStateFinal.optBoolean("verify_return_availability");
                                                // The tag set during binding decides between the
                                                // cancel and return paths; reasonsData then refers
                                                // to the matching static map, not a copy of it.
                                                if(v.getTag().toString().equals("Cancel")){
                                                    reasonsData = cancelReasonsData;
                                                    cancel_return_flag = "Cancel";
                                                    MyOrderCancelReturnExchangeFragment myOrderCancelReturnExchangeFragment = new MyOrderCancelReturnExchangeFragment(
                                                            customerOrder,
                                                            productDetails.optString("permalink"), cancel_return_flag, reasonsData, vendorOrderLineItemId);
                                                    DisplayUtils.showFragment(getActivity(), myOrderCancelReturnExchangeFragment, "myOrderCancel");
                                                } else if(v.getTag().toString().equals("Return")) {
                                                    reasonsData = returnReasonsData;
                                                    cancel_return_flag = "Return";
                                                    // When the server asks for return verification, the
                                                    // popup is shown with a fade; otherwise the
                                                    // cancel/return screen opens directly.
                                                    if(verify_return_avail) {
                                                        RanPopupFragment ranPopupFragment = new RanPopupFragment(
                                                                voonikOrderNumberFinal,
                                                                customerOrder,
                                                                productDetails.optString("permalink"),
                                                                cancel_return_flag, reasonsData, vendorOrderLineItemId
                                                        );
                                                        DisplayUtils.showFragmentFade(getActivity(), ranPopupFragment, "ranPopup",null);
                                                    }
                                                    else {
                                                        MyOrderCancelReturnExchangeFragment myOrderCancelReturnExchangeFragment = new MyOrderCancelReturnExchangeFragment(
                                                                customerOrder,
                                                                productDetails.optString("permalink"), cancel_return_flag, reasonsData, vendorOrderLineItemId);
                                                        DisplayUtils.showFragment(getActivity(), myOrderCancelReturnExchangeFragment, "myOrderCancel");
                                                    }
                                                }
                                                break;
                                            }

                                            case R.id.product_vendor_order_exchange: {
                                                String cancel_return_flag;
                                                cancel_return_flag = "Exchange";
                                                // Exchange follows the same rule as return, but both
                                                // target screens also receive sizeReasons, so a
                                                // variant can be chosen.
                                                reasonsData = exchangeReasonsData;
                                                boolean verify_return_avail = packageTrackingStateFinal.optBoolean("verify_return_availability");
                                                if(verify_return_avail) {
                                                    RanPopupFragment ranPopupFragment = new RanPopupFragment(
                                                            voonikOrderNumberFinal,
                                                            customerOrder,
                                                            productDetails.optString("permalink"),
                                                            cancel_return_flag, reasonsData, sizeReasons, vendorOrderLineItemId
                                                    );
                                                    DisplayUtils.showFragmentFade(getActivity(), ranPopupFragment, "ranPopup",null);
                                                }
                                                else {
                                                    MyOrderCancelReturnExchangeFragment myOrderCancelReturnExchangeFragment = new MyOrderCancelReturnExchangeFragment(
                                                            customerOrder,
                                                            productDetails.optString("permalink"), cancel_return_flag, reasonsData, sizeReasons, vendorOrderLineItemId);
                                                    DisplayUtils.showFragment(getActivity(), myOrderCancelReturnExchangeFragment, "myOrderCancel");
                                                }
                                                break;
                                            }

                                            case R.id.product_order_return: {
                                                // Builds a dialog that explains the vendor return
                                                // policy, with an OK button that dismisses it.
                                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
                                                View newDialogCollectionView = inflater.inflate(R.layout.cancel_condition, null);

                                                TextView returnText = (TextView) newDialogCollectionView.findViewById(R.id.cancel_condition_text_view);
                                                returnText.setText("Every vendor has different return policy");

                                                alertDialogBuilder.setView(newDialogCollectionView);
                                                alertDialogBuilder.setTitle("Vendor Return Policy");
                                                final AlertDialog alertButton = alertDialogBuilder.setPositiveButton("OK",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                dialog.cancel();
                                                            }
                                                        }).create();

                                                alertButton.setOnShowListener(new DialogInterface.OnShowListener() {
                                                    @Override
                                                    public void onShow(DialogInterface arg0) {
                                                        alertButton.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(0xff111000);
                                                        alertButton.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0x00000fff);
                                                    }
                                                });
                                                alertDialogBuilder.show();
                                                break;
                                            }

                                            default: {
                                                break;
                                            }
                                        }
                                    }
                                };

                                // The aq lookups find views that belong to the whole order row,
                                // and the aqNew lookups find views inside the current line item.
                                LinearLayout myOrderExchangeAndReturn = (LinearLayout) aq.id(R.id.myorder_order_no_details).getView();
                                LinearLayout cancelOrderProduct = (LinearLayout) aqNew.id(R.id.product_vendor_order_cancel_return_exchange).getView();
                                LinearLayout productOrderDetails = (LinearLayout) aq.id(R.id.product_order_details).getView();
                                LinearLayout exchangeOrderProduct = (LinearLayout) aqNew.id(R.id.product_vendor_order_exchange).getView();
                                Button totalOrderCancel = (Button) aq.id(R.id.cancel_order_button).getView();
                                TextView orderNoDetails = (TextView) aq.id(R.id.order_no).getView();

                                cancelOrderProduct.setOnClickListener(cancelListener);
                                totalOrderCancel.setOnClickListener(cancelListener);
                                myOrderExchangeAndReturn.setOnClickListener(cancelListener);
                                productOrderDetails.setOnClickListener(cancelListener);
                                orderNoDetails.setOnClickListener(cancelListener);
                                exchangeOrderProduct.setOnClickListener(cancelListener);

                            } 
                        }
                    }

                        // Adjustments are added, once per vendor order, to the container inside
                        // the line-item view inflated last. Each one adds a label and a "Rs.
                        // amount" child view, and the container is shown only when the list has
                        // entries.
                        JSONArray vendorAdjustments = vendorOrderDetails.getJSONArray("vendor_adjustments");
                        LinearLayout adjustmentView = (LinearLayout) aqNew.id(R.id.product_vendor_adjustment_details).getView();

                        if(vendorAdjustments.length() > 0)
                            adjustmentView.setVisibility(View.VISIBLE);

                        for(int j = 0 ; j < vendorAdjustments.length() ; j++) {
                            View newAdjustmentView = inflater.inflate(R.layout.product_vendor_adjustment ,adjustmentView, false);
                            adjustmentView.addView(newAdjustmentView);
                            AQuery aqNewAdjustment = new AQuery(newAdjustmentView);

                            JSONObject vendorAdjustmentDetails = vendorAdjustments.getJSONObject(j);
                            aqNewAdjustment.id(R.id.product_order_adjustment).text(vendorAdjustmentDetails.optString("label"));
                            aqNewAdjustment.id(R.id.product_order_adjustment_charge).text("Rs. " + vendorAdjustmentDetails.optString("amount"));
                        }


                    // The text comes from remote config with a built-in fallback, and is shown
                    // when some package had state "20" and the order cannot be confirmed
                    // automatically.
                    if(orderConfirmation && !autoConfirmation) {
                        aq.id(R.id.order_confirmation_messages).text(AppConfig.getInstance().get("order_confirmation_message", "Our Executive will contact you shortly to confirm your this order.\n"));
                        aq.id(R.id.order_confirmation_messages).visible();
                    }
					
                    // In the active list the product area is made visible, which places the
                    // line-item views built above on screen.
                    if (orderType.equals("active")) {
                        LinearLayout productView = (LinearLayout) aq.id(R.id.product_order_info_details).getView();
                        productView.setVisibility(View.VISIBLE);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    /**
     * Handles the list response. Progress is hidden first, so it also goes away when parsing
     * fails.
     */
    @Override
    public void callback(String url, String json, AjaxStatus status, Properties extraProps) {                      
        hideProgress();
            try {
                // Remote config, default "true", decides whether a non-cancellable confirmation
                // dialog receives the raw response. This happens before the response is parsed and
                // whatever it contains.
                String showOtpDialogValueFromServerConfig = AppConfig.getInstance().get("enable_otp_confirm_dialog_in_my_order_page", "true");
                if (showOtpDialogValueFromServerConfig.equalsIgnoreCase("true"))  {
                    CheckoutConfirmationFragment checkoutConfirmationFragment = new CheckoutConfirmationFragment("", json,"myorders");
                    DisplayUtils.showDialogFragment(checkoutConfirmationFragment, this.getActivity(), "confirm_checkout");
                    checkoutConfirmationFragment.setCancelable(false);
                }

                JSONObject orders = JSONObjectInstrumentation.init(json);
                // If "allmyorders" is absent, the array is null, and the length check below ends
                // in the catch, which shows the network-error toast.
                JSONArray allMyOrders = orders.optJSONArray("allmyorders");
                JSONArray cancelReasons = orders.optJSONArray("cancel_reasons");
                JSONArray returnReasons = orders.optJSONArray("return_reasons");
                JSONArray exchangeReasons = orders.optJSONArray("exchange_reasons");

                // noOrderItem is set before initMyOrder, so the method picks the header that
                // matches the response.
                if(allMyOrders.length() > 0) {
                    noOrderItem=false;
                    initMyOrder();
                    for(int i = 0 ; i < cancelReasons.length() ; i++) {
                        JSONObject cancelObject = cancelReasons.getJSONObject(i);
                        // Turns each reason code into a display label, so "ABC_DEF" becomes "Abc
                        // def", which becomes the map key with the reason id as value. Two codes
                        // that give the same label share one entry, and the one read last wins.
                        String cancelCode = cancelObject.optString("code").replace('_', ' ').toLowerCase();
                        cancelCode = cancelCode.substring(0, 1).toUpperCase().concat(cancelCode.substring(1, cancelCode.length()));
                        String cancelCodeId = cancelObject.getString("id");
                        cancelReasonsData.put(cancelCode, cancelCodeId);
                    }

                    for(int i = 0 ; i < returnReasons.length() ; i++) {
                        JSONObject returnObject = returnReasons.getJSONObject(i);
                        String returnCode = returnObject.optString("code").replace('_', ' ').toLowerCase();
                        returnCode = returnCode.substring(0, 1).toUpperCase().concat(returnCode.substring(1, returnCode.length()));
                        String returnCodeId = returnObject.getString("id");
                        returnReasonsData.put(returnCode, returnCodeId);
                    }

                    for(int i = 0 ; i < exchangeReasons.length() ; i++) {
                        JSONObject exchangeObject = exchangeReasons.getJSONObject(i);
                        String exchangeCode = exchangeObject.optString("code").replace('_', ' ').toLowerCase();
                        exchangeCode = exchangeCode.substring(0, 1).toUpperCase().concat(exchangeCode.substring(1, exchangeCode.length()));
                        String exchangeCodeId = exchangeObject.getString("id");
                        exchangeReasonsData.put(exchangeCode, exchangeCodeId);
                    }

                    // ArrayAdapter needs an array, so the orders are copied out of the JSONArray
                    // in response order.
                    final JSONObject[] ordersArray = new JSONObject[allMyOrders.length()] ;
                    for (int i = 0 ; i < allMyOrders.length() ;  i++) {
                        JSONObject order = allMyOrders.getJSONObject(i);
                        ordersArray[i] = order;
                    }

                    LinearLayout myOrderHeaderNoItem = (LinearLayout) getView().findViewById(R.id.myorder_header_no_item);
                    myOrderHeaderNoItem.setVisibility(View.GONE);

                    ListView myOrdersListView = (ListView) getView().findViewById(R.id.myorder_list);
                    // Each response installs a new adapter, which replaces the rows of the
                    // previous list.
                    final Context applicationContext = getActivity().getApplicationContext();
                    myOrdersListView.setAdapter(new MyOrdersAdapter(applicationContext,
                            R.id.myorders_product_item, ordersArray));
                } else {
                                    // With no orders, the empty-state header is shown, and any
                                    // adapter set earlier stays on the list.
                                    noOrderItem=true;
                    initMyOrder();
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Parse failures are reported with the same toast as a failed request.
                Toast.makeText(getActivity().getApplicationContext(),"Network error: Please try again later.",Toast.LENGTH_LONG).show();
            }
        }

    /**
     * Called when the request fails; it shows the network-error toast.
     */
    @Override
    public void onError(String url, String message, AjaxStatus status) {
        Toast.makeText(getActivity().getApplicationContext(),"Network error: Please try again later.",Toast.LENGTH_LONG).show();
    }

    
}
