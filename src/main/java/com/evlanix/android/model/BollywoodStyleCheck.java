/*
 * Holds one style-check feed item, adding to FeedItem a posting time, a poster, a model image,
 * category and comment JSON arrays, a dislike count, a position and a title. Each field is read
 * and written through a plain getter and setter pair with no checks.
 */
package com.evlanix.android.model;

import org.json.JSONArray;

public class BollywoodStyleCheck extends FeedItem{
		private String postedTime;
	    private String modelImage;
	    private JSONArray category;
	    private String postedBy;
	    
	    /**
	     * The dislike count is kept as text and is never parsed as a number here.
	     */
	    private String disLikeCount;
	    private int position;
	    private JSONArray comments;
	    private String title;

		public String getPostedTime() {
			return postedTime;
		}

		public void setPostedTime(String postedTime) {
			this.postedTime = postedTime;
		}

		/**
		 * The getters return the stored JSONArray itself, so edits made through it change this
		 * item.
		 */
		public JSONArray getCategory() {
			return category;
		}

		public void setCategory(JSONArray category) {
			this.category = category;
		}

		public String getPostedBy() {
			return postedBy;
		}

		public void setPostedBy(String postedBy) {
			this.postedBy = postedBy;
		}

		public String getDisLikeCount() {
			return disLikeCount;
		}

		public void setDisLikeCount(String disLikeCount) {
			this.disLikeCount = disLikeCount;
		}

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public JSONArray getComments() {
			return comments;
		}

		/**
		 * The argument is stored in comments even though its parameter is named category.
		 */
		public void setComments(JSONArray category) {
			this.comments = category;
		}

        public String getTitle() {
                return title;
            }

         public void setTitle(String title) {
            this.title = title;
            }

         public void setModelImage(String modelImage) {
            this.modelImage = modelImage;
            }

         public String getModelImage() {
            return modelImage;
            }

}
