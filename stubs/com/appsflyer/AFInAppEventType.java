// Stand-in for AppsFlyer 4.x's AFInAppEventType: standard in-app event names.
package com.appsflyer;

public class AFInAppEventType {

    public static final String PURCHASE = "af_purchase";
}
