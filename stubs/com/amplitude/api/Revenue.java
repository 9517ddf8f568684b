// Stand-in for Amplitude's Revenue: one revenue entry.
package com.amplitude.api;

public class Revenue {

    public String productId;
    public int quantity = 1;
    public double price;
    public String revenueType;

    /**
     * Keeps an empty id; Amplitude's Revenue ignores an empty product id.
     */
    public Revenue setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public Revenue setQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    public Revenue setPrice(double price) {
        this.price = price;
        return this;
    }

    public Revenue setRevenueType(String revenueType) {
        this.revenueType = revenueType;
        return this;
    }
}
