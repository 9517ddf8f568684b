/*
 * One size choice of a product. The price constructor sets the two prices, and the stock
 * constructor sets a count on hand instead.
 */
package com.evlanix.android.model;

public class SizeOption {
    private int id;
    private String name;
    /**
     * Boxed, so it stays null when the stock constructor is used. Check it before unboxing.
     */
    private Double price;
    private Double originalPrice;
    /**
     * Stays 0 when the price constructor is used.
     */
    private int count_on_hand;

    public SizeOption(int id, String name, Double price, Double originalPrice) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.originalPrice = originalPrice;
    }

    public SizeOption(int id, String name, int count_on_hand) {
        this.id = id;
        this.name = name;
        this.count_on_hand = count_on_hand;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Double getPrice() {
        return price;
    }

    public Double getOriginalPrice() {
        return originalPrice;
    }

    public int getCount_on_hand() {
        return count_on_hand;
    }
}
