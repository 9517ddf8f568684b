/*
 * A feed item that adds one URL string, read and written through its getter and setter.
 */
package com.evlanix.android.model;

public class HomePageBanner extends FeedItem {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
