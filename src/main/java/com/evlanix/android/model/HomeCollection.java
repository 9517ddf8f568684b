/*
 * Tree of home-screen collections: a top-level list of Item, each with a type, title, description,
 * image URL and its own child list. There are no setters, so the values are filled in directly
 * into the fields rather than through this class's methods.
 */
package com.evlanix.android.model;

import java.util.List;

public class HomeCollection {
    private List<Item> collections;

    public List<Item> getCollections() {
        return collections;
    }

    public static class Item {
        private String type;
        private String title;
        private String description;
        private String image_url;
        /**
         * Uses the same type as its parent, so nesting can go to any depth. It stays null for an
         * item that was given no children.
         */
        private List<Item> items;

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getImage_url() {
            return image_url;
        }

        public List<Item> getItems() {
            return items;
        }
    }
}
