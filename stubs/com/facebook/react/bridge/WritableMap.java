// Stand-in for React Native's WritableMap: a bridge map Java fills for JavaScript.
package com.facebook.react.bridge;

import java.util.HashMap;

public class WritableMap extends ReadableMap {

    WritableMap() {
        super(new HashMap<String, Object>());
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }
}
