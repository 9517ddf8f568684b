package com.evlanix.android.cart;

/**
 * Holds one payment option: its URL, display name, offer text and a selected flag. Only the
 * selected flag can change after construction, so a list of options can mark the user's choice in
 * place.
 */
public class PayOption {
    private final String url;
    private final String name;
    private boolean selected;
    private final String offer;

    public PayOption(String url, String name, boolean selected, String offer) {
        this.url = url;
        this.name = name;
        this.selected = selected;
        this.offer = offer;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getOffer() {
        return offer;
    }
}
