/*
 * Collects a payment's browser arguments in one Bundle, each setter writing a String under a fixed
 * key; calling a setter again replaces that key's value. The fragment reads "url" and "postData"
 * itself, and SessionInfo keeps every String entry, so values such as merchantId are read back
 * through SessionInfo.getString.
 */
package in.dortarix.juspaysafe;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * What the payment browser opens: the URL and its post data, plus the payment's ids, which go to
 * the browser as its arguments.
 */
public class BrowserParams {

    private final Bundle arguments = new Bundle();

    public void setUrl(String url) {
        arguments.putString("url", url);
    }

    public void setPostData(String postData) {
        arguments.putString("postData", postData);
    }

    public void setMerchantId(String merchantId) {
        arguments.putString("merchantId", merchantId);
    }

    public void setClientId(String clientId) {
        arguments.putString("clientId", clientId);
    }

    public void setTransactionId(String transactionId) {
        arguments.putString("transactionId", transactionId);
    }

    public void setCustomerId(String customerId) {
        arguments.putString("customerId", customerId);
    }

    public void setCustomerEmail(String customerEmail) {
        arguments.putString("customerEmail", customerEmail);
    }

    public void setCustomerPhoneNumber(String customerPhoneNumber) {
        arguments.putString("customerPhoneNumber", customerPhoneNumber);
    }

    public void setDisplayNote(String displayNote) {
        arguments.putString("displayNote", displayNote);
    }

    public void setRemarks(String remarks) {
        arguments.putString("remarks", remarks);
    }

    public void setCustomParameters(Map<String, String> customParameters) {
        // The map is copied into a HashMap so it can be stored as Serializable, and later changes
        // to the caller's map do not reach the bundle.
        arguments.putSerializable("customParameters", new HashMap<>(customParameters));
    }

    Bundle toBundle() {
        // Each start gets its own shallow copy, so changes made afterwards through the setters do
        // not alter a browser that is already open.
        return new Bundle(arguments);
    }
}
