/*
 * Models one search suggestion read from JSON of the form {"search_term": {...}}. The outer class
 * only wraps the SearchTerm, which holds the suggested term, its slug and id, an active flag and
 * several integer counters. SearchSuggestionAdapter collects a JSON array of these into a
 * SearchSuggestionList.
 */
package especial.core.model;

import java.io.Serializable;

public class SearchSuggestion implements Serializable {
    private SearchTerm search_term;

    public SearchTerm getSearch_term() {
        return search_term;
    }

    public void setSearch_term(SearchTerm search_term) {
        this.search_term = search_term;
    }


    /**
     * Plain field holder with a getter and a setter for each field; any field never set stays
     * false, 0 or null.
     */
    public static class SearchTerm implements Serializable {
        private boolean active;
        private String activity_object_id;
        /**
         * count, daily_usage_count and products_count are separate int counters, and this class
         * does not relate them to one another.
         */
        private int count;
        private int daily_usage_count;
        private String id;
        /**
         * no_index is stored as an int, not a boolean, so whatever number is set is kept as is.
         */
        private int no_index;
        private int products_count;
        private String slug;
        private String term;

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public String getActivity_object_id() {
            return activity_object_id;
        }

        public void setActivity_object_id(String activity_object_id) {
            this.activity_object_id = activity_object_id;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getDaily_usage_count() {
            return daily_usage_count;
        }

        public void setDaily_usage_count(int daily_usage_count) {
            this.daily_usage_count = daily_usage_count;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getNo_index() {
            return no_index;
        }

        public void setNo_index(int no_index) {
            this.no_index = no_index;
        }

        public int getProducts_count() {
            return products_count;
        }

        public void setProducts_count(int products_count) {
            this.products_count = products_count;
        }

        public String getSlug() {
            return slug;
        }

        public void setSlug(String slug) {
            this.slug = slug;
        }

        public String getTerm() {
            return term;
        }

        public void setTerm(String term) {
            this.term = term;
        }
    }
}
