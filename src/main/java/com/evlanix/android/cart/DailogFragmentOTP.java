/*
 * Shows a non-cancelable dialog that asks for a one-time password confirming a placed order, and
 * fills it in from a matching SMS when one is found. waitForSMS scans the inbox off the main
 * thread, then arms a 70-second timer whose task, built by initializeTimerTask, presses the cancel
 * button on the main thread. Submitting posts the OTP to the order's status endpoint. A successful
 * order updates the shared Checkout, notifies OtpConfirmCallback and dismisses the dialog, while a
 * rejection restores the input with an error. Outcomes are tracked through CommonAnalyticsUtil
 * with the order number in values.
 */
package com.evlanix.android.cart;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.R;
import com.evlanix.android.fragment.ProductDetailsFragment;
import com.evlanix.android.fragment.VoonikDialogFragment;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.StringUtils;

import especial.core.model.Checkout;
import especial.core.okhttp.HttpCon;

import java.util.Map;
import java.util.Properties;
import java.util.TimerTask;

import okhttp3.Request;

public class DailogFragmentOTP extends VoonikDialogFragment implements View.OnClickListener {
    LinearLayout confirmLayout;
    /**
     * Assigned by initializeTimerTask only after waitForSMS's inbox query ends; the cancel and
     * submit paths call cancel on it to stop the timeout.
     */
    TimerTask timerTask;
    /**
     * Holds either the digits pulled from an SMS or, after submit, the text typed into the field.
     */
    String oTPFromUser = "";
    String source = "";
    OtpConfirmCallback callback;
    private Map<String, String> values ;
    private String jsonStr = "";
    /**
     * Once a successful response sets this to true it is never cleared, so later responses also
     * take the confirmed path.
     */
    private boolean orderConfirmed = false;
    /**
     * Created with the fragment, so it posts to the looper of the thread that built it. The timer
     * task uses it to leave the Timer thread before touching views.
     */
    final android.os.Handler handler = new android.os.Handler();
    Checkout checkout = null;
    private boolean fromNewCart;

    /**
     * This form leaves checkout null, but onViewCreated reads its order number, so showing the
     * dialog needs the Checkout constructor.
     */
    public DailogFragmentOTP(){

    }

