/*
 * Forwards analytics events from React Native to CommonAnalyticsUtil. onLoad turns a JSON string
 * into a flat string map and tracks it under a label. reactVtapEvent parses two JSON strings and
 * picks a builder by vtap_type; each builder reshapes cart, product, address or video fields,
 * combines them with merge and sends one or more vtap events. reactVtapDirectEvent sends the
 * parsed JSON unchanged. Errors are printed and swallowed, so JS is never told whether an event
 * went out.
 */
package com.evlanix.android.native_modules;

import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class TrackEvent extends ReactContextBaseJavaModule {

    public TrackEvent(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "TrackEvent";
    }

    /**
     * Does nothing when stringData is null; a string that is not valid JSON throws inside the try
     * and is only printed.
     */
    @ReactMethod
    public void onLoad(String label, String stringData){
        try {
            if(stringData != null){
                HashMap activity_data = new HashMap<String, String>();
                JSONObject data = JSONObjectInstrumentation.init(stringData);
                if(data != null) {
                    Iterator<?> keys = data.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        // getString turns numbers, booleans and nested objects into their text, so
                        // the map holds strings only.
                        String value = data.getString(key);
                        activity_data.put(key, value);
                    }
                    // Logs each event's full data at debug level.
                    Log.d("PlzCome", String.valueOf(activity_data));
                    CommonAnalyticsUtil.getInstance().trackEvent(label, activity_data);
                }
                else {
                    CommonAnalyticsUtil.getInstance().trackEvent(label, (Map<String, String>) null);
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Copies keys from each object in array order into a new object, so a later object overrides
     * an earlier one on the same key: merging {a:1,b:2} then {b:3} gives {a:1,b:3}. The inputs are
     * not changed, and on a JSONException the keys copied so far are returned.
     */
    private JSONObject merge(JSONObject[] args){
        JSONObject obj = new JSONObject();
        try {
            for(JSONObject arg : args) {
                Iterator<?> keys = arg.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    obj.put(key, arg.get(key));
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Copies a fixed list of product fields. opt yields null for a missing key and put with a null
     * value stores nothing, so absent fields are left out rather than set to null.
     */
    private JSONObject getItemData(JSONObject obj){
        JSONObject item_data = new JSONObject();

        try {
            item_data.put("product_id", obj.opt("product_id"));
            item_data.put("permalink",obj.opt("permalink"));
            item_data.put("prepaid_message", obj.opt("prepaid_message"));
            item_data.put("cod_message", obj.opt("cod_message"));
            item_data.put("delivery_time_message", obj.opt("delivery_time_message"));
            item_data.put("liked", obj.opt("liked"));
            item_data.put("line_item_id", obj.opt("line_item_id"));
            item_data.put("image_url", obj.opt("image_url"));
            item_data.put("quantity", obj.opt("quantity"));
            item_data.put("brand", obj.opt("brand"));
            item_data.put("size", obj.opt("size"));
            item_data.put("category", obj.opt("category"));
            item_data.put("category_id", obj.opt("category_id"));
            item_data.put("discount", obj.opt("discount"));
            item_data.put("final_discount", obj.opt("final_discount"));
            item_data.put("price", obj.opt("price"));
            item_data.put("original_amo", obj.opt("original_amo"));
            item_data.put("sale_price", obj.opt("sale_price"));
            item_data.put("per_item_total", obj.opt("per_item_total"));
            item_data.put("seller", obj.opt("seller"));
            item_data.put("seller_slug", obj.opt("seller_slug"));
            item_data.put("sku", obj.opt("sku"));
            item_data.put("sold_out", obj.opt("sold_out"));
            item_data.put("variant", obj.opt("variant"));
            item_data.put("variant_price", obj.opt("variant_price"));
            item_data.put("zipcode", obj.opt("zipcode"));
            item_data.put("max_item_quantity", obj.opt("max_item_quantity"));
            item_data.put("title", obj.opt("title"));
        }catch (JSONException ex){
            ex.printStackTrace();
        }
        return item_data;
    }

    /**
     * Renames grand_total_amount to total and final_save to save and copies the other order totals
     * as they are. It adds count, payment method and coupon message from order_data only when that
     * value is a JSON object.
     */
    private JSONObject cartData(JSONObject data) throws JSONException{
        JSONObject cartData = new JSONObject();
        Object json = data.opt("order_data");

        cartData.put("total", data.opt("grand_total_amount"));
        cartData.put("save", data.opt("final_save"));

        cartData.put("order_number", data.opt("order_number"));
        cartData.put("total_amount_after_discount", data.opt("total_amount_after_discount"));
        cartData.put("total_amount", data.opt("total_amount"));
        cartData.put("total_currency", data.opt("total_currency"));
        cartData.put("vcash_data", data.opt("vcash_data"));
        cartData.put("coupon_applied", data.opt("coupon_applied"));

        if(json instanceof JSONObject) {
            JSONObject orderData = (JSONObject) json;
            cartData.put("cart_items_count", orderData.opt("count"));
            cartData.put("payment_method_name", orderData.opt("payment_method"));
            cartData.put("coupon_applied_message", orderData.opt("coupon_applied_message"));
        }
        return cartData;
    }

    /**
     * Renames several fields for video events, for example link to video_link, liked to
     * video_liked and page to page_number.
     */
    private JSONObject videoData(JSONObject data) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("channel_id", data.opt("channel_id"));
        object.put("collection_link", data.opt("collection_link"));
        object.put("video_link", data.opt("link"));
        object.put("channel_title", data.opt("channel_title"));
        object.put("duration", data.opt("duration"));
        object.put("active", data.opt("active"));
        object.put("title", data.opt("title"));
        object.put("video_liked", data.opt("liked"));
        object.put("video_commented", data.opt("commented"));
        object.put("uploader_name", data.opt("uploader_name"));
        object.put("video_id", data.opt("video_id"));
        object.put("video_type", data.opt("video_type"));
        object.put("page_number", data.opt("page"));
        return object;
    }

    /**
     * get throws when cart_items is missing, so the whole event is dropped. Otherwise one event is
     * sent per cart item, built from the caller's data, then the cart summary, then that item's
     * fields, with later ones winning on a clash. A cart_items value that is not an array sends
     * nothing.
     */
    private void vtapCartData(String eventName, JSONObject jsonData, JSONObject data, JSONObject object) throws JSONException {
        Object json = jsonData.get("cart_items");
        JSONObject cardData = cartData(jsonData);
        object = merge(new JSONObject[]{data, cardData});
        if (json instanceof JSONArray) {
            JSONArray cartItems = (JSONArray) json;
            // An entry that is not an object throws midway; events already sent for earlier items
            // stay sent and the rest are skipped.
            for (int i = 0; i < cartItems.length(); i++) {
                JSONObject cartItem = cartItems.getJSONObject(i);
                JSONObject item_data = getItemData(cartItem);
                CommonAnalyticsUtil.getInstance().sendVtapEvent(eventName, merge(new JSONObject[]{object, item_data}));
            }
        }
    }

    private void vtapCartItemData(String eventName, JSONObject jsonData, JSONObject data, JSONObject object) throws JSONException {
        JSONObject cardData = cartData(jsonData);
        cardData = merge(new JSONObject[]{data, cardData});
        // item, variant and quantity come from the caller's data, since cartData adds none of
        // these keys; missing numbers read as 0.
        Object json = cardData.opt("item");
        int variant = cardData.optInt("variant");
        int quantity =cardData.optInt("quantity");

        if(json instanceof JSONObject) {
            JSONObject cartItem = (JSONObject) json;
            JSONObject item_data = getItemData(cartItem);
            // The chosen variant always replaces the item's own variant field, even when it is 0.
            item_data.put("variant", variant);
            if(variant > 0) {
                Object json1 = cartItem.opt("variant_options");
                if (json1 instanceof JSONArray) {
                    JSONArray variantOptions = (JSONArray) json1;
                    for (int j = 0; j < variantOptions.length(); j++) {
                        JSONObject variantOption = variantOptions.getJSONObject(j);
                        // Example: variant 42 with variant_options [{id:41,...},{id:42,name:"M"}]
                        // sets size to "M" and copies both stock counts from option 42.
                        if (variantOption.optInt("id") == variant) {
                            item_data.put("size", variantOption.opt("name"));
                            item_data.put("count_on_hand", variantOption.opt("count_on_hand"));
                            item_data.put("corrected_count_on_hand", variantOption.opt("corrected_count_on_hand"));
                        }
                    }
                }
            }else if(quantity > 0){
                // quantity replaces the item's quantity only when no variant above 0 was chosen;
                // otherwise the item's own quantity stays.
                item_data.put("quantity", quantity);
            }
            // No event is sent when item is not a JSON object.
            CommonAnalyticsUtil.getInstance().sendVtapEvent(eventName, merge(new JSONObject[]{cardData, item_data}));
        }
    }

    private void vtapAddressData(String eventName, JSONObject jsonData, JSONObject data) throws JSONException {
        JSONObject cartData = cartData(jsonData);
        // Sends a single event, with cart summary fields overriding the caller's data.
        cartData = merge(new JSONObject[]{data, cartData});
        CommonAnalyticsUtil.getInstance().sendVtapEvent(eventName, cartData);
    }

    private void vtapSendEvents(String eventName, JSONObject jsonData, JSONObject data) throws JSONException {
        // Any other type sends the raw vtap_data, whose keys win over the caller's data.
        jsonData = merge(new JSONObject[]{data, jsonData});
        CommonAnalyticsUtil.getInstance().sendVtapEvent(eventName, jsonData);
    }

    private void vtapVideoData(String eventName, JSONObject jsonData, JSONObject data) throws JSONException {
        JSONObject video_data = videoData(jsonData);
        video_data = merge(new JSONObject[]{data, video_data});
        // The product comes from the caller's data under "item", and its fields win over video
        // fields; without an item only the video fields are sent.
        Object json = video_data.opt("item");
        JSONObject item_data = new JSONObject();
        if (json instanceof JSONObject) {
            item_data = getItemData((JSONObject) json);
        }
        CommonAnalyticsUtil.getInstance().sendVtapEvent(eventName, merge(new JSONObject[]{video_data, item_data}));
    }

    @ReactMethod
    public void reactVtapEvent(String event_name, String vtap_data, String vtap_type, String data){

        try {
            JSONObject jsonData = new JSONObject();
            // A null vtap_data becomes an empty object, so builders that read only optional fields
            // still send, while the cart types fail on the missing cart_items.
            if(vtap_data != null) jsonData = JSONObjectInstrumentation.init(vtap_data);
            JSONObject object = JSONObjectInstrumentation.init(data);
            JSONObject jsonObject = new JSONObject();
            // A null vtap_type makes the string switch throw NullPointerException, which is
            // caught, so nothing is sent. payment_data is handled exactly like cart_data.
            switch (vtap_type){
                case "cart_data": vtapCartData(event_name, jsonData, object, jsonObject);
                    break;
                case "product_data": vtapCartItemData(event_name, jsonData, object, jsonObject);
                    break;
                case "payment_data": vtapCartData(event_name, jsonData, object, jsonObject);
                    break;
                case "address_data": vtapAddressData(event_name, jsonData, object);
                    break;
                case "video_data": vtapVideoData(event_name, jsonData, object);
                    break;
                default: vtapSendEvents(event_name, jsonData, object);
            }
        } catch(Exception e){
            // Any failure, including unparsable JSON, is printed and dropped; for the cart types
            // some per-item events may already have been sent.
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void reactVtapDirectEvent(String event_name, String data){
        try{
            // Sends the parsed object as it is under event_name.
            JSONObject object = JSONObjectInstrumentation.init(data);
            CommonAnalyticsUtil.getInstance().sendVtapEvent(event_name, object);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
