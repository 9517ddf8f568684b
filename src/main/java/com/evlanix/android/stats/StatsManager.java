/*
 * Batches per-view stats five at a time and posts each full batch to the server. Between posts it
 * mirrors the buffered activity object ids into SharedPref "viewed_aoids". The static buffer is
 * shared by addStat and flush and is replaced after every post. trackActivity sends one activity
 * event at once, outside the buffer.
 */
package com.evlanix.android.stats;

import android.util.Log;

import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.SharedPref;

import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsManager {
	private static final String TAG = "StatsManager";
	private static LimitBuffer buffer = new LimitBuffer(5);
	private static final HashMap<ViewName, String[]> VIEWNAME_TO_INTERESTLEVEL = new HashMap<ViewName, String[]>() {		   
		{
		    put(ViewName.LIKEORNOT, new String[]{"feed_view", "6"});
		    put(ViewName.FEED, new String[]{"feed_view", "10"});
		    put(ViewName.PDP, new String[]{"page_view", "20"});
		    put(ViewName.DETAIL, new String[]{"page_view", "20"});
		    put(ViewName.ZOOM, new String[]{"fullscreen_view", "25"});
		}
	};
	
	/**
	 * Returns true only when this call filled the buffer and triggered a post, which is the fifth
	 * call for a fresh buffer.
	 */
	public static boolean addStat(int activityObjectId, ViewName view, int timeSpent) 
	{
		// I am using a buffer of 5 so that I dont initiate a http connection immediately
		Object[] data = null;
		try 
		{
			// Every ViewName value has an entry, so lookup succeeds for any non-null view.
			String interestLevel[] = VIEWNAME_TO_INTERESTLEVEL.get(view);

			// Stats are [activity_object_id] array which has map of user_stat(user_stat.id, user_stat)
			JSONObject statsRow = new JSONObject();
			// For example, FEED with timeSpent 12 gives {"feed_view":"12","interest_level":"10"}.
			statsRow.put(interestLevel[0], "" + timeSpent);
			statsRow.put("interest_level", interestLevel[1]);
			data = buffer.add(new Object[] { "" + activityObjectId, statsRow});

			
			if(data != null)
			{
				postToServer(data);
				// The buffer is replaced because its old slots are never cleared. Reusing it would
				// leave already-posted ids in the next "viewed_aoids" list.
				buffer = new LimitBuffer(5);
				
				SharedPref.getInstance().removePref("viewed_aoids");
			}
			else
			{
				// "viewed_aoids" is rebuilt from scratch on each call from the non-null buffered
				// entries, in slot order.
				Object[] temp_data = buffer.getBufferData();
				
				SharedPref.getInstance().removePref("viewed_aoids");
				
				JSONArray aoidsArray = new JSONArray();
				
				for(int i = 0; i < temp_data.length; ++i)
				{
					Object[] d = (Object[]) temp_data[i];
					if(d != null)
					{
						aoidsArray.put(d[0]);
					}
				}
				SharedPref.getInstance().setPref("viewed_aoids", aoidsArray);
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return (data != null);
	}

	/**
	 * The event is posted at once with no response handler. If a put fails, the partly filled form
	 * is still sent.
	 */
	public static void trackActivity(String activityType, String receiverIdOrSlug, String objectId, String objectType) {
		String url = "/user_activities/track";

		Properties headers = new Properties();
		JSONObject formData = new JSONObject();
		try {
			formData.put("activity_type_id", activityType);
			formData.put("receiver_id", receiverIdOrSlug);
			formData.put("object_id", objectId);
			formData.put("object_type", objectType);
		} catch (JSONException e) {
			GoogleAPIUtil.getInstance().logCaughtException(e);
			e.printStackTrace();
		}
		headers.setProperty("Content-Type", "application/json");
		HttpClientHelper.getInstance().request(1, url, headers, formData.toString(), null);
	}
	
	/**
	 * Posts whatever is buffered, even a partial batch; an all-empty buffer sends nothing. It then
	 * starts a fresh buffer. "viewed_aoids" is left as it was.
	 */
	public static void flush()
	{
		Object[] data = buffer.flush();
		postToServer(data);
		buffer = new LimitBuffer(5);
	}
	
	private static void postToServer(Object[] data)
	{
		try {
			JSONObject formData = new JSONObject();
			JSONObject stats = new JSONObject();
			JSONObject userStats = new JSONObject();

			
			boolean emptyStat = true;
			for(int i = 0; i < data.length; ++i)
			{
				Object[] d = (Object[]) data[i];
				if(d != null)
				{
					// Entries are keyed by activity object id, so two views of the same id in one
					// batch keep only the later stats row.
					userStats.put("" + d[0], d[1]);
					emptyStat = false;
				}
			}
			
			
			// If no valid data was found in the buffer
			if(emptyStat)
				return;
			
			// Stats are [user_id][activity_object_id] array which has map of user_stat(user_stat.id, user_stat)
			
			stats.put("0", userStats);
			
			formData.put("stats", stats);
			Properties headers = new Properties();

			headers.setProperty("Content-Type", "application/json");
			String url = "actor_activity_object_stats/addstats";
			
			// The payload has the shape {"stats":{"0":{"<aoid>":{...}}}}.
			Log.d(TAG, "Flashing stats to server " + formData);
			
			HttpClientHelper.getInstance().request(1, url, headers, formData.toString(), null);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