    public DailogFragmentOTP(Checkout checkout){
        super((ProductDetailsFragment) null,R.layout.checkout_confirm,null);
        this.checkout = checkout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Back presses and outside touches no longer dismiss the dialog. Within this class it
        // closes only through the cancel branch of onClick, which the timeout also reaches, or
        // after a confirmed order.
        setCancelable(false);
        values = new ArrayMap<>();
        // Every analytics event below sends this same map, keyed to the order number.
        values.put("buy_complete_cod_new", checkout.getOrder_data().getOrder_number());
        confirmLayout = (LinearLayout) view.findViewById(R.id.checkout_confirm);
        confirmLayout.setVisibility(View.VISIBLE);

        final TextView callToConfirmText = (TextView) confirmLayout.findViewById(R.id.order_confirmation_message);
        String txt_calltoconfirm_default = "Or give a missed call to 0000000000 to confirm the order";
        String txt_calltoconfirm = AppConfig.getInstance().get("call_to_confirm_text_in_otp", txt_calltoconfirm_default);

        // An empty config value hides the line instead of falling back to the built-in default.
        if (!StringUtils.isEmpty(txt_calltoconfirm)) {
            callToConfirmText.setText(txt_calltoconfirm);
        }
        else {
            callToConfirmText.setVisibility(View.GONE);
        }

        waitForSMS();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_otp_cancel_button:
                timerTask.cancel();
            CommonAnalyticsUtil.getInstance().trackEvent("Buy_Complete_COD_OTP_cancel", values);
            if(getFragmentManager() != null){
                dismiss();
            }
                break;
            case R.id.confirm_otp_submit:
                // The current field content is used, which is the SMS digits unless the user
                // changed them.
                oTPFromUser = ((EditText) confirmLayout.findViewById(R.id.usersOTP)).getText().toString();
                confirmLayout.findViewById(R.id.usersOTP).setVisibility(View.GONE);
                confirmLayout.findViewById(R.id.buttons).setVisibility(View.GONE);
                confirmLayout.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
                ((TextView) confirmLayout.findViewById(R.id.checkout_confirm_heading)).setText("Order " + checkout.getOrder_data().getOrder_number() + " being placed");
                // The timeout is stopped before the request so it cannot cancel the dialog while
                // the response is pending.
                timerTask.cancel();
                Properties headers = new Properties();
                headers.setProperty("Content-Type","application/json");
                // The OTP is URL-encoded into the query string, and the response is parsed into a
                // Checkout whose isOrder_success decides the outcome.
                HttpCon.getInstance().post(Uri.parse("orders/" + checkout.getOrder_data().getOrder_number() + "/update_otp_order_status.json?state=100&otp=" + Uri.encode(oTPFromUser)), null,
                        new HttpCon.HttpConCallback<Checkout>() {
                            @Override
                            public void success(int code, Checkout object, Request request) {
                                final View view = getView();
                                // The response may arrive after the dialog or its activity is
                                // gone; then nothing is updated, so checkout and the callback are
                                // left untouched as well.
                                if (view == null)
                                    return;
                                if (getActivity() == null || getActivity().isFinishing())
                                    return;
                                LinearLayout confirmLayout = (LinearLayout) view.findViewById(R.id.checkout_confirm);
                                if(object.isOrder_success()){
                                    orderConfirmed = true;
                                    checkout.setOrder_success(true);
                                    checkout.setOtp_confirmation_needed(false);
                                }
                                if(orderConfirmed){
                                    ((TextView) confirmLayout.findViewById(R.id.checkout_confirm_heading)).setText("Thank you for confirming.");
                                    confirmLayout.findViewById(R.id.checkout_confirm_heading1).setVisibility(View.VISIBLE);
                                    ((TextView) confirmLayout.findViewById(R.id.checkout_confirm_heading1)).setText("Order " + checkout.getOrder_data().getOrder_number() + " has been placed.");
                                    confirmLayout.findViewById(R.id.progressBar1).setVisibility(View.GONE);
                                    CommonAnalyticsUtil.getInstance().trackEvent("Buy_Complete", values);
                                    // The thank-you text stays on screen for 500 ms before
                                    // dismissal. Dismissal is skipped if by then the fragment is
                                    // detached or has no dialog.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getActivity() != null && getView() != null) {
                                                if(getDialog() != null){
                                                    dismiss();
                                                }
                                            }
                                        }
                                    },500);

                                    // Runs right away, before the delayed dismiss, with checkout
                                    // already marked successful and no longer needing OTP
                                    // confirmation.
                                    if(callback !=null){
                                        callback.confirmOrder(checkout);
                                    }

                                }else{
                                    CommonAnalyticsUtil.getInstance().trackEvent("Buy_Complete_COD_OTP_Incorrect", values);

                                    confirmLayout.findViewById(R.id.usersOTP).setVisibility(View.VISIBLE);
                                    confirmLayout.findViewById(R.id.buttons).setVisibility(View.VISIBLE);
                                    confirmLayout.findViewById(R.id.progressBar1).setVisibility(View.GONE);
                                    confirmLayout.findViewById(R.id.checkout_confirm_heading1).setVisibility(View.VISIBLE);
                                    ((TextView) view.findViewById(R.id.checkout_confirm_heading)).setText("Enter OTP for Order " + checkout.getOrder_data().getOrder_number());
                                    ((TextView) confirmLayout.findViewById(R.id.checkout_confirm_heading1)).setText("(Please enter correct One Time Password sent \\n by SMS to your mobile)");
                                    ((EditText) confirmLayout.findViewById(R.id.usersOTP)).setError("Invalid OTP");

                                }

                            }

                            @Override
                            public void error(int code) {

                            }

                            @Override
                            public void failed() {

                            }
                        }, Checkout.class);
                break;
            case R.id.resend_otp:
                Properties headers1 = new Properties();
                headers1.setProperty("Content-Type","application/json");
                // Asks the server to send a new code, then restarts the SMS scan, which builds and
                // schedules a fresh timeout task.
                HttpClientHelper.getInstance().request(1, "orders/"+ checkout.getOrder_data().getOrder_number() + "/resend_otp.json", headers1,null,null);
                waitForSMS();

                break;
            default:
                break;
        }
    }

    public void setCallback(OtpConfirmCallback callback){
        this.callback = callback;
    }

    public interface OtpConfirmCallback{
        void confirmOrder(Checkout checkout);
    }

    public void waitForSMS() {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    String inbox = "content://sms/inbox";
                    String fromAddress = "AD-SENDER";
                    // Only messages from the fixed sender received in the last 10 seconds (10,000
                    // ms) are looked at, ordered by date.
                    long time = System.currentTimeMillis() - 1000 * 10;

                    final String where = "address = '" + fromAddress + "' AND date >= " + time;
                    Cursor cursor;
                    cursor = getActivity().getContentResolver().query(Uri.parse(inbox), null, where, null, "date");
                    if (cursor != null) {
                        // At most the first matching row is used, since both branches break after
                        // it.
                        while (cursor.moveToNext()) {
                            final String msgData = cursor.getString(cursor.getColumnIndexOrThrow("body")).toString();
                            // keep only the digits of the message as the OTP
                            String regEx = "[^0-9]";
                            // Every non-digit is stripped, so a body containing several numbers
                            // yields them all joined; "Code 1234 ref 56" becomes 123456.
                            oTPFromUser = msgData.replaceAll(regEx, "").replace(" ","");
                            if(getView()!=null){
                                // The field is updated through post because this loop runs on the
                                // AsyncTask's background thread.
                                confirmLayout.findViewById(R.id.usersOTP).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getView() != null)
                                            ((EditText) confirmLayout.findViewById(R.id.usersOTP)).setText(oTPFromUser);
                                    }
                                });
                                break;
                            }else{
                                break;
                            }
                        }
                    }
                    // Marks this AsyncTask as cancelled from inside doInBackground; the timeout is
                    // still armed by the next two lines.
                    cancel(true);
                    initializeTimerTask();
                    // 70000 ms is 70 seconds; each call schedules on a new Timer.
                    new java.util.Timer().schedule(timerTask, 70000);
                    return null;
                }
            }.execute((Void) null, (Void) null, (Void) null);

    }

    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                //use a handler to run task timeout function
                handler.post(new Runnable() {
                    public void run() {
                        CommonAnalyticsUtil.getInstance().trackEvent("Buy_Complete_COD_OTP_timeout", values);

                        // Reuses the cancel button's click path, so a timeout also cancels the
                        // task, records the cancel event and dismisses the dialog.
                        confirmLayout.findViewById(R.id.confirm_otp_cancel_button).performClick();

                    }
                });
            }
        };
    }
}
