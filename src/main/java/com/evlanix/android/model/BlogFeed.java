/*
 * Feed item for a blog post that adds a description, link, categories, author and post time to the
 * shared FeedItem fields. Only the link has a getter, so the other four can be set but not read
 * from outside.
 */
package com.evlanix.android.model;

import org.json.JSONArray;

public class BlogFeed extends FeedItem {
    private String description;
    private String link;
    private JSONArray category;
    private String postedBy;
    private String postTime;

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setCategory(JSONArray category) {
        this.category = category;
    }

    public void setPostedBy(String postedBy) {
        this.postedBy = postedBy;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }
}
