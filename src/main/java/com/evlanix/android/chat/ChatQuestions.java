/*
 * Read-only chat answer option with text, image, slug and a selected flag; it has no setters.
 */
package com.evlanix.android.chat;

public class ChatQuestions {

    public static class Options {
        private String text;
        private String img;
        private String slug;
        private boolean selected;

        public String getText() {
            return text;
        }

        public String getImg() {
            return img;
        }

        public String getSlug() {
            return slug;
        }

        public boolean isSelected() {
            return selected;
        }
    }
}
