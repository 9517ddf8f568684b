/*
 * Handles Play services SMS_RETRIEVED broadcasts. When the status code is 0 (success in Play
 * services' status codes), it reads the message text from the extras and forwards it to the
 * listener set through bindListener. Other actions and status codes are ignored, and any
 * exception, such as missing extras, is logged rather than rethrown.
 */
package com.evlanix.android.loginV2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.Status;

/**
 * Receives SMS Retriever broadcasts and passes the message body to the bound listener.
 */
public class SmsReceiver extends BroadcastReceiver {

    /**
     * Static, so one listener is shared by every receiver instance. Binding again replaces it, and
     * binding null stops forwarding.
     */
    private static SmsListener mListener = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Status status = (Status) extras.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS");

                switch (status.getStatusCode()) {
                    case 0:
                        // Get SMS message contents
                        String messageBody = (String) extras.get("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
                        // With no listener bound, the message is dropped.
                        if(mListener != null) {
                            Log.d("Rohan", "SMS message received");
                            //Pass on the text to our listener.
                            mListener.messageReceived(messageBody);
                        }
                        break;

                    default:
                        break;
                }
            }
        }catch(Exception e){
            Log.e("SmsReceiver", "Failed to handle SMS Retriever broadcast", e);
        }
    }

    /**
     * Must be called before a message arrives, since messages are not queued for a listener bound
     * later.
     */
    public static void bindListener(SmsListener listener) {
        SmsReceiver.mListener = listener;
    }
}
