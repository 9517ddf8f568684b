/*
 * Holds one product variant read from a JSON object: its id, selected flag, integer current and
 * original prices, the key it was filed under, and an optional per-component price breakdown.
 * parseJsonData fills the fields once, called either by the first constructor or on an instance
 * made with the empty constructor, and afterwards the values are only read through getters.
 */
package com.evlanix.android.model;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VariantData {
    private String variantId;
    private int price;
    private int originalPrice;
    private boolean selected;
    private String variantKey;
    /**
     * Stays null unless the JSON carries a non-empty price_breakup object; the LinkedHashMap keeps
     * entries in the order names() returned them.
     */
    private HashMap<String, Integer> priceBreakUp;

    public VariantData(JSONObject variantObject, String variantKey) {
        parseJsonData(variantObject, variantKey);
    }

    public VariantData() { }

    public boolean parseJsonData(JSONObject productVariant, String variantKey) {
        try {
            this.variantKey = variantKey;
            // opt gives null for a missing key, which concatenates to "null" and parses as false,
            // so an absent flag means not selected.
            this.selected = Boolean.parseBoolean("" + productVariant.opt("selected"));
            this.variantId = productVariant.optString("variant_id");
            // price must be present as an integer string; otherwise parseInt throws
            // NumberFormatException out of this method.
            this.price = Integer.parseInt(productVariant.optString("price"));
            this.originalPrice = Integer.parseInt("" + productVariant.opt("original_price"));
            JSONObject priceBreakUpForVariant = productVariant.optJSONObject("price_breakup");
            if (priceBreakUpForVariant != null) {
                // names() is null for an empty object
                JSONArray priceBreakUpKeys = priceBreakUpForVariant.names();
                if (priceBreakUpKeys != null && priceBreakUpKeys.length() > 0) {
                    this.priceBreakUp = new LinkedHashMap();
                    for (int t = 0; t < priceBreakUpKeys.length(); t++) {
                        this.priceBreakUp.put("" + priceBreakUpKeys.get(t), Integer.valueOf("" + priceBreakUpForVariant.opt("" + priceBreakUpKeys.get(t))));
                    }
                }
            }
            // Returns the selected flag so a caller can spot the chosen variant while parsing; on
            // JSONException it returns false, and fields assigned before the failure keep their
            // values.
            return this.selected;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isSelected() {
        return selected;
    }
    public String getVariantKey() {
        return variantKey;
    }
    public String getVariantId() {
        return variantId;
    }
    public int getPrice() {
        return price;
    }
    public int getOriginalPrice() {
        return originalPrice;
    }
    public HashMap<String, Integer> getPriceBreakUp() {
        return priceBreakUp;
    }

}
