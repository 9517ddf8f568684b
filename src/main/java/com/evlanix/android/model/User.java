/*
 * A user's slug and name, both set by the constructor and each changeable later through its own
 * setter.
 */
package com.evlanix.android.model;

public class User {
    private String slug;
    private String name;

    public User(String slug, String name) {
        this.slug = slug;
        this.name = name;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
