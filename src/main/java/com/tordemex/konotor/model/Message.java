/*
 * Holds one chat message, created through the nested Builder. Callers set any subset of fields on
 * a Builder, and build copies them into a new Message through the private constructor. After that,
 * only the alias can change, through setAlias. Fields left unset on the builder keep Java
 * defaults: null for strings, 0 for numbers and false for read.
 */
package com.tordemex.konotor.model;

/**
 * One chat message, as kept in the {@code message} table.
 */
public class Message {

    /**
     * The only field with a setter, so a message's alias can be assigned after it is built.
     */
    private String alias;
    private String hostConversationAlias;
    private String messageUserAlias;
    /**
     * Held as a long, because millisecond counts such as 1,700,000,000,000 exceed the int limit of
     * about 2.1 billion.
     */
    private long createdMillis;
    private int messageType;
    private boolean read;
    private String text;
    private String binaryUrl;
    private int durationInSecs;
    private int uploadState;
    private long marketingId;
    /**
     * Picture and thumbnail dimensions are independent ints; each is 0 when the builder never set
     * it.
     */
    private int picHeight;
    private int picWidth;
    private int picThumbHeight;
    private int picThumbWidth;
    private String picUrl;
    private String picThumbUrl;
    private String messageActionUrl;
    private String messageActionLabel;

    /**
     * Private, so Builder.build is the only way to create a Message; each value is copied here, so
     * later builder changes do not reach a message already built.
     */
    private Message(Builder builder) {
        alias = builder.alias;
        hostConversationAlias = builder.hostConversationAlias;
        messageUserAlias = builder.messageUserAlias;
        createdMillis = builder.createdMillis;
        messageType = builder.messageType;
        read = builder.read;
        text = builder.text;
        binaryUrl = builder.binaryUrl;
        durationInSecs = builder.durationInSecs;
        uploadState = builder.uploadState;
        marketingId = builder.marketingId;
        picHeight = builder.picHeight;
        picWidth = builder.picWidth;
        picThumbHeight = builder.picThumbHeight;
        picThumbWidth = builder.picThumbWidth;
        picUrl = builder.picUrl;
        picThumbUrl = builder.picThumbUrl;
        messageActionUrl = builder.messageActionUrl;
        messageActionLabel = builder.messageActionLabel;
    }

    public String getAlias() {
        return alias;
    }

    /**
     * Changes the alias in place, so every holder of this Message reference sees the new value.
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getHostConversationAlias() {
        return hostConversationAlias;
    }

    public String getMessageUserAlias() {
        return messageUserAlias;
    }

    public long getCreatedMillis() {
        return createdMillis;
    }

    public int getMessageType() {
        return messageType;
    }

    /**
     * Follows the boolean getter form, so the field read is exposed as isRead rather than getRead.
     */
    public boolean isRead() {
        return read;
    }

    public String getText() {
        return text;
    }

    public String getBinaryUrl() {
        return binaryUrl;
    }

    public int getDurationInSecs() {
        return durationInSecs;
    }

    public long getMarketingId() {
        return marketingId;
    }

    public int getPicHeight() {
        return picHeight;
    }

    public int getPicWidth() {
        return picWidth;
    }

    public int getPicThumbHeight() {
        return picThumbHeight;
    }

    public int getPicThumbWidth() {
        return picThumbWidth;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getPicThumbUrl() {
        return picThumbUrl;
    }

    public String getMessageActionUrl() {
        return messageActionUrl;
    }

    public String getMessageActionLabel() {
        return messageActionLabel;
    }

    /**
     * Mutable and reusable: each setter stores its argument and returns the same builder for
     * chaining, e.g. new Builder().alias("a").text("hi").build().
     */
    public static class Builder {

        private String alias;
        private String hostConversationAlias;
        private String messageUserAlias;
        private long createdMillis;
        private int messageType;
        private boolean read;
        private String text;
        private String binaryUrl;
        private int durationInSecs;
        private int uploadState;
        private long marketingId;
        private int picHeight;
        private int picWidth;
        private int picThumbHeight;
        private int picThumbWidth;
        private String picUrl;
        private String picThumbUrl;
        private String messageActionUrl;
        private String messageActionLabel;

        /**
         * Setters do no checks; null strings and negative numbers are stored as given.
         */
        public Builder alias(String alias) {
            this.alias = alias;
            return this;
        }

        public Builder hostConversationAlias(String hostConversationAlias) {
            this.hostConversationAlias = hostConversationAlias;
            return this;
        }

        public Builder messageUserAlias(String messageUserAlias) {
            this.messageUserAlias = messageUserAlias;
            return this;
        }

        public Builder createdMillis(long createdMillis) {
            this.createdMillis = createdMillis;
            return this;
        }

        public Builder messageType(int messageType) {
            this.messageType = messageType;
            return this;
        }

        /**
         * Leaving read unset keeps it false, so a built message counts as unread unless marked
         * otherwise.
         */
        public Builder read(boolean read) {
            this.read = read;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder binaryUrl(String binaryUrl) {
            this.binaryUrl = binaryUrl;
            return this;
        }

        public Builder durationInSecs(int durationInSecs) {
            this.durationInSecs = durationInSecs;
            return this;
        }

        /**
         * Leaving uploadState unset keeps it 0.
         */
        public Builder uploadState(int uploadState) {
            this.uploadState = uploadState;
            return this;
        }

        /**
         * Takes a long, matching the marketingId field; 0 when never called.
         */
        public Builder marketingId(long marketingId) {
            this.marketingId = marketingId;
            return this;
        }

        public Builder picHeight(int picHeight) {
            this.picHeight = picHeight;
            return this;
        }

        public Builder picWidth(int picWidth) {
            this.picWidth = picWidth;
            return this;
        }

        public Builder picThumbHeight(int picThumbHeight) {
            this.picThumbHeight = picThumbHeight;
            return this;
        }

        public Builder picThumbWidth(int picThumbWidth) {
            this.picThumbWidth = picThumbWidth;
            return this;
        }

        public Builder picUrl(String picUrl) {
            this.picUrl = picUrl;
            return this;
        }

        public Builder picThumbUrl(String picThumbUrl) {
            this.picThumbUrl = picThumbUrl;
            return this;
        }

        public Builder messageActionUrl(String messageActionUrl) {
            this.messageActionUrl = messageActionUrl;
            return this;
        }

        public Builder messageActionLabel(String messageActionLabel) {
            this.messageActionLabel = messageActionLabel;
            return this;
        }

        /**
         * Every call creates a new Message and the builder keeps its values. For example,
         * building, changing only text, and building again gives two messages that differ only in
         * text.
         */
        public Message build() {
            return new Message(this);
        }
    }
}
