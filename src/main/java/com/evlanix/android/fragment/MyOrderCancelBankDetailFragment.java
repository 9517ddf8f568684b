/*
 * Collects bank account details for refunding a cancelled or returned order and passes them on.
 * The fragment is built with the order JSON, a map of selected line items, a map holding the
 * chosen issue and its comment, a payment mode and a transfer mode. Once the view exists it shows
 * the bank-details panel and attaches a submit listener. The listener checks the form fields in a
 * fixed order and packs them into a bank-details JSON object. For "Cancel" it opens a confirmation
 * dialog; for "Return" it builds a return request, posts it and records an analytics event, with
 * the processingClick flag blocking repeat submissions.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements order cancellation and return.
 */
@SuppressLint("ValidFragment")
public class MyOrderCancelBankDetailFragment extends VoonikFragment {
    /**
     * Order as JSON, read for "number" and the nested "vendor_orders" → "vendor_packages" →
     * "vendor_order_line_items" arrays; when null, the view backs out as soon as it is created.
     */
    private JSONObject jsonObj;
    /**
     * Keys are line item ids; a value of exactly "1" marks that item as selected for return.
     */
    private HashMap<String,String> cancelledProduct;
    /**
     * On the Return path the key is the reason name looked up in
     * MyOrderCancelReturnExchangeFragment.reasonsData, and the value is the comment sent as
     * state_description.
     */
    private HashMap<String,String> canellationIssue;
    /**
     * Sent to the server as refund_through; the submit button is looked up only when this is "2".
     */
    private String paymentMode;
    /**
     * Chooses the submit path: "Cancel" opens the confirmation dialog, "Return" posts the return
     * request, and "Exchange" leaves refund_through out of the analytics values.
     */
    private String transferMode;
    /**
     * Static, so it is shared by every instance; it holds the id of the vendor order containing
     * the last matched line item, and when nothing matches it keeps whatever an earlier submission
     * set.
     */
    private static String vendorOrderId;
    /**
     * Kept so the server callback can inflate the status dialog layout after onCreateView has
     * returned.
     */
    private LayoutInflater inflater;
    /**
     * Set when a submission starts and cleared only in onError, so it blocks repeat clicks while a
     * request is pending and after any response.
     */
    private boolean processingClick;

    /**
     * Leaves every field null, so onViewCreated immediately backs out of this screen.
     */
    public MyOrderCancelBankDetailFragment() {
    }

    /**
     * Stores the passed maps by reference; the raw HashMap parameters are treated as
     * String-to-String maps without any check.
     */
    @SuppressWarnings("unchecked")
    public MyOrderCancelBankDetailFragment(JSONObject jsonObj, HashMap cancelledProduct,
                                           HashMap canellationIssue, String paymentMode,
                                           String transferMode){
        this.jsonObj = jsonObj;
        this.cancelledProduct = cancelledProduct;
        this.canellationIssue = canellationIssue;
        this.paymentMode = paymentMode;
        this.transferMode=transferMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bank-details panel is part of this layout and is switched on later by
        // setOrderCanelData.
        View myOrderCancelBankDetailFragment = inflater.inflate(R.layout.fragment_myorder_payment_mode, container, false);
        this.inflater = inflater;
        return myOrderCancelBankDetailFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Building the form needs the order data; without it the fragment pops itself through the
        // activity's back handling.
        if(jsonObj != null){
            setOrderCanelData();
        }
        else {
            getActivity().onBackPressed();
        }
    }

