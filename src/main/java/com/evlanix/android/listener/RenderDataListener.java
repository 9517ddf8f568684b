/*
 * Callback that receives a JSONObject to render.
 */
package com.evlanix.android.listener;

import org.json.JSONObject;

public interface RenderDataListener {
	public void onDataRender(final JSONObject json);
}
