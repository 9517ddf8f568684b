/*
 * Builds JSON payloads for analytics events and hands each one, with an event name, to
 * CommonAnalyticsUtil.sendVtapEvent. The product events start from the object CommonAnalyticsUtil
 * builds for the product, add an action name and extra fields, and always send under "PdpPage".
 * The other methods build a fresh object holding event_action, and most also hold status_code true
 * and a message. Product events still send when adding a field fails, because only the put calls
 * sit in their try. The standalone events send nothing when any step throws.
 */
package com.evlanix.android.util;

import android.net.Uri;

import com.evlanix.android.loginV2.model.Login;

import especial.core.model.ProductList;

import org.json.JSONException;
import org.json.JSONObject;

public class VtapUtil {

    /**
     * The event name comes from the caller. The payload has only the two action fields, with no
     * status_code or message.
     */
    public static void sendHomeMenuEvents(String eventAction, String landingAction, String event) {

        try {
            JSONObject json = new JSONObject();
            json.put("event_action", eventAction);
            json.put("landing_action", landingAction);
            CommonAnalyticsUtil.getInstance().sendVtapEvent(event, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * source is read from CommonAnalyticsUtil at send time, so it reflects whatever PDP source
     * that object holds when the call is made.
     */
    public static void pdpEvent(com.evlanix.android.model.Product product, String name) {

        JSONObject object = CommonAnalyticsUtil.getInstance().eventObjectData(product);
        try {
            object.put("event_action", name);
            object.put("source", CommonAnalyticsUtil.getInstance().getSourceofPDP());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonAnalyticsUtil.getInstance().sendVtapEvent("PdpPage", object);


    }

    /**
     * A null info or pincode removes that key rather than storing null, so the event is still sent
     * without it.
     */
    public static void pdpEvent(com.evlanix.android.model.Product product, String name, String info, String pincode) {

        JSONObject object = CommonAnalyticsUtil.getInstance().eventObjectData(product);
        try {
            object.put("event_action", name);
            object.put("Info", info);
            object.put("pincode", pincode);
            object.put("source", CommonAnalyticsUtil.getInstance().getSourceofPDP());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonAnalyticsUtil.getInstance().sendVtapEvent("PdpPage", object);


    }


    /**
     * like_count is sent as the string given, not as a number.
     */
    public static void pdpEvent(com.evlanix.android.model.Product product, String name, String like_count) {

        JSONObject object = CommonAnalyticsUtil.getInstance().eventObjectData(product);
        try {
            object.put("event_action", name);
            object.put("like_count", like_count);
            object.put("source", CommonAnalyticsUtil.getInstance().getSourceofPDP());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        CommonAnalyticsUtil.getInstance().sendVtapEvent("PdpPage", object);


    }

    /**
     * Reports a widget fetch as successful with a fixed message and the frame position. A null
     * request_url throws NullPointerException, which escapes this method because only
     * JSONException is caught, so nothing is sent.
     */
    public static void widgetViewEvent(ProductList.Product product, String eventName, String widgetType, int frameposition, Uri request_url, boolean statusCode) {

        JSONObject object = CommonAnalyticsUtil.getInstance().eventObjectData(product);
        try {
            object.put("event_action", eventName);
            object.put("message", "fetch success");
            object.put("widget_type", widgetType);
            object.put("position", frameposition);
            object.put("request_url", request_url.toString());
            object.put("status_code", statusCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonAnalyticsUtil.getInstance().sendVtapEvent("PdpPage", object);


    }

    /**
     * Reports a failed widget fetch with a fixed message and no position; status_code is whatever
     * the caller passes.
     */
    public static void widgetViewEvent(com.evlanix.android.model.Product product, String eventName, String widgetType, Uri request_url, boolean statusCode) {

        JSONObject object = CommonAnalyticsUtil.getInstance().eventObjectData(product);

        try {
            object.put("event_action", eventName);
            object.put("message", "fetch failed");
            object.put("widget_type", widgetType);
            object.put("request_url", request_url.toString());
            object.put("status_code", statusCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonAnalyticsUtil.getInstance().sendVtapEvent("PdpPage", object);


    }

    /**
     * Reaches the email and phone through login.getUser().getUser(). Any null on that path throws
     * inside the try, so no event is sent.
     */
    public static void detailedEvent(Login login, String message, String eventAction, String event) {

        try {
            JSONObject json = new JSONObject();
            json.put("status_code", true);
            json.put("message", message);
            json.put("event_action", eventAction);
            // The two parts are joined with no separator, e.g. "E-mail: x" followed directly by
            // "Phone: y".
            json.put("details", "E-mail: "+login.getUser().getUser().getEmail()+"Phone: "+login.getUser().getUser().getPhone());
            CommonAnalyticsUtil.getInstance().sendVtapEvent(event, json);

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Sends status_code always true, with the caller's message and action under the given event
     * name.
     */
    public static void simpleEvent(String message, String eventAction, String event) {

        try {
            JSONObject json = new JSONObject();
            json.put("status_code", true);
            json.put("message", message);
            json.put("event_action", eventAction);
            CommonAnalyticsUtil.getInstance().sendVtapEvent(event, json);

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Same as the three-argument form, with the caller's details string added.
     */
    public static void simpleEvent(String details,String message, String eventAction, String event) {

        try {
            JSONObject json = new JSONObject();
            json.put("status_code", true);
            json.put("message", message);
            json.put("event_action", eventAction);
            json.put("details", details);
            CommonAnalyticsUtil.getInstance().sendVtapEvent(event, json);

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * The details text is built from the phone and email; a null value shows up as the text
     * "null".
     */
    public static void simpleEvent(String phoneNo,String email,String message, String eventAction, String event) {

        try {
            JSONObject json = new JSONObject();
            json.put("status_code", true);
            json.put("message", message);
            json.put("event_action", eventAction);
            json.put("details", "mobile: "+phoneNo+"email: "+email);
            CommonAnalyticsUtil.getInstance().sendVtapEvent(event, json);

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * eventAction serves as both the event name and the event_action field.
     */
    public static void dynamicPopupEvent(String message, String eventAction) {

        try {
            JSONObject json = new JSONObject();
            json.put("status_code", true);
            json.put("message", message);
            json.put("event_action", eventAction);
            CommonAnalyticsUtil.getInstance().sendVtapEvent(eventAction, json);

        } catch (Exception e) {
            e.printStackTrace();

        }

    }


}