    /**
     * Bank account details for refund or return
     */
    public void setOrderCanelData(){
        // Called from onViewCreated, so getView returns the view inflated in onCreateView.
        final View view = getView();
        final AQuery aq = new AQuery(view);
        // Hides the payment-mode section of the shared layout and shows only the bank form.
        aq.id(R.id.payment_return_mode).gone();
        aq.id(R.id.myorder_bank_details).visible();
        // Each time the panel is set up, the submit button starts out clickable.
        processingClick = false;
        View.OnClickListener returnExchangeListener = new View.OnClickListener() {

            // These fields are filled by isValid and read by onClick straight afterwards, so
            // isValid must run before the JSON is built.
            String bankName = null;
            String accountNo = null;
            String reAccountNo = null;
            String accountHolderName = null;
            String bankIfsc = null;
            String bankBranchName = null;

            // Checks the fields in order (bank name, account number, re-entered number, match,
            // holder name, IFSC, IFSC length, branch) and stops at the first failure with a single
            // toast; for example, account "12345" re-entered as "12354" shows "Account numbers do
            // not match" and the later fields are not read.
            private boolean isValid() {
                boolean returnState = false;
                bankName = aq.id(R.id.bank_name).getText().toString().trim();
                if(bankName != null && !bankName.isEmpty()) {
                    accountNo = aq.id(R.id.account_no).getText().toString().trim();
                    if(accountNo != null && !accountNo.isEmpty()) {
                        reAccountNo = aq.id(R.id.renter_account_no).getText().toString().trim();
                        if(reAccountNo != null && !reAccountNo.isEmpty()) {
                            if(reAccountNo.equals(accountNo)) {

                                accountHolderName = aq.id(R.id.account_holder_name).getText().toString().trim();
                                if(accountHolderName != null && !accountHolderName.isEmpty()) {
                                    bankIfsc = aq.id(R.id.bank_ifsc_code).getText().toString().trim();
                                    if(bankIfsc != null && !bankIfsc.isEmpty()) {
                                        // Only the length is checked, and it must be exactly 11
                                        // after trimming, so a 10-character code shows "IFSC Code
                                        // is invalid"; the characters themselves are not
                                        // validated.
                                        if(bankIfsc.trim().length() == 11) {
                                            bankBranchName = aq.id(R.id.bank_branch_name).getText().toString().trim();
                                            if(bankBranchName != null && !bankBranchName.isEmpty()) {
                                                returnState = true;
                                            }
                                            else {
                                                Toast.makeText(MyOrderCancelBankDetailFragment.this.getActivity().getApplicationContext(), "Please enter your bank branch name.",
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        }
                                        else {
                                            Toast.makeText(MyOrderCancelBankDetailFragment.this.getActivity().getApplicationContext(), "IFSC Code is invalid",
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    else {
                                        Toast.makeText(MyOrderCancelBankDetailFragment.this.getActivity().getApplicationContext(), "Please enter your bank ifsc code ",
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                                else {
                                    Toast.makeText(MyOrderCancelBankDetailFragment.this.getActivity().getApplicationContext(), "Please enter your bank account holder name ",
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                            else {
                                Toast.makeText(MyOrderCancelBankDetailFragment.this.getActivity().getApplicationContext(), "Account numbers do not match",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(MyOrderCancelBankDetailFragment.this.getActivity().getApplicationContext(), "Please re-enter your bank account no ",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(MyOrderCancelBankDetailFragment.this.getActivity().getApplicationContext(), "Please enter your bank account no ",
                                Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(MyOrderCancelBankDetailFragment.this.getActivity().getApplicationContext(), "Please enter your bank name ",
                            Toast.LENGTH_LONG).show();
                }
                return returnState;
            }

            @SuppressWarnings("unchecked")
            public void onClick(View v){
                // Because of short-circuiting, while a submission is in progress isValid is not
                // called at all, so no validation toasts appear.
                if (!processingClick && isValid()) {
                    // Set before any dialog or request so that a second tap during the network
                    // call is ignored.
                    processingClick = true;
                    JSONObject returnOrderData = null;
                    try {
                        // The re-entered account number is used only for the match check and is
                        // not sent.
                        returnOrderData = new JSONObject();
                        returnOrderData.put("bank_name", bankName);
                        returnOrderData.put("bank_account_no", accountNo);
                        returnOrderData.put("bank_holder_name", accountHolderName);
                        returnOrderData.put("bank_ifsc", bankIfsc);
                        returnOrderData.put("bank_branch", bankBranchName);
                        // Cancel sends no request here; the confirmation dialog receives the bank
                        // details along with the original order data.
                        if(transferMode.equals("Cancel")){
                            CancelOrderConfirmationDialogFragment cancelOrderConfirmationDialogFragment=new CancelOrderConfirmationDialogFragment(jsonObj,cancelledProduct,canellationIssue,paymentMode,returnOrderData);
                            DisplayUtils.showDialogFragment(cancelOrderConfirmationDialogFragment, getActivity(), "myOrderCancelConfirmation");
                        }
                        else if(transferMode.equals("Return")) {
                            String issueKey = null;
                            String issueComment = null;
                            // Keeps only the last key and value seen; with more than one entry,
                            // which pair survives depends on HashMap iteration order.
                            for(String key1:canellationIssue.keySet()){
                                issueKey=key1;
                                issueComment=canellationIssue.get(key1);
                            }
                            // Stays 0 when the issue key is not found in reasonsData; a found
                            // value is parsed with Integer.parseInt, so it must be an integer
                            // string.
                            int issueValue = 0;
                            for(String key1: MyOrderCancelReturnExchangeFragment.reasonsData.keySet()) {
                                if(issueKey.equals(key1)) {
                                    issueValue=Integer.parseInt(MyOrderCancelReturnExchangeFragment.reasonsData.get(key1));
                                    break;
                                }
                            }

                            JSONObject cancelOrderData=null;
                            try {
                                String orderNumber = jsonObj.optString("number");
                                // A missing "vendor_orders" or nested array throws JSONException,
                                // which the handler below catches, so neither the request nor the
                                // analytics event is sent.
                                JSONArray vendorOrder=jsonObj.getJSONArray("vendor_orders");
                                JSONArray cancelProductVendorLineItems=new JSONArray();
                                // Example: vendor order "V1" has a package with line items "11"
                                // and "12", and cancelledProduct is {"11":"1","12":"0"};
                                // line_items becomes [11] and vendorOrderId becomes "V1".
                                for (int i = 0; i < vendorOrder.length(); i++) {
                                    JSONObject vendorOrderDetails=vendorOrder.getJSONObject(i);
                                    vendorOrderDetails.optString("seller_id");
                                    JSONArray vendorPackages=vendorOrderDetails.getJSONArray("vendor_packages");
                                    for (int k = 0; k < vendorPackages.length (); k++){
                                        JSONObject vendorPackageDetails=vendorPackages.getJSONObject(k);
                                        JSONArray vendorOrderLineItems=vendorPackageDetails.getJSONArray("vendor_order_line_items");
                                        LinearLayout productInfoDetailsView=(LinearLayout)aq.id(R.id.product_order_info_details).getView();
                                        for (int l = 0; l < vendorOrderLineItems.length (); l++){
                                            JSONObject vendorOrderLineItemsDetails=vendorOrderLineItems.getJSONObject(l);
                                            String vendorLineItemId=vendorOrderLineItemsDetails.optString("id");
                                            for(String key:cancelledProduct.keySet()){
                                                Log.d("CancelKay",key);
                                                Log.d("CancelPacket",vendorLineItemId);
                                                // Ids are compared as strings and then parsed to
                                                // int, so each matched line item id must be numeric.
                                                if(key.equals(vendorLineItemId)&&cancelledProduct.get(key).equals("1")){
                                                    cancelProductVendorLineItems.put(Integer.parseInt(vendorLineItemId));
                                                    vendorOrderId=vendorOrderDetails.optString("id");
                                                }
                                            }
                                        }
                                    }
                                }
                                // Request body: order number, refund method, numeric reason,
                                // vendor order, the issue comment, the selected line item ids and
                                // the bank details object.
                                cancelOrderData = new JSONObject();
                                cancelOrderData.put("order_no",orderNumber);
                                cancelOrderData.put("refund_through",paymentMode);
                                cancelOrderData.put("reason",issueValue);
                                cancelOrderData.put("vendor_order_id",vendorOrderId);
                                cancelOrderData.put("state_description",issueComment);
                                cancelOrderData.put("line_items",cancelProductVendorLineItems);
                                cancelOrderData.put("bank_details",returnOrderData);
                                Properties headers = new Properties();
                                // Marks the body as JSON, since the payload is sent as the string
                                // form of cancelOrderData.
                                headers.setProperty("Content-Type", "application/json");
                                // Posts the body to the return endpoint; the callback runs when
                                // the response arrives, after the analytics code below has already
                                // run.
                                HttpClientHelper.getInstance().request(1, "orders/return_order.json", headers, cancelOrderData.toString(), new CallbackWrapperStack.CallbackWrapper(){
                                    public void callback(String url, String json, AjaxStatus status, Properties extraProps){
                                        try {
                                            String orderStatusInfo="";
                                            JSONObject serviceResponse=new JSONObject(json);
                                            // Only a "status" of "success" counts as initiated;
                                            // any other value gives the failure message, and a
                                            // missing field goes to the catch below.
                                            if(serviceResponse.getString("status").equals("success")) {
                                                orderStatusInfo="Return successfully initiated";
                                            }
                                            else {
                                                orderStatusInfo="Return not able to initiate";
                                            }
                                            // Uses the clicked button's context because the
                                            // callback can run long after onClick has returned.
                                            Context context = v.getContext();
                                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                                            View newDialogCollectionView = inflater.inflate(R.layout.cancel_condition, null);
                                            AQuery cancelAq = new AQuery(newDialogCollectionView);
                                            cancelAq.id(R.id.cancel_condition_text_view).text(orderStatusInfo);
                                            alertDialogBuilder.setView(newDialogCollectionView);

                                            alertDialogBuilder
                                                    .setTitle("Order return status")
                                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.cancel();
                                                        }
                                                    });
                                            alertDialogBuilder.create();
                                            alertDialogBuilder.show();
                                            // After showing the status dialog, the screen is
                                            // replaced with the order list, whatever the server's
                                            // status was.
                                            MyOrdersFragment myOrdersFragment = new MyOrdersFragment();
                                            DisplayUtils.showFragment(getActivity(), myOrdersFragment, "myOrder");
                                        } catch (Exception e) {
                                            // Parse failures show the network-error toast but
                                            // leave processingClick set.
                                            Toast.makeText(v.getContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    @Override
                                    public void onError(String url, String jsonStr, AjaxStatus status) {
                                        // Clearing the flag lets the user submit the same form
                                        // again after a failed request.
                                        processingClick = false;
                                        Toast.makeText(v.getContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
                                    }
                                });

                                // Recorded as soon as the request is queued, without waiting for
                                // the server; line_items holds the array's string form, e.g.
                                // "[11]".
                                Map<String, String> values = new HashMap<String, String>();
                                values.put("order_no", orderNumber);
                                // refund_through is added to the analytics values unless the
                                // transfer mode is "Exchange".
                                if (!transferMode.equals("Exchange")) {
                                    values.put("refund_through", paymentMode);
                                }
                                values.put("state_description", issueComment);
                                values.put("line_items", ""+cancelProductVendorLineItems);
                                values.put("vendor_order_id", vendorOrderId);
                                CommonAnalyticsUtil.getInstance().trackEvent("My Order Return", values);

                            } catch (JSONException je) {
                                je.printStackTrace();
                            }
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
            }
        };

        Button cancelBankDetails = null;
        // The listener is attached to return_exchange_bank_submit, which is looked up only when
        // the payment mode is "2".
        if(paymentMode.equals("2")){
            cancelBankDetails = (Button)aq.id(R.id.return_exchange_bank_submit).getView();
        }
        cancelBankDetails.setOnClickListener(returnExchangeListener);
    }

}
