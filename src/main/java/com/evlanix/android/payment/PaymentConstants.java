/*
 * Holds the payment-mode string constants PREPAID and COD.
 */
package com.evlanix.android.payment;

public class PaymentConstants {
	public static final String PREPAID = "payu_redirect";
	public static final String COD = "cod";
}
