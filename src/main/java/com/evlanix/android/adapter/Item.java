/*
 * Holds a title, an image URL and a pair of profile property and value ids; the ids are public and
 * the title and URL are package-visible.
 */
package com.evlanix.android.adapter;

public class Item {
	  public int profile_property_id;
	  public int profile_property_value_id;
	  String title;
	  String imageUrl;
	  
	  public Item(String title, String imageUrl, int profile_property_id, int profile_property_value_id) {
	      this.title = title;
	      this.imageUrl = imageUrl;
	      this.profile_property_id = profile_property_id;
	      this.profile_property_value_id = profile_property_value_id;
	  }
}
