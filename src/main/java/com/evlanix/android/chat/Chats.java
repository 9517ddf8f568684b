/*
 * Chat transcript model: a list of rows, each with an alignment, text, time, slug, answer options
 * and a multi-select flag. FragmentChat appends rows it builds with the full constructor and also
 * appends the rows of each server answer. Only the error and retry flags change after a row is
 * created.
 */
package com.evlanix.android.chat;

import java.util.ArrayList;
import java.util.List;

public class Chats {
    /**
     * Starts empty rather than null, so rows can be appended at once.
     */
    private List<Inputs> inputs = new ArrayList<>();

    public List<Inputs> getInputs() {
        return inputs;
    }

    public static class Inputs {
        private String text;
        private String time;
        private String slug;
        private String align;
        private List<ChatQuestions.Options> options;
        private boolean multi_select;
        /**
         * Set when sending this row's question failed; FragmentChat clears it on a later success.
         */
        private boolean error;
        private boolean retry;

        public Inputs(String align, String text, String time, String slug, List<ChatQuestions.Options> options, boolean multi_select, boolean error) {
            this.align = align;
            this.text = text;
            this.time = time;
            this.slug = slug;
            this.options = options;
            this.multi_select = multi_select;
            this.error = error;
        }

        /**
         * Leaves every field null or false.
         */
        public Inputs() {
        }

        public String getText() {
            return text;
        }

        public String getTime() {
            return time;
        }

        public String getSlug() {
            return slug;
        }

        public String getAlign() {
            return align;
        }

        public List<ChatQuestions.Options> getOptions() {
            return options;
        }

        public boolean isMulti_select() {
            return multi_select;
        }

        public boolean isError() {
            return error;
        }

        public void setError(boolean error) {
            this.error = error;
        }

        public boolean isRetry() {
            return retry;
        }

        public void setRetry(boolean retry) {
            this.retry = retry;
        }
    }
}
