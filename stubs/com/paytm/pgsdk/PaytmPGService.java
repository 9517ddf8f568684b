// Stand-in for Paytm payment gateway's PaytmPGService (billing stand-in): no payment is taken, every transaction ends cancelled, unpaid.
package com.paytm.pgsdk;

import android.content.Context;

public class PaytmPGService {

    private PaytmOrder order;

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    public void initialize(PaytmOrder order, PaytmClientCertificate certificate) {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                        PaytmPaymentTransactionCallback callback) {
        if (order == null) {
            callback.someUIErrorOccurred("Order not initialized");
        } else {
            callback.onBackPressedCancelTransaction();
        }
    }
}
