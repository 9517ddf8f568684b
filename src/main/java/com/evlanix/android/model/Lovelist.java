/*
 * A feed item for a user's list of liked products: image URLs parsed from a JSON array string, a
 * liked-products count, a position and an owner User. The name and slug methods forward to the
 * owner, so setOwner must run first or they throw NullPointerException.
 */
package com.evlanix.android.model;

import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;

import org.json.JSONArray;
import org.json.JSONException;

public class Lovelist extends FeedItem{
    private String[] images;
    private int likedProductsCount;
    private User owner;
    private int position;
    
    public String[] getImages() {
        return images;
    }
    public void setImages(String images) {
        try {
            // Text like ["a.jpg","b.jpg"] gives a two-element array. Text that is not valid JSON
            // prints the trace and leaves images as they were.
            JSONArray productImages = JSONArrayInstrumentation.init(images);
            this.images = new String[productImages.length()];
            for(int i=0;i<productImages.length();i++) {
            	this.images[i] = productImages.optString(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void setLikedProsuctsCount(int likedPC) {
        likedProductsCount = likedPC;
    }
    public int getLikedProductsCount() {
        return likedProductsCount;
    }
    public void setName(String name) {
        this.owner.setName(name);
    }
    public String getName(){
        return this.owner.getName();
    }
    public void setSlug(String slug) {
        this.owner.setSlug(slug);
    }
    public String getSlug(){
        return this.owner.getSlug();
    }
    public void setPosition(int position) {
        this.position = position;
    }
    public int getPosition(){
        return this.position;
    }
    public void setOwner(String slug, String name) {
    	// Each call replaces the owner, which discards any name or slug set on the previous User.
    	owner = new User(slug,name);
    }
    public User getOwner() {
        return owner;
    }
}
