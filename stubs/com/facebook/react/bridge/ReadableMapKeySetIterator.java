// Stand-in for React Native's ReadableMapKeySetIterator: walks the keys of a ReadableMap.
package com.facebook.react.bridge;

import java.util.Iterator;

public class ReadableMapKeySetIterator {

    private final Iterator<String> keys;

    ReadableMapKeySetIterator(Iterator<String> keys) {
        this.keys = keys;
    }

    public boolean hasNextKey() {
        return keys.hasNext();
    }

    public String nextKey() {
        return keys.next();
    }
}
