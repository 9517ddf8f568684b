/*
 * Sends order, screen-view and event data to analytics endpoints through HttpClientHelper's
 * analytics client, each kind gated by its own AppConfig flag. Each flag is read into a static
 * field on first use and kept for the life of the process, while the endpoint URLs are re-read on
 * every send. trackScreenView records the current screen name, which later trackEvent calls
 * attach. init loads the blocked-event list from AppConfig; until it runs, the list is empty and
 * no event is filtered. getInstance lazily creates one shared instance.
 */
package com.evlanix.android.util;

import android.util.Log;

import com.evlanix.android.http.HttpClientHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoonikAnalyticsUtil {

	private static VoonikAnalyticsUtil instance = null;

	/**
	 * null means not yet read from AppConfig; once set, the value stays fixed even if the config
	 * changes later.
	 */
	private static Boolean enableVoonikAnalyticsForEventData = null;
	private static Boolean enableVoonikAnalyticsForOrderData = null;
	private static Boolean enableVoonikAnalyticsForScreenData = null;

	private static String voonikAnalyticsEventUrl = null;
	private static String voonikAnalyticsOrderUrl = null;
	private static String voonikAnalyticsScreenUrl = null;

	/**
	 * Static, so it is attached to every event sent after the most recent screen view.
	 */
	private static String currentScreenName = null;
	/**
	 * Entries are either a bare category or 'category_action'.
	 */
	private List<String> blockedEvents = new ArrayList<>();

	public void init() {
		// Replaces the list with a fixed-size list built from the comma-separated config value.
		blockedEvents = Arrays.asList(AppConfig.getInstance().get("blocked_events", "").split(","));
	}

	public void sendEcommerceData(JSONObject orderData) {
		if (enableVoonikAnalyticsForOrderData == null) {
			enableVoonikAnalyticsForOrderData = Boolean.valueOf(AppConfig.getInstance().get("enable_voonik_analytics_for_order_data", "false"));
		}

		if (enableVoonikAnalyticsForOrderData) {
			voonikAnalyticsOrderUrl = AppConfig.getInstance().get("voonik_analytics_order_url", "http://analytics.trackerhost.example/analyse_order.json");
			Log.d("VoonikAnalyticsUtil", "sendEcommerceData " + orderData);
			HashMap<String, Object> voonikAnalyticsCharge = new HashMap<>();
			// Amount and TotalAmount both take grand_total_amount. optInt truncates fractions, so
			// 499.5 becomes 499, and missing keys give 0 or an empty string.
			voonikAnalyticsCharge.put("Charged ID", orderData.optString("order_number"));
			voonikAnalyticsCharge.put("Amount", orderData.optInt("grand_total_amount"));
			voonikAnalyticsCharge.put("Sellers", orderData.optString("sellers"));
			voonikAnalyticsCharge.put("TotalTax", orderData.optInt("total_tax"));
			voonikAnalyticsCharge.put("ShippingCharges", orderData.optInt("shipping_charges"));
			voonikAnalyticsCharge.put("TotalAmount", orderData.optInt("grand_total_amount"));

			try {
				// getJSONArray throws when cart_items is missing or not an array, and getString
				// below throws without order_number. Either way the catch skips the send, so
				// nothing is reported for that order.
				JSONArray items = orderData.getJSONArray("cart_items");
				ArrayList<HashMap<String, Object>> itemList = new ArrayList<>();

				for (int i = 0; i < items.length(); i++) {
					JSONObject itemData = items.getJSONObject(i);
					HashMap<String, Object> voonikAnalyticsItem = new HashMap<>();
					voonikAnalyticsItem.put("Title", itemData.optString("title"));
					// Quantity defaults to 1 when the item has none.
					voonikAnalyticsItem.put("Quantity", itemData.optInt("quantity", 1));
					voonikAnalyticsItem.put("Price", itemData.optInt("price"));
					voonikAnalyticsItem.put("Product SKU", itemData.optString("sku"));
					voonikAnalyticsItem.put("Order Number", orderData.getString("order_number"));
					itemList.add(voonikAnalyticsItem);
				}
				HashMap<String, Object> analyticsOrderData = new HashMap<>();
				analyticsOrderData.put("user_id", SharedPref.getInstance().getPref("user_id"));
				analyticsOrderData.put("cart_items", itemList);
				analyticsOrderData.put("charge_details", voonikAnalyticsCharge);

				HttpClientHelper.getAnalyticsInstance().request(1, voonikAnalyticsOrderUrl, null, analyticsOrderData, null);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void trackScreenView(String screenName) {
		// The name is stored before the flag check, so events pick it up even when screen data is
		// disabled.
		currentScreenName = screenName;
		if (enableVoonikAnalyticsForScreenData == null) {
			enableVoonikAnalyticsForScreenData = Boolean.valueOf(AppConfig.getInstance().get("enable_voonik_analytics_for_screen_data", "false"));
		}

		if (enableVoonikAnalyticsForScreenData) {
			voonikAnalyticsScreenUrl = AppConfig.getInstance().get("voonik_analytics_screen_url", "http://analytics.trackerhost.example/analyse_screen.json");
			HashMap<String, Object> analyticsScreenData = new HashMap<>();
			analyticsScreenData.put("user_id", SharedPref.getInstance().getPref("user_id"));
			analyticsScreenData.put("screen_name", currentScreenName);

			HttpClientHelper.getAnalyticsInstance().request(1, voonikAnalyticsScreenUrl, null, analyticsScreenData, null);
		}
	}

	public static VoonikAnalyticsUtil getInstance() {
		if (instance == null) {
			instance = new VoonikAnalyticsUtil();
		}
		return instance;
	}

	public void trackEvent(String category, String action, String label) {
		if (enableVoonikAnalyticsForEventData == null) {
			enableVoonikAnalyticsForEventData = Boolean.valueOf(AppConfig.getInstance().get("enable_voonik_analytics_for_event_data", "false"));
		}
		if (enableVoonikAnalyticsForEventData) {
			// An event is dropped if its category, or its category and action joined by '_', is in
			// the blocked list. For example, blocking 'cart_add' drops only category 'cart' with
			// action 'add'.
			if (!blockedEvents.contains(category)) {
				if (!blockedEvents.contains(category + "_" + action)) {
					voonikAnalyticsEventUrl = AppConfig.getInstance().get("voonik_analytics_event_url", "http://analytics.trackerhost.example/analyse_event.json");
					HashMap<String, Object> analyticsEventData = new HashMap<>();
					analyticsEventData.put("user_id", SharedPref.getInstance().getPref("user_id"));
					analyticsEventData.put("category", category);
					analyticsEventData.put("action", action);
					analyticsEventData.put("label", label);
					// Still null if trackScreenView has never been called.
					analyticsEventData.put("screen_name", currentScreenName);

					HttpClientHelper.getAnalyticsInstance().request(1, voonikAnalyticsEventUrl, null, analyticsEventData, null);
				}
			}
		}
	}
}
