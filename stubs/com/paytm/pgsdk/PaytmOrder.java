// Stand-in for Paytm payment gateway's PaytmOrder: the order parameters sent to the gateway.
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

public class PaytmOrder {

    final Map<String, String> requestParamMap;

    public PaytmOrder(Map<String, String> requestParamMap) {
        this.requestParamMap = new HashMap<>(requestParamMap);
    }
}
