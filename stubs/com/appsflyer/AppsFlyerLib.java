// Stand-in for AppsFlyer 4.x's AppsFlyerLib: tracking calls are kept in memory.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    private static AppsFlyerLib instance;

    public final List<Pair<String, Map<String, Object>>> trackedEvents = new ArrayList<>();
    public String devKey;
    public String currencyCode;
    public String gcmProjectNumber;
    public int sessions;

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public void startTracking(Application application, String devKey) {
        this.devKey = devKey;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setGCMProjectNumber(String projectNumber) {
        gcmProjectNumber = projectNumber;
    }

    public synchronized void reportTrackSession(Context context) {
        sessions++;
    }

    /**
     * Only recorded in trackedEvents; the AppsFlyer SDK sends the event to its servers.
     */
    public synchronized void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        trackedEvents.add(new Pair<>(eventName, eventValues));
    }
}
