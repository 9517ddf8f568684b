/*
 * Central string and number constants: preference names, server endpoints, bundle keys read from
 * received pushes, intent actions and request codes for notification callbacks, and meta-data
 * names. NotificationBuilder and PushHandler look up push keys such as message, gcm_title and the
 * carousel keys in the bundle by these exact strings, so renaming a value changes which payload
 * field is read.
 */
package com.evnolia.mobile;

public class VizConstants {

	public static final String TAG = "Evnolia";
	public static final String VIZ_SHARED_PREFS = "EVNOLIA";

	/**
	 * Not final, so it can be changed at runtime, unlike most constants here.
	 */
	public static boolean DEBUG = true;

	public static String SDK_API_VER = "5.4.1";

	// Server URL's
	public static final String ANALYZE_END_POINT = "analyzeURL";
	public static final String CLICK_END_POINT = "http://www.adserver.example/vizserver//www/delivery/ck.php";
	/**
	 * Base URL for push receipts. PushHandler appends vizardPN, bannerid, zoneid, deviceid and
	 * reqid as query parameters.
	 */
	public static final String IMPRESSION_END_POINT = "http://www.adserver.example/campaign/showad.php";

	// Prefs
	public static final String PREFS_ADV_ID = "advId";
	public static final String PREFS_CACHED_MESSAGES = "cacheMessages";
	public static final String PREFS_GCM_TOKEN = "gcmToken";
	public static final String PREFS_APP_VERSION_CODE = "appversion";

	// Encoding
	public static final String ENCODING = "UTF-8";

	// Keys
	public static final String APP_GCM_SERVICE = "appGcmService";
	public static final String APP_PROJECT_ID = "projectID";
	public static final String SKIP_GCM_REGISTRATION = "skipGCMRegistration";
	public static final String PACKAGE_ID = "packageId";
	public static final String ADVERTISING_ID = "advertisingId";
	public static final String GCM_TOKEN = "gcmToken";

	public static final String NOTIFICATION_ICON = "notification_icon";
	public static final String NOTIFICATION_ICON_SMALL = "notification_icon_small";

	// Evnolia Push keys
	public static final String GCM_PUSH_FROM = "push_from";
	public static final String GCM_PUSH_SOURCE_EVNOLIA = "evnolia";
	/**
	 * The value under this key selects the push kind. It is compared, ignoring case, with silent,
	 * carousel and df.
	 */
	public static final String GCM_EVNOLIA_PUSH_TYPE = "viz_push_type";
	public static final String GCM_EVNOLIA_SILENT_PUSH = "silent";
	public static final String GCM_PUSH_TYPE_CAROUSEL = "carousel";

	/**
	 * Intent action for both notification taps and product-cell taps sent to VizIntentService.
	 */
	public static final String ACTION_NOTIFICATION_CLICK = "notification_clicked";
	public static final String GCM_IMAGE_URL = "imageURL";
	public static final String GCM_TITLE = "gcm_title";
	public static final String GCM_MESSAGE = "message";
	public static final String GCM_SUBTEXT = "gcm_subtext";
	public static final String GCM_DEEP_LINK = "deeplink";
	public static final String GCM_ZONE_ID = "zoneid";
	public static final String GCM_BANNER_ID = "bannerid";
	public static final String GCM_NOTIFICATION_ID = "notificationid";

	// GCM Carousel Keys
	public static final String CAROUSEL_FRAMES = "frames";
	public static final String CAROUSEL_IMAGES = "images";
	public static final String CAROUSEL_DEEP_LINKS = "deeplinks";
	public static final String CAROUSEL_PRICES = "prices";
	/**
	 * Key of the JSON payload string that holds a carousel push's images, deeplinks and prices
	 * arrays.
	 */
	public static final String CAROUSEL_PAYLOAD = "cp";
	public static final String CAROUSEL_CURRENT_FRAME = "currentframe";
	/**
	 * Frame index read when redrawing a carousel. The prev and next buttons write a different key,
	 * CAROUSEL_CURRENT_FRAME.
	 */
	public static final String CAROUSEL_FRAME_POSITION = "position";
	/**
	 * Per-product keys used inside each generated frame object, not in the push bundle.
	 */
	public static final String CAROUSEL_PROD_IMAGE = "img";
	public static final String CAROUSEL_PROD_DL = "dl";
	public static final String CAROUSEL_PROD_PRICE = "price";
	public static final String ACTION_NOTIFICATION_DELETED = "notification_deleted";
	public static final String ACTION_CAROUSEL_NEXT = "nextFrame";
	public static final String ACTION_CAROUSEL_PREV = "prevFrame";

	public static final String GCM_PUSh_TYPE_DISPLAY_FRAME = "df";

	// Meta Data keys
	public static final String META_APP_PROJECT_ID = "Evnolia.PROJECT_ID";
	public static final String META_DEBUG_MODE = "Evnolia.DEBUG_MODE";
	public static final String META_APP_GCM_SERVICE = "Evnolia.APP_GCM_SERVICE";
	public static final String META_SKIP_GCM_REGISTRATION = "Evnolia.SKIP_GCM_REGISTRATION";
	public static final String META_CACHING_ENABLED = "Evnolia.DATA_CACHING";
	public static final String META_NOTIFICATION_ICON = "Evnolia.NOTIFICATION_ICON";
	public static final String META_NOTIFICATION_ICON_SMALL = "Evnolia.NOTIFICATION_ICON_SMALL";
	public static final String META_PACKAGE_ID = "Evnolia.VRM_ID";
	public static final String META_SERVER_URL = "Evnolia.SERVER_URL";

	/**
	 * PendingIntent request codes for the carousel next and prev buttons. They differ from each
	 * other and from the product cells' codes 1 to 3.
	 */
	public static final int ACTION_NEXT_NOTIFICATION_ID = 67;
	public static final int ACTION_PREV_NOTIFICATION_ID = 68;

	/**
	 * The pattern gives 8 date digits, a dash and 6 time digits on a 24-hour clock.
	 */
	public static final String DATE_FORMAT = "yyyyMMdd-HHmmss";

}
