/*
 * Fans one HTTP response out to several handlers. Status code 200 goes to each handler's callback
 * with null extra properties. Any other code goes to onError, with the response body passed as the
 * message.
 */
package com.evlanix.android.util;

import android.util.Log;

import com.androidquery.callback.AjaxStatus;

import java.util.Properties;

public class CallbackWrapperStack {

	public interface CallbackWrapper {

		public void callback(String url, String jsonStr, AjaxStatus status, Properties extraProps);

		public void onError(String url, String message, AjaxStatus status);
	};

	private CallbackWrapper[] callbackWrapperObjects;

	public CallbackWrapperStack(CallbackWrapper callbackWrapObjects[]) {
		callbackWrapperObjects = callbackWrapObjects;
	}

	/**
	 * Returns the name of this class's response method, "callback".
	 */
	public String callbackMethod() {
		return "callback";
	}

	public void callback(String url, String jsonStr, AjaxStatus status) {
		Log.d("CallbackWrapperStack", "url " + url + "  message " + status.getMessage() + " ,error " + status.getError() + ", code= " + status.getCode());
		// Handlers are called in array order, and null slots are skipped.
		for (int i = 0; i < callbackWrapperObjects.length; i++) {
			if (callbackWrapperObjects[i] != null) {
				if (status.getCode() != 200) {
					callbackWrapperObjects[i].onError(url, jsonStr, status);
				} else {
					callbackWrapperObjects[i].callback(url, jsonStr, status, null);
				}
			}
		}
	}

	public void onError(String url, String message, AjaxStatus status) {
	}
}
