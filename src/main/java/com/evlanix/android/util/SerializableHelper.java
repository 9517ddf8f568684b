/*
 * Converts React Native bridge maps and arrays into org.json objects and arrays. It walks every
 * entry, reads it with the getter matching its ReadableType, and recurses so the whole nested tree
 * is copied. toJSONObject and toJSONArray call each other for nested maps and arrays. A null input
 * gives an empty JSON container instead of an exception.
 */
package com.evlanix.android.util;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SerializableHelper {

    /**
     * Keys are visited in the bridge map's iteration order, and each one is read with the getter
     * for its reported type.
     */
    public static JSONObject toJSONObject(ReadableMap readableMap) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        if (readableMap == null) {
            return jsonObject;
        }

        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType type = readableMap.getType(key);
            switch (type) {
                case Null:
                    // JSONObject.put with a null value removes the key, so {"a": null} becomes {}
                    // rather than keeping "a".
                    jsonObject.put(key, null);
                    break;
                case Boolean:
                    jsonObject.put(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    // Can be int or double.
                    jsonObject.put(key, readableMap.getDouble(key));
                    break;
                case String:
                    jsonObject.put(key, readableMap.getString(key));
                    break;
                case Map:
                    // Recursion has no depth limit, so the nesting depth of the input sets the
                    // stack use.
                    jsonObject.put(key, toJSONObject(readableMap.getMap(key)));
                    break;
                case Array:
                    jsonObject.put(key, toJSONArray(readableMap.getArray(key)));
                    break;
            }
        }

        return jsonObject;
    }

    public static JSONArray toJSONArray(ReadableArray readableArray) throws JSONException {
        JSONArray jsonArray = new JSONArray();

        if (readableArray == null) {
            return jsonArray;
        }

        // Indexes are written in order 0, 1, 2, and so on, so each put(i, ...) appends at the
        // current end.
        for (int i = 0; i < readableArray.size(); i++) {
            ReadableType type = readableArray.getType(i);
            switch (type) {
                case Null:
                    // Unlike the map case, a null element keeps its slot, so the output array has
                    // the same length as the input.
                    jsonArray.put(i, null);
                    break;
                case Boolean:
                    jsonArray.put(i, readableArray.getBoolean(i));
                    break;
                case Number:
                    // Can be int or double.
                    jsonArray.put(i, readableArray.getDouble(i));
                    break;
                case String:
                    jsonArray.put(i, readableArray.getString(i));
                    break;
                case Map:
                    jsonArray.put(i, toJSONObject(readableArray.getMap(i)));
                    break;
                case Array:
                    jsonArray.put(i, toJSONArray(readableArray.getArray(i)));
                    break;
            }
        }
        return jsonArray;
    }

}
