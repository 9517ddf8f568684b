// Stand-in for Google Analytics' ProductAction: the details of an ecommerce action.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class ProductAction {

    public static final String ACTION_PURCHASE = "purchase";

    private final Map<String, String> params = new HashMap<>();

    public ProductAction(String action) {
        // Fields go under plain names such as action and revenue; the Google Analytics class uses
        // keys such as &pa and &tr.
        params.put("action", action);
    }

    private ProductAction set(String name, String value) {
        params.put(name, value);
        return this;
    }

    public ProductAction setTransactionId(String transactionId) {
        return set("transactionId", transactionId);
    }

    public ProductAction setTransactionCouponCode(String couponCode) {
        return set("couponCode", couponCode);
    }

    public ProductAction setCheckoutOptions(String options) {
        return set("checkoutOptions", options);
    }

    public ProductAction setCheckoutStep(int step) {
        return set("checkoutStep", String.valueOf(step));
    }

    public ProductAction setTransactionRevenue(double revenue) {
        return set("revenue", String.valueOf(revenue));
    }

    public ProductAction setTransactionAffiliation(String affiliation) {
        return set("affiliation", affiliation);
    }
}
