/*
 * Holds a single shared key string, URL, qualified with the feed package name.
 */
package com.evlanix.android.feed;

public class FeedConstants {
	public static final String URL = "com.evlanix.android.feed.URL";
}
