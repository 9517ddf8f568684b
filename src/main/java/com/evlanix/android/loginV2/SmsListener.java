/*
 * Callback through which SmsReceiver passes a received message body to the single listener bound
 * to it.
 */
package com.evlanix.android.loginV2;

public interface SmsListener {
    void messageReceived(String messageText);
}
