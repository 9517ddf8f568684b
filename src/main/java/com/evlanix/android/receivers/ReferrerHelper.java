/*
 * Parses the install referrer saved in shared preferences into utm field-value pairs and exposes
 * one getter per utm field. The URL-decoded referrer is cached in a static field. Each getter
 * reparses the cached string on every call. A separate overload parses the query part of any URL
 * string given to it.
 */
package com.evlanix.android.receivers;

import android.util.Log;

import com.evlanix.android.util.SharedPref;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class ReferrerHelper {
	static final String SOURCE = "utm_source";
	static final String MEDIUM = "utm_medium";
	static final String TERM = "utm_term";
	static final String CONTENT = "utm_content";
	static final String CAMPAIGN = "utm_campaign";
	public static final String DIRECT = "direct";
	public static final String REFERRER = "referrer";

	/**
	 * Cache for the URL-decoded referrer; it is refilled from preferences only while it is null or
	 * empty, so once set it is reused.
	 */
	private static String referrer;
	private static final String TAG = ReferrerHelper.class.getSimpleName();
	
	
	private static String getReferrer(){
		if( (ReferrerHelper.referrer == null) || ReferrerHelper.referrer.isEmpty()){
			try {
				ReferrerHelper.referrer = URLDecoder.decode(SharedPref.getInstance().getPrefString("referrer"), "UTF-8");
				Log.d(TAG, "decoded referrer: " + ReferrerHelper.referrer);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return ReferrerHelper.referrer;
	}

	public static Map<String, String> parseReferrer() {
		String referrer = getReferrer();
		// Splits on & only; values are not decoded again because the whole string was already
		// decoded in getReferrer.
		String[] array = referrer.split("&");
		Map<String, String> fieldValueMap = new HashMap<String, String>();
		for (String string : array) {
			String f, v;
			int index = string.indexOf("=");
			// Keeps a pair only if it has = with at least one character after it, so
			// utm_source=g&utm_medium=&x gives just {utm_source=g}. A repeated key keeps its last
			// value.
			if (string.length() > 0 && string.length() > index + 1
					&& index != -1) {
				f = string.substring(0, index);
				v = string.substring(index + 1, string.length());
				fieldValueMap.put(f, v);
			}
		}
		return fieldValueMap;
	}
	
	public static Map<String, String> parseReferrer(String url) {
		Map<String, String> fieldValueMap = new HashMap<String, String>();
		// With no ? the index is -1, and adding 1 makes it 0, so the whole string is parsed; for
		// example, a?k=v&z gives {k=v}.
		for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
			int index = pair.indexOf("=");
			if (index != -1 && pair.length() > index + 1) {
				fieldValueMap.put(pair.substring(0, index), pair.substring(index + 1));
			}
		}
		return fieldValueMap;
	}

	public static String getSource(){
		return parseReferrer().get(SOURCE);
	}
	
	public static String getMedium(){
		return parseReferrer().get(MEDIUM);
	}
	
	public static String getTerm(){
		return parseReferrer().get(TERM);
	}
	
	public static String getContent(){
		return parseReferrer().get(CONTENT);
	}
	
	public static String getCampaign(){
		return parseReferrer().get(CAMPAIGN);
	}
	
}
