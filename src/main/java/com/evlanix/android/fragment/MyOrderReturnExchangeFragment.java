/*
 * Shows the refund choices for one seller's part of an order and submits a return request for the
 * line items the user ticked. setOrderReturnExchnageConfirmationData runs once the view exists: it
 * finds the vendor order matching selectedSellerId, puts up to two of its refund options on the
 * radio buttons, and gathers the selected line item ids. The submit listener maps the checked
 * button's label back to a refund code. Code "2" hands everything to
 * MyOrderCancelBankDetailFragment; any other code posts the return and logs an analytics event.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MyOrderReturnExchangeFragment extends VoonikFragment {
    private LayoutInflater inflater;
    /**
     * Static, so every instance shares it; it ends up holding the id of the vendor order that owns
     * the last matched selected line item.
     */
    static String vendorOrderId;
    /**
     * Guard shared by the submit listener and its network callbacks; see the comment above where
     * it is reset.
     */
    private boolean processingClick;
    /**
     * Refund code sent as refund_through; stays "0" if no checked button's label matches a refund
     * option key.
     */
    private String paymentMode = "0";
    private JSONObject jsonObj;
    /**
     * Keys are vendor line item ids; a value of "1" marks the item as chosen for return or
     * exchange.
     */
    private HashMap<String, String> returnExchangeProduct;
    /**
     * Keys are issue names and values are the user's comments; only the last entry iterated is
     * used at submit.
     */
    private HashMap<String, String> returnExchangeIssue;
    private String transferMode;
    private String selectedSellerId = null;

    public MyOrderReturnExchangeFragment() {
    }

    /**
     * All state arrives here; jsonObj is checked for null in onViewCreated, but selectedSellerId,
     * returnExchangeProduct and returnExchangeIssue are used without checks.
     */
    public MyOrderReturnExchangeFragment(JSONObject jsonObj, HashMap returnExchangeProduct, HashMap returnExchangeIssue, String transferMode, String selectedSellerId) {
        this.jsonObj = jsonObj;
        this.returnExchangeProduct = returnExchangeProduct;
        this.returnExchangeIssue = returnExchangeIssue;
        this.transferMode = transferMode;
        this.selectedSellerId = selectedSellerId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myOrderReturnExchangeFragment = inflater.inflate(R.layout.fragment_myorder_payment_mode, container, false);
        this.inflater = inflater;
        return myOrderReturnExchangeFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no order data there is nothing to show, so the fragment backs out.
        if (jsonObj != null)
            setOrderReturnExchnageConfirmationData();
        else {
            getActivity().onBackPressed();
        }
    }

    /**
     * getView() must be non-null, so this is only called after onCreateView has returned a view.
     */
    public void setOrderReturnExchnageConfirmationData() {
        View view = getView();
        try {
            AQuery aq = new AQuery(view);
            String orderNumber = jsonObj.optString("number");
            JSONArray vendorOrder = jsonObj.getJSONArray("vendor_orders");
            // Counts matched line items; it is incremented only and never read again.
            int returnExchange = 0;
            // Maps each refund option label shown on a button to the refund code sent to the
            // server.
            HashMap<String, String> refundOptionMode = new HashMap<String, String>();
            JSONArray returnExchangeProductVendorLineItems = new JSONArray();
            // Stays null until a matching vendor order has refund options, and that null decides
            // whether the submit button is wired below.
            Iterator<?> keys = null;
            RadioGroup radioGroupButton = (RadioGroup) aq.id(R.id.payment_mode).getView();

            for (int i = 0; i < vendorOrder.length(); i++) {
                JSONObject vendorOrderDetails = vendorOrder.getJSONObject(i);
                // Only the vendor order of the chosen seller is read; the others are skipped.
                if (selectedSellerId.equals(vendorOrderDetails.optString("seller_id"))) {
                    // The optional return_refund_options object holds label-to-code pairs; a
                    // missing object leaves the buttons hidden and keys null.
                    JSONObject refundOption = vendorOrderDetails.optJSONObject("get_refund_data").optJSONObject("return_refund_options");
                    if (refundOption != null) {
                        keys = refundOption.keys();
                        int y = 0;
                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            refundOptionMode.put(key, refundOption.getString(key));
                            // Only the first two options get a radio button (children 0 and 1).
                            // With three options, all three go into refundOptionMode but the third
                            // has no button, so it can never be picked.
                            if (y <= 1) {
                                ((RadioButton) radioGroupButton.getChildAt(y)).setText(key);
                                radioGroupButton.getChildAt(y).setVisibility(View.VISIBLE);
                            }
                            y++;
                        }
                    }
                    JSONArray vendorPackages = vendorOrderDetails.getJSONArray("vendor_packages");
                    for (int k = 0; k < vendorPackages.length(); k++) {
                        JSONObject vendorPackageDetails = vendorPackages.getJSONObject(k);
                        JSONArray vendorOrderLineItems = vendorPackageDetails.getJSONArray("vendor_order_line_items");
                        for (int l = 0; l < vendorOrderLineItems.length(); l++) {
                            JSONObject vendorOrderLineItemsDetails = vendorOrderLineItems.getJSONObject(l);
                            String vendorLineItemId = vendorOrderLineItemsDetails.optString("id");
                            // Every selection key is compared with each line item id in every
                            // package of this vendor order.
                            for (String key : returnExchangeProduct.keySet()) {
                                Log.d("CancelKay", key);
                                Log.d("CancelPacket", vendorLineItemId);
                                // A key present with any value other than "1" counts as not
                                // selected.
                                if (key.equals(vendorLineItemId) && returnExchangeProduct.get(key).equals("1")) {
                                    vendorOrderId = vendorOrderDetails.optString("id");
                                    // The id is sent as a number, so line item ids must parse as
                                    // integers.
                                    returnExchangeProductVendorLineItems.put(Integer.parseInt(vendorLineItemId));
                                    returnExchange++;
                                }
                            }
                        }
                    }
                }
                // Placed inside the vendor loop, so once keys is set this block runs for that
                // vendor order and each later one, rebuilding the listener each time.
                if (keys != null) {
                    // Refund options replace the bank details panel on this screen.
                    aq.id(R.id.myorder_bank_details).gone();
                    aq.id(R.id.payment_return_mode).visible();
                    // The first valid click sets this to true, and this listener clears it only
                    // when the return request fails. Submit therefore works once per build of the
                    // listener after a request goes through, which blocks duplicate return requests.
                    processingClick = false;
                    View.OnClickListener returnExchangeListener = new View.OnClickListener() {
                        // The one check is that some refund button is checked;
                        // getCheckedRadioButtonId returns -1 when none is.
                        private boolean isValid() {
                            boolean valid = true;

                            if (radioGroupButton.getCheckedRadioButtonId() == -1) {
                                Toast.makeText(getActivity().getApplicationContext(), "Please select the payment mode ", Toast.LENGTH_LONG).show();
                                valid = false;
                            }

                            return valid;
                        }

                        @Override
                        public void onClick(View v) {
                            if (processingClick)
                                return;
                            if (isValid()) {
                                // Set before any branch, so the bank-details branch also leaves
                                // the guard set.
                                processingClick = true;
                                RadioButton voonikCredit = (RadioButton) aq.id(R.id.voonik_credits).getView();
                                RadioButton paymentRollback = (RadioButton) aq.id(R.id.payment_rollback_or_bank_details).getView();

                                // Each button's visible label is looked up in refundOptionMode to
                                // get the code. For example, a button labelled with the key mapped
                                // to "1" sets paymentMode to "1".
                                if (voonikCredit.isChecked()) {
                                    for (String key : refundOptionMode.keySet()) {
                                        if (key.equals(voonikCredit.getText())) {
                                            paymentMode = refundOptionMode.get(key);
                                        }
                                    }
                                } else if (paymentRollback.isChecked()) {
                                    for (String key : refundOptionMode.keySet()) {
                                        if (key.equals(paymentRollback.getText())) {
                                            paymentMode = refundOptionMode.get(key);
                                        }
                                    }
                                }

                                // Code "2" needs bank account details, so the request is built in
                                // the bank details fragment instead of here.
                                if (paymentMode.equals("2")) {
                                    MyOrderCancelBankDetailFragment myOrderCancelBankDetailFragment = new MyOrderCancelBankDetailFragment(jsonObj, returnExchangeProduct, returnExchangeIssue, paymentMode, transferMode);
                                    DisplayUtils.showFragment(getActivity(), myOrderCancelBankDetailFragment, "myOrderCancelBankDetail");
                                } else {
                                    try {
                                        String issue = null;
                                        String issueComment = null;
                                        // After the loop, issue and issueComment hold whichever
                                        // entry the HashMap yields last; with one entry, that
                                        // entry.
                                        for (String key : returnExchangeIssue.keySet()) {
                                            issue = key;
                                            issueComment = returnExchangeIssue.get(key);
                                        }
                                        int issueNo = 0;
                                        // Turns the issue name into its numeric reason code from
                                        // the shared table of the cancel/return fragment; issueNo
                                        // stays 0 when no name matches.
                                        for (String key : MyOrderCancelReturnExchangeFragment.reasonsData.keySet()) {
                                            if (issue.equals(key)) {
                                                issueNo = Integer.parseInt(MyOrderCancelReturnExchangeFragment.reasonsData.get(key));
                                                break;
                                            }
                                        }


                                        // The request body always includes refund_through, even
                                        // for an exchange, unlike the analytics values below.
                                        JSONObject cancelOrderData = new JSONObject();
                                        cancelOrderData.put("order_no", orderNumber);
                                        cancelOrderData.put("refund_through", paymentMode);
                                        cancelOrderData.put("reason", issueNo);
                                        cancelOrderData.put("vendor_order_id", vendorOrderId);
                                        cancelOrderData.put("state_description", issueComment);
                                        cancelOrderData.put("line_items", returnExchangeProductVendorLineItems);

                                        Log.d("Final data", "" + cancelOrderData);
                                        final Properties headers = new Properties();
                                        headers.setProperty("Content-Type", "application/json");
                                        // The callback runs later, so v, inflater and
                                        // getActivity() are read when the response arrives, not
                                        // when the button was clicked.
                                        HttpClientHelper.getInstance().request(1, "orders/return_order.json", headers, cancelOrderData.toString(), new CallbackWrapperStack.CallbackWrapper() {
                                            @Override
                                            public void callback(String url, String json, AjaxStatus status, Properties extraProps) {
                                                try {
                                                    JSONObject statusData = JSONObjectInstrumentation.init(json);
                                                    Log.d("StatusData", statusData.getString("status"));

                                                    String statusValue;
                                                    // The status string must be exactly "success"; any
                                                    // other value reaches the failure message but still
                                                    // shows the dialog.
                                                    if (statusData.getString("status").equals("success")) {
                                                        statusValue = "Return successfully initiated";
                                                    } else {
                                                        statusValue = "Return not able to initiate";
                                                    }
                                                    Context context = v.getContext();
                                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                                                    View newDialogCollectionView = inflater.inflate(R.layout.cancel_condition, null);
                                                    AQuery cancelAq = new AQuery(newDialogCollectionView);
                                                    cancelAq.id(R.id.cancel_condition_text_view).text(statusValue);
                                                    alertDialogBuilder.setView(newDialogCollectionView);
                                                    alertDialogBuilder.setTitle("Order return status");
                                                    alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.cancel();
                                                        }
                                                    }).create();

                                                    // The result dialog is shown and then the screen
                                                    // switches to the orders list. Either outcome leaves
                                                    // processingClick set, so this listener blocks
                                                    // another submit.
                                                    alertDialogBuilder.show();
                                                    MyOrdersFragment myOrdersFragment = new MyOrdersFragment();
                                                    DisplayUtils.showFragment(getActivity(), myOrdersFragment, "myOrder");
                                                } catch (Exception e) {
                                                    // A response that cannot be parsed, or lacks
                                                    // "status", lets the user try again.
                                                    processingClick = false;
                                                    Toast.makeText(v.getContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
                                                }
                                            }

                                            @Override
                                            public void onError(String url, String message, AjaxStatus status) {
                                                processingClick = false;
                                                Toast.makeText(v.getContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
                                            }
                                        });

                                        Map<String, String> values = new HashMap<String, String>();
                                        values.put("order_no", orderNumber);
                                        // Exchanges carry no refund method, so refund_through is
                                        // left out of the event.
                                        if (!transferMode.equals("Exchange")) {
                                            values.put("refund_through", paymentMode);
                                        }
                                        values.put("state_description", issueComment);
                                        // The JSON array's string form, such as [101,102], is
                                        // stored as one value.
                                        values.put("line_items", "" + String.valueOf(returnExchangeProductVendorLineItems));
                                        values.put("vendor_order_id", vendorOrderId);
                                        CommonAnalyticsUtil.getInstance().trackEvent("My Order Return", values);

                                    } catch (JSONException je) {
                                        je.printStackTrace();
                                    }
                                }
                            }
                        }
                    };

                    // Wired only after refund options are known, so without options the submit
                    // button has no listener from this method.
                    Button returnExchangeSubmit = (Button) aq.id(R.id.return_exchange_payment_mode_submit).getView();
                    returnExchangeSubmit.setOnClickListener(returnExchangeListener);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
