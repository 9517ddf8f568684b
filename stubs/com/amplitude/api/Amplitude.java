// Stand-in for Amplitude's analytics client: events, revenue and identify calls are kept in memory.
package com.amplitude.api;

import android.app.Application;
import android.content.Context;
import android.util.Pair;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Amplitude {

    private static Amplitude instance;

    public final List<Pair<String, JSONObject>> loggedEvents = new ArrayList<>();
    public final List<Revenue> loggedRevenue = new ArrayList<>();
    public final List<JSONObject> identifies = new ArrayList<>();
    public String apiKey;
    public String userId;

    public static synchronized Amplitude getInstance() {
        if (instance == null) {
            instance = new Amplitude();
        }
        return instance;
    }

    public Amplitude initialize(Context context, String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    /**
     * Does nothing here; Amplitude's client registers activity lifecycle callbacks to track
     * sessions.
     */
    public Amplitude enableForegroundTracking(Application app) {
        return this;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public synchronized void logEvent(String eventType) {
        logEvent(eventType, null);
    }

    /**
     * Only appended to loggedEvents; Amplitude's client queues the event and uploads it to its
     * servers.
     */
    public synchronized void logEvent(String eventType, JSONObject eventProperties) {
        loggedEvents.add(new Pair<>(eventType, eventProperties));
    }

    public synchronized void logRevenue(String productId, int quantity, double price) {
        logRevenueV2(new Revenue().setProductId(productId).setQuantity(quantity).setPrice(price));
    }

    public synchronized void logRevenueV2(Revenue revenue) {
        loggedRevenue.add(revenue);
    }

    public synchronized void setUserProperties(JSONObject userProperties) {
        try {
            identifies.add(new JSONObject().put("$set", userProperties));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public synchronized void identify(Identify identify) {
        identifies.add(identify.userPropertiesOperations);
    }
}
