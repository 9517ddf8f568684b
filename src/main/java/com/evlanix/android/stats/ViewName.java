package com.evlanix.android.stats;

/*
 * This enum is to standardise the view names provided to Stats Gathering Service
 */
public enum ViewName {
	/**
	 * Each constant needs a matching entry in StatsManager's interest-level map.
	 */
	LIKEORNOT, FEED, PDP, DETAIL, ZOOM
}
