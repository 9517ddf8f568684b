// Stand-in for React Native's ReadableMap: a bridge map, here over a plain Java map.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A missing key makes getInt, getDouble and getBoolean throw NullPointerException here, not React
 * Native's NoSuchKeyException.
 */
public class ReadableMap {

    protected final Map<String, Object> values;

    public ReadableMap(Map<String, Object> values) {
        this.values = new LinkedHashMap<>(values);
    }

    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    public ReadableType getType(String name) {
        return ReadableArray.typeOf(values.get(name));
    }

    public boolean getBoolean(String name) {
        return (Boolean) values.get(name);
    }

    public double getDouble(String name) {
        return ((Number) values.get(name)).doubleValue();
    }

    public int getInt(String name) {
        return ((Number) values.get(name)).intValue();
    }

    public String getString(String name) {
        return (String) values.get(name);
    }

    public ReadableMap getMap(String name) {
        return (ReadableMap) values.get(name);
    }

    public ReadableArray getArray(String name) {
        return (ReadableArray) values.get(name);
    }

    public ReadableMapKeySetIterator keySetIterator() {
        return new ReadableMapKeySetIterator(values.keySet().iterator());
    }
}
