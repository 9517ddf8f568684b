/*
 * Converts between plain Java maps and collections and org.json objects, recursing into nested
 * values in both directions. toJSON turns each Map into a JSONObject and each Collection into a
 * JSONArray. fromJson and toMap turn them back into HashMap and ArrayList and map JSONObject.NULL
 * to null. Any other value passes through unchanged.
 */
package com.evlanix.android.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JSONUtil {

    public static Object toJSON(Object object) throws JSONException {
        if (object instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
                // Keys go through String.valueOf, so a null key becomes the string "null", and
                // keys whose strings are equal overwrite each other.
                json.put(String.valueOf(entry.getKey()), toJSON(entry.getValue()));
            }
            return json;
        }
        if (object instanceof Collection) {
            JSONArray json = new JSONArray();
            for (Object value : (Collection<?>) object) {
                json.put(toJSON(value));
            }
            return json;
        }
        return object;
    }

    public static Object fromJson(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            return toMap((JSONObject) json);
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(fromJson(((JSONArray) json).get(i)));
            }
            return list;
        }
        // Scalars such as strings and numbers are returned as they are.
        return json == JSONObject.NULL ? null : json;
    }

    public static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, fromJson(json.get(key)));
        }
        return map;
    }
}
