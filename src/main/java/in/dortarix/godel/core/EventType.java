/*
 * Names the OTP-flow states and events of a payment.
 */
package in.dortarix.godel.core;

public enum EventType {
    REACHED_ACS_STATE,
    REACHED_SEND_SMS_STATE,
    REACHED_OTP_STATE,
    RECEIVED_OTP,
    REACHED_MANUAL_OTP_STATE,
    WAITING_FRAGMENT
}
