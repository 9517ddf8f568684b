/*
 * Base feed entry holding an identity, title, image and like and comment state through plain
 * getters and setters; BlogFeed extends it. title and image are protected so subclasses can reach
 * them directly, while the other fields are reached only through accessors.
 */
package com.evlanix.android.model;

public class FeedItem {
    private int id;
    private String slug;
    protected String title;
    protected String image;
    /**
     * Like and comment counts are held as strings, not numbers, and stay null until they are set.
     */
    private String likeCount;
    /**
     * liked and disLiked are separate flags, and nothing here stops both from being true.
     */
    private boolean liked;
    private boolean disLiked;
    private int activityObjectId;
    private String postCommentCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isDisLiked() {
        return disLiked;
    }

    public void setDisLiked(boolean disLiked) {
        this.disLiked = disLiked;
    }

    public int getActivityObjectId() {
        return activityObjectId;
    }

    public void setActivityObjectId(int activityObjectId) {
        this.activityObjectId = activityObjectId;
    }

    public String getPostCommentCount() {
        return postCommentCount;
    }

    public void setPostCommentCount(String postCommentCount) {
        this.postCommentCount = postCommentCount;
    }
}
