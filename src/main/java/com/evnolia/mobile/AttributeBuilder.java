/*
 * Collects string key and value pairs through Builder and fixes them in an AttributeBuilder. build
 * copies the map, so later additions to the builder leave instances already built unchanged.
 */
package com.evnolia.mobile;

import java.util.HashMap;

/**
 * The attributes sent with one event.
 */
public class AttributeBuilder {

    private final HashMap<String, String> attributeMap;

    private AttributeBuilder(Builder builder) {
        attributeMap = new HashMap<>(builder.attributes);
    }

    public HashMap<String, String> getAttributeMap() {
        return attributeMap;
    }

    public static class Builder {

        private final HashMap<String, String> attributes = new HashMap<>();

        public Builder addAttribute(String key, String value) {
            // A repeated key replaces the earlier value.
            attributes.put(key, value);
            return this;
        }

        public AttributeBuilder build() {
            return new AttributeBuilder(this);
        }
    }
}
