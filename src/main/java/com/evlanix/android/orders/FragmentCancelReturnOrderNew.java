/*
 * Works on one vendor order of an order chosen by setArgs, which must run before the view is
 * built. onViewCreated lays out the title, refund options for cancels and returns and a size
 * picker for exchanges, and hands taps to listener classes that write shared package fields:
 * REASON, refund_through, jsonBankDetails and variantId. Submitting checks those fields, then
 * either sends the request directly or first opens a RAN dialog whose entry validateRAN checks
 * with the server before calling submitRequest. On success the callback is told and the screen
 * backs out.
 */
package com.evlanix.android.orders;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.transition.Fade;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evlanix.android.R;
import com.evlanix.android.fragment.VoonikFragment;

import especial.core.okhttp.HttpCon;
import especial.core.util.URLs;
import okhttp3.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cancel (FLAG 1), return (FLAG 2) or exchange (FLAG 3) of one item of an order: a reason, a
 * refund route (bank details when the route needs them), an exchange size, and for returns that
 * ask for it a verified return authorisation number (RAN).
 */
public class FragmentCancelReturnOrderNew extends VoonikFragment {

    private Order order;
    /**
     * Indexes into the order list and into that order's vendor orders; getVendorOrder resolves
     * them on every call.
     */
    private int position_order;
    private int position_item;
    int FLAG;
    /**
     * When true, returns and exchanges need a verified RAN before submitRequest runs.
     */
    boolean verify_return_availability;
    private OrderCancelRefundCallback callback;
    /**
     * The refund option group; option listeners clear it and check their own button so one option
     * stays selected.
     */
    RadioGroup rbg;
    JSONObject jsonBankDetails;
    /**
     * Id of the chosen refund option, sent only with cancels and returns; it stays 0 when no
     * option is default and none is tapped.
     */
    int refund_through;
    /**
     * Id of the chosen reason; 0 is the "none chosen" value the submit check rejects.
     */
    int REASON = 0;
    List<Order.AllMyOrders.VendorOrders.VendorPackages.OrderLineItem.ProgressState.Variant> variants;
    /**
     * Id of the chosen exchange size, null until picked in variantDialog.
     */
    private String variantId;
    /**
     * Kept so validateRAN can dismiss the dialog once the server accepts the number.
     */
    FragmentEnterRAN fragmentEnterRAN;

    /**
     * position_order indexes the order list, position_item the order's vendor orders.
     */
    public void setArgs(Order order, int position_order, int position_item, int FLAG, boolean verify_return_availability) {
        // onViewCreated reads the order through getVendorOrder, so these must be set before the
        // view is created.
        this.order = order;
        this.position_order = position_order;
        this.position_item = position_item;
        this.FLAG = FLAG;
        this.verify_return_availability = verify_return_availability;
    }

    public void setCallback(OrderCancelRefundCallback callback) {
        this.callback = callback;
    }

