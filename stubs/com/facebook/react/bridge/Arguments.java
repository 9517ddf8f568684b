// Stand-in for React Native's Arguments: makes bridge maps.
package com.facebook.react.bridge;

public class Arguments {

    public static WritableMap createMap() {
        return new WritableMap();
    }
}
