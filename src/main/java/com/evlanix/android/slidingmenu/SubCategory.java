/*
 * Serializable data for one drawer child row. SubCategoryViewHolder shows the label, and the url
 * is turned into a feed address by appending ".json". The constructor sets only label and url, so
 * is_category and top stay null until their setters are called.
 */
package com.evlanix.android.slidingmenu;

import java.io.Serializable;

public class SubCategory implements Serializable{
    String label;
    String url;
    String is_category;
    String top;

    public SubCategory(String label, String url) {
        this.label = label;
        this.url = url;
    }

    public String getIs_category() {
        return is_category;
    }

    public String getLabel() {
        return label;
    }

    public String getTop() {
        return top;
    }

    public String getUrl() {
        return url;
    }

    public void setIs_category(String is_category) {
        this.is_category = is_category;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTop(String top) {
        this.top = top;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