    private Order.AllMyOrders.VendorOrders getVendorOrder() {
        // Throws IndexOutOfBoundsException when either position is outside its list.
        return order.getAllMyOrderslist().get(position_order).getVendorOrdersList().get(position_item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cancel_return_order, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Order.AllMyOrders.VendorOrders vendorOrder = getVendorOrder();
        // The line item feeds the product line below: only the first product's name is used, so
        // name "Shirt" with size "M" shows as "Shirt (M)".
        Order.AllMyOrders.VendorOrders.VendorPackages.OrderLineItem lineItem = vendorOrder.getCurrentLineItem();
        ((TextView) view.findViewById(R.id.cancel_return_title)).setText(FLAG == 1 ? "Cancel item" : FLAG == 2 ? "Return item" : "Exchange item");
        ((TextView) view.findViewById(R.id.cancel_return_product)).setText(lineItem.getProductDataList().get(0).getName() + " (" + lineItem.getSize_str() + ")");
        rbg = (RadioGroup) view.findViewById(R.id.cancel_return_refund_options);
        // Exchanges get no refund list, so the group is hidden and refund_through goes unused.
        List<Order.AllMyOrders.RefundOptions> options = FLAG == 1 ? vendorOrder.getCancel_refund_options_list()
                : FLAG == 2 ? vendorOrder.getReturn_refund_options_list() : null;
        if (options != null) {
            for (Order.AllMyOrders.RefundOptions option : options) {
                RadioButton button = new RadioButton(getActivity());
                button.setText(option.getName());
                rbg.addView(button);
                // Only FLAG 1 or 2 reach here, so cancels get the cancel listener and returns the
                // return listener.
                button.setOnClickListener(FLAG == 1 ? new CancelRefundOptionClickListener(this, button, option)
                        : new ReturnRefundOptionClickListener(this, button, option));
                // A default option is checked and its id preset without going through the
                // listener, so submitting untouched sends it and a default with id 2 opens no bank
                // dialog.
                if (option.isDefault()) {
                    button.setChecked(true);
                    refund_through = option.getId();
                }
            }
        } else {
            rbg.setVisibility(View.GONE);
        }
        if (FLAG == 3) {
            // The list may be null or empty; VariantClickListener and the submit check show an
            // out-of-stock toast for that case.
            variants = lineItem.getProgressState().getVariantses();
            View variantView = view.findViewById(R.id.cancel_return_variant);
            variantView.setVisibility(View.VISIBLE);
            variantView.setOnClickListener(new VariantClickListener(this));
        }
        // The edit link and the saved details panel both open the editor prefilled with the
        // current details.
        view.findViewById(R.id.cancel_return_bank_edit).setOnClickListener(new BankEditClickListener(this));
        view.findViewById(R.id.cancel_return_bank_details).setOnClickListener(new BankDetailsClickListener(this));
        view.findViewById(R.id.cancel_return_reason).setOnClickListener(new ReasonClickListener(this));
        view.findViewById(R.id.cancel_return_submit).setOnClickListener(new SubmitClickListener(this));
    }

    void openBankDetailsEdit() {
        // Prefilled with the current details, which are null when none were entered yet.
        final FragmentBankDetails details = FragmentBankDetails.getInstance(jsonBankDetails);
        details.show(getActivity().getSupportFragmentManager(), "_bankdetails_");
        details.setCallback(new FragmentBankDetails.BankDetailsCallback() {
            public void bankdetails(JSONObject jsonbankdetails) {
                jsonBankDetails = jsonbankdetails;
                showUpdateBankDetails();
                details.dismiss();
            }
        });
    }

    /**
     * Needs non-null jsonBankDetails and a live view. optString gives "" for missing keys, so
     * absent fields show empty: holder name, then "bank, branch", then the "A/c" number and the
     * "IFSC" code on separate lines.
     */
    void showUpdateBankDetails() {
        ((TextView) getView().findViewById(R.id.cancel_return_bank_details)).setText(
                jsonBankDetails.optString("bank_holder_name") + "\n" + jsonBankDetails.optString("bank_name") + ", "
                        + jsonBankDetails.optString("bank_branch") + "\nA/c " + jsonBankDetails.optString("bank_account_no")
                        + "\nIFSC " + jsonBankDetails.optString("bank_ifsc"));
        getView().findViewById(R.id.rlBankDetails).setVisibility(View.VISIBLE);
    }

    /**
     * Exchanges offer the exchange reasons when the server sent them, else the return reasons.
     */
    void reasonDialog() {
        // ids and codes are parallel lists, so the dialog index picks both the shown code and the
        // id sent.
        final List<Integer> ids = new ArrayList<>();
        final List<String> codes = new ArrayList<>();
        // The cancel and return reason lists must be non-null; only the exchange list is checked
        // for null.
        if (FLAG == 1) {
            for (Order.CancelReasons reason : order.getCancelReasonslist()) {
                ids.add(reason.getId());
                codes.add(reason.getCode());
            }
        } else if (FLAG == 3 && order.getExchangeReasonslist() != null) {
            for (Order.ExchangeReasons reason : order.getExchangeReasonslist()) {
                ids.add(reason.getId());
                codes.add(reason.getCode());
            }
        } else {
            // Reached by returns and by exchanges that have no exchange reasons.
            for (Order.ReturnReasons reason : order.getReturnReasonslist()) {
                ids.add(reason.getId());
                codes.add(reason.getCode());
            }
        }
        new AlertDialog.Builder(getActivity()).setTitle("Choose a reason")
                .setItems(codes.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        REASON = ids.get(which);
                        ((TextView) getView().findViewById(R.id.cancel_return_reason)).setText(codes.get(which));
                    }
                }).show();
    }

    void variantDialog() {
        // Callers reach this only with a non-empty list, as VariantClickListener checks first.
        final String[] names = new String[variants.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = variants.get(i).getName();
        }
        new AlertDialog.Builder(getActivity()).setTitle("Choose a size")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The id is what submitRequest sends; the name is only shown.
                        variantId = variants.get(which).getId();
                        ((TextView) getView().findViewById(R.id.cancel_return_variant)).setText(names[which]);
                    }
                }).show();
    }

    /**
     * The RAN is checked by the server before the return or exchange is sent.
     */
    void validateRAN(String ran) {
        // A failed put is only logged and the request still goes out with the keys that were set.
        JSONObject data = new JSONObject();
        try {
            data.put("voonik_order_number", getVendorOrder().getVoonik_order_number());
            data.put("return_authorization", ran);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpCon.getInstance().post(Uri.parse(URLs.HOST + "orders/verify_return.json"), data, new HttpCon.HttpConCallback<String>() {
            @Override
            public void success(int statusCode, String response, Request request) {
                // A response after the fragment has lost its view is ignored, since the toasts and
                // the dialog need it.
                if (getView() == null) return;
                try {
                    JSONObject verifyStatus = new JSONObject(response);
                    if (verifyStatus.optBoolean("success")) {
                        // SubmitClickListener sets fragmentEnterRAN before its callback can call
                        // validateRAN, so it is present here.
                        fragmentEnterRAN.dismiss();
                        submitRequest();
                    } else {
                        // The server's message is shown with a leading "*"; this code leaves the
                        // dialog open for another try.
                        Toast.makeText(getContext(), "*" + verifyStatus.optString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Unparsable response text gets the same network error toast as a failed call.
                    failed();
                }
            }

            @Override
            public void error(int statusCode) {
                failed();
            }

            @Override
            public void failed() {
                if (getView() != null) {
                    Toast.makeText(getContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
                }
            }
        }, String.class);
    }

    /**
     * Sends the cancel, return or exchange of the current line item. On success the callback is
     * told and the screen closes.
     */
    void submitRequest() {
        Order.AllMyOrders.VendorOrders vendorOrder = getVendorOrder();
        Order.AllMyOrders.VendorOrders.VendorPackages.OrderLineItem lineItem = vendorOrder.getCurrentLineItem();
        String orderNumber = order.getAllMyOrderslist().get(position_order).getNumber();
        // An empty comment is allowed and sent as an empty state_description.
        String comment = ((EditText) getView().findViewById(R.id.cancel_return_comment)).getText().toString();
        // Word used in both result toasts, e.g. "Return successfully initiated".
        final String done = FLAG == 1 ? "Cancellation" : FLAG == 2 ? "Return" : "Exchange";
        String path;
        JSONObject data = new JSONObject();
        try {
            data.put("vendor_order_id", vendorOrder.getId());
            data.put("reason", REASON);
            data.put("state_description", comment);
            // Exchanges send maps keyed by the line item id as text: id 57 with quantity 1 and
            // variantId "12" gives line_items {"57":"1"} and variants {"57":"12"}.
            if (FLAG == 3) {
                path = "orders/exchange_order.json";
                data.put("line_items", new JSONObject().put("" + lineItem.getId(), "" + lineItem.getQuantity()));
                data.put("variants", new JSONObject().put("" + lineItem.getId(), variantId));
            } else {
                // A cancel puts the order number in the path, e.g.
                // "orders/N100/cancel_order.json", while returns use a fixed path; both carry
                // order_no and send line_items as an array, e.g. [57].
                path = FLAG == 1 ? "orders/" + orderNumber + "/cancel_order.json" : "orders/return_order.json";
                data.put("order_no", orderNumber);
                data.put("refund_through", refund_through);
                data.put("line_items", new JSONArray().put(lineItem.getId()));
                // Bank details go with any cancel or return once entered, whichever refund option
                // is now selected.
                if (jsonBankDetails != null) {
                    data.put("bank_details", jsonBankDetails);
                }
            }
        } catch (JSONException e) {
            // A payload that fails to build sends nothing and shows no message.
            e.printStackTrace();
            return;
        }
        HttpCon.getInstance().post(Uri.parse(URLs.HOST + path), data, new HttpCon.HttpConCallback<String>() {
            @Override
            public void success(int statusCode, String response, Request request) {
                if (getView() == null) return;
                try {
                    // getString throws when "status" is missing, which ends in the network error
                    // toast through failed().
                    if (new JSONObject(response).getString("status").equals("success")) {
                        Toast.makeText(getContext(), done + " successfully initiated", Toast.LENGTH_LONG).show();
                        if (callback != null) {
                            callback.canceled();
                        }
                        getActivity().onBackPressed();
                    } else {
                        Toast.makeText(getContext(), done + " could not be initiated", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    failed();
                }
            }

            @Override
            public void error(int statusCode) {
                failed();
            }

            @Override
            public void failed() {
                if (getView() != null) {
                    Toast.makeText(getContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
                }
            }
        }, String.class);
    }

/**
 * Keeps one cancel refund option selected and records its id; option id 2 needs bank details and
 * asks for them when none are stored.
 */
class CancelRefundOptionClickListener implements View.OnClickListener {

    final FragmentCancelReturnOrderNew fragment;
    final RadioButton button;
    final Order.AllMyOrders.RefundOptions option;

    CancelRefundOptionClickListener(FragmentCancelReturnOrderNew fragmentcancelreturnordernew, RadioButton radiobutton, Order.AllMyOrders.RefundOptions refundoptions) {
        fragment = fragmentcancelreturnordernew;
        button = radiobutton;
        option = refundoptions;
    }

    public void onClick(View view) {
        fragment.rbg.clearCheck();
        button.setChecked(true);
        // Hides the saved bank details panel. It is shown again below only for option
        // 2 when details already exist.
        fragment.getView().findViewById(R.id.rlBankDetails).setVisibility(View.GONE);
        if (option.getId() == 2)
            if (fragment.jsonBankDetails == null)
            {
                final FragmentBankDetails instance = FragmentBankDetails.getInstance(fragment.jsonBankDetails);
                FragmentManager supportFragmentManager = ((AppCompatActivity) fragment.getActivity()).getSupportFragmentManager();
                // Retained across configuration changes and shown only when no dialog under
                // "_bankdetails_" exists yet, so repeated taps open one.
                instance.setRetainInstance(true);
                try
                {
                    if (supportFragmentManager.findFragmentByTag("_bankdetails_") == null)
                    {
                        instance.show(supportFragmentManager, "_bankdetails_");
                    }
                } catch(Exception e)
                {
                  // Errors from show are only logged; the option is still recorded below.
                  e.printStackTrace();
                }
                instance.setCallback(new FragmentBankDetails.BankDetailsCallback() {

                    public void bankdetails(JSONObject jsonbankdetails)
                    {
                        // Stores and closes only; the saved panel is not redrawn here, so it stays
                        // hidden until showUpdateBankDetails runs.
                        fragment.jsonBankDetails = jsonbankdetails;
                        instance.dismiss();
                    }
                });
            } else
            {
                fragment.getView().findViewById(R.id.rlBankDetails).setVisibility(View.VISIBLE);
            }
        // Recorded right away, before any bank details arrive.
        fragment.refund_through = option.getId();
    }
}

/**
 * Return version of the listener above, except that the dialog starts empty and its callback also
 * redraws the saved panel.
 */
class ReturnRefundOptionClickListener implements View.OnClickListener {

    final FragmentCancelReturnOrderNew fragment;
    final RadioButton button;
    final Order.AllMyOrders.RefundOptions option;

    ReturnRefundOptionClickListener(FragmentCancelReturnOrderNew fragmentcancelreturnordernew, RadioButton radiobutton, Order.AllMyOrders.RefundOptions refundoptions) {
        fragment = fragmentcancelreturnordernew;
        button = radiobutton;
        option = refundoptions;
    }

    public void onClick(View view) {
        fragment.rbg.clearCheck();
        button.setChecked(true);
        fragment.getView().findViewById(R.id.rlBankDetails).setVisibility(View.GONE);
        // Option id 2 needs bank details. Without stored details the dialog is opened. Otherwise
        // the saved panel is shown.
        if (option.getId() == 2)
            if (fragment.jsonBankDetails == null)
            {
                final FragmentBankDetails details = new FragmentBankDetails();
                FragmentManager supportFragmentManager = ((AppCompatActivity) fragment.getActivity()).getSupportFragmentManager();
                details.setRetainInstance(true);
                try
                {
                    if (supportFragmentManager.findFragmentByTag("_bankdetails_") == null)
                    {
                        details.show(supportFragmentManager, "_bankdetails_");
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                details.setCallback(new FragmentBankDetails.BankDetailsCallback() {

                    public void bankdetails(JSONObject jsonbankdetails)
                    {
                        fragment.jsonBankDetails = jsonbankdetails;
                        fragment.showUpdateBankDetails();
                        details.dismiss();
                    }
                });
            } else
            {
                fragment.getView().findViewById(R.id.rlBankDetails).setVisibility(View.VISIBLE);
            }
        fragment.refund_through = option.getId();
    }
}

class BankEditClickListener implements View.OnClickListener {

    final FragmentCancelReturnOrderNew fragment;

    BankEditClickListener(FragmentCancelReturnOrderNew fragmentcancelreturnordernew) {
        fragment = fragmentcancelreturnordernew;
    }

    public void onClick(View view) {
        fragment.openBankDetailsEdit();
    }
}

class BankDetailsClickListener implements View.OnClickListener {

    final FragmentCancelReturnOrderNew fragment;

    BankDetailsClickListener(FragmentCancelReturnOrderNew fragmentcancelreturnordernew) {
        fragment = fragmentcancelreturnordernew;
    }

    public void onClick(View view) {
        fragment.openBankDetailsEdit();
    }
}

class ReasonClickListener implements View.OnClickListener {

    final FragmentCancelReturnOrderNew fragment;

    ReasonClickListener(FragmentCancelReturnOrderNew fragmentcancelreturnordernew) {
        fragment = fragmentcancelreturnordernew;
    }

    public void onClick(View view) {
        fragment.reasonDialog();
    }
}

class VariantClickListener implements View.OnClickListener {

    final FragmentCancelReturnOrderNew fragment;

    VariantClickListener(FragmentCancelReturnOrderNew fragmentcancelreturnordernew) {
        fragment = fragmentcancelreturnordernew;
    }

    public void onClick(View view) {
        // A null or empty size list leaves nothing to exchange into, so the user is told to return
        // instead.
        if(fragment.variants != null && !fragment.variants.isEmpty()) {
            fragment.variantDialog();
        }else{
            Toast.makeText(fragment.getContext(), "Product selected for exchange is out of stock.Please initiate return", Toast.LENGTH_SHORT).show();
        }
    }
}

class SubmitClickListener implements View.OnClickListener {

    final FragmentCancelReturnOrderNew fragment;

    SubmitClickListener(FragmentCancelReturnOrderNew fragmentcancelreturnordernew) {
        fragment = fragmentcancelreturnordernew;
    }

    public void onClick(View view) {
        // Checks run in order: a reason, then a size for exchanges, then the RAN step when returns
        // or exchanges need verification, else a direct submit.
        if (fragment.REASON == 0) {
            Toast.makeText(fragment.getContext(), "Choose a reason", Toast.LENGTH_LONG).show();
        } else if (fragment.FLAG == 3 && fragment.variantId == null) {
            Toast.makeText(fragment.getContext(), "Choose a size", Toast.LENGTH_SHORT).show();
        } else if ((fragment.FLAG == 2 || fragment.FLAG == 3) && fragment.verify_return_availability) {
            if (fragment.FLAG == 3 && (fragment.variants == null || fragment.variants.isEmpty())) {
                Toast.makeText(fragment.getContext(), "Product selected for exchange is out of stock.Please initiate return", Toast.LENGTH_SHORT).show();
            } else {
                fragment.fragmentEnterRAN = new FragmentEnterRAN();
                FragmentManager supportFragmentManager = ((AppCompatActivity) fragment.getActivity()).getSupportFragmentManager();
                // Fade transitions need API 21.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    fragment.fragmentEnterRAN.setEnterTransition(new Fade(Fade.IN));
                    fragment.fragmentEnterRAN.setExitTransition(new Fade(Fade.OUT));
                }
                // Retained across configuration changes and shown under the tag "ran".
                fragment.fragmentEnterRAN.setRetainInstance(true);
                fragment.fragmentEnterRAN.show(supportFragmentManager, "ran");
                // The callback is set after show; the entered text goes to validateRAN and the
                // File argument is not used here.
                fragment.fragmentEnterRAN.setCallback(new FragmentEnterRAN.RANCallback() {
                    @Override
                    public void response(String s, File file) {
                        fragment.validateRAN(s);
                    }
                });
            }
        } else {
            fragment.submitRequest();
        }
    }
}
}
