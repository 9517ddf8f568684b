// Stand-in for Paytm payment gateway's PaytmPaymentTransactionCallback: hears how a transaction ended.
package com.paytm.pgsdk;

import android.os.Bundle;

public interface PaytmPaymentTransactionCallback {

    void onTransactionResponse(Bundle inResponse);

    void networkNotAvailable();

    void clientAuthenticationFailed(String inErrorMessage);

    void someUIErrorOccurred(String inErrorMessage);

    void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl);

    void onBackPressedCancelTransaction();
}
