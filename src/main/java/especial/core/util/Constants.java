/*
 * Holds app-wide constants: an app name, environment and feature flags, host and API base URLs for
 * each backend, third-party identifiers, and string keys. Some keys, such as USER_ID, are used
 * with SharedPref and the rest name stored or sent values. All members are static, so they are
 * read through the class name.
 */
package especial.core.util;

public class Constants {

    public static final String NAME = "STOREFRONT";

    /**
     * Compile-time constants like this one are inlined into the classes that use them, so a change
     * needs those classes recompiled too.
     */
    public static final boolean PRODUCTION = true;

    public static final String STATIC_HOST = "http://www.shop.example/";

    /**
     * Unlike STATIC_HOST, these base URLs have no scheme; each ends with a slash.
     */
    public static final String VILARA_PROD_URL = "api.shop.example/";
    /**
     * The dev URLs for VILARA and EVLANIX hold the same host.
     */
    public static final String VILARA_DEV_URL = "seller.elite.example/";

    public static final String EVLANIX_PROD_URL = "api.partner.example/";
    public static final String EVLANIX_DEV_URL = "seller.elite.example/";

    public static final String VOONIK_PROD_URL = "api.store.example/";
    public static final String VOONIK_DEV_URL = "api.store-dev.example/";

    /**
     * Production and dev hold the same value here, so switching environment does not change this
     * host.
     */
    public static final String STYLE_PROD_URL = "style.store-dev.example/";
    public static final String STYLE_DEV_URL = "style.store-dev.example/";

    public static final String DORTARIX_MERCHANT_ID = "YOUR_DORTARIX_MERCHANT_ID";
    public static final String fb_id = "YOUR_FACEBOOK_APP_ID";
    public static final String SECRET_KEY = "YOUR_16_BYTE_KEY";

    /**
     * Fixed at true at compile time, so it cannot be turned off at run time.
     */
    public static final boolean LOGGING = true;

    public static final String RECENT_SEARCH = "RECENT_SEARCH";
    public static final String USER_PROFILE_PICTURE = "USER_PROFILE_PICTURE";

    public static final String USER_NAME = "USER_NAME";
    public static final String USER_ID = "USER_ID";
    public static final String USER_PREF = "USER_PREF";
    public static final String EMPTY_STRING = "";
    public static final String APP_VERSION_NAME = "app_version_name";
    public static final String APP_VERSION_CODE = "app_version_code";
    public static final String ENVIRONMENT = "environment";
    public static final String ENVIRONMENT_NAME = "production";
    public static final String DEVICE_ID = "device_id";
    /**
     * These two are not final, unlike their neighbours, so any code can reassign them at run time
     * and later readers see the new value.
     */
    public static String NOTIFICATION_TOKEN_ID = "mcg_id";
    public static String UPDATED_NOTIFICATION_TOKEN_ID = "wen_mcg_id";
    public static final String VOONIK_SESSION = "_voonik_session";
    public static final String REGISTRATION_ID_LAST_STORED_TIME = "REGISTRATION_ID_LAST_STORED_TIME";
    public static final String REGISTERED_APP_VERSION = "REGISTERED_APP_VERSION";

    public static final String NOTIFICATION_REG_ID = "NOTIFICATION_REG_ID";
    public static final String VIGEON_COOKIE = "vigeon_cookie";
    public static final String CART_COUNT = "CART_COUNT";

    public static final String CART_EMAIL = "CART_EMAIL";
    public static final String LAST_PUSH_RECEIVED_TIME = "LAST_PUSH_RECEIVED_TIME";
    public static final boolean ENABLE_WALLET = true;

    public static final String PINCODE = "PINCODE";

    public static final String VISTED_PDP = "VISTED_PDP";

    public static final String PROMO_NOTIFICATIONS_ID = "PROMO_NOTIFICATIONS_ID";

    public static final String PULL_FREQUENCY_SLOW = "PULL_FREQUENCY_SLOW";
    public static final String PULL_FREQUENCY = "PULL_FREQUENCY";

    public static final String NOTIFICATION_READ_PENDING = "NOTIFICATION_READ_PENDING";
    /**
     * The stored key is the short string "p_n_l", not the constant's name, so renaming the
     * constant keeps existing stored data readable.
     */
    public static final String PENDING_NOTIFICATIONS_LIST = "p_n_l";
    public static final String DELIVERED_NOTIFICATIONS_LIST = "DELIVERED_NOTIFICATIONS_LIST";

    public static final String LAST_PULLED_TIME = "LAST_PULLED_TIME";
    public static final String APP_RATE_POPUP_COUNT = "APP_RATE_POPUP_COUNT";
    public static final String APP_RATE_POPUP_WISHLIST_COUNT = "APP_RATE_POPUP_WISHLIST_COUNT";

    /**
     * Both products are computed in int arithmetic and then widened to long. The day value,
     * 24*60*60*1000 = 86,400,000, still fits in an int, so neither overflows; the hour value is
     * 3,600,000.
     */
    public static final long HOUR_IN_MILLISECONDS = 60 * 60 * 1000;
    public static final long DAY_IN_MILLISECONDS = 24 * 60 * 60 * 1000;

    public static final String NOTIF_JOB = "Gcm Task listen to Notif";
    public static final String RATING_POPUP_LAST_SHOWN_TIME = "RATING_POPUP_LAST_SHOWN_TIME";
    public static final String USER_EMAIL = "USER_EMAIL";

    public static final String IS_COUNTRY_CODE_SET = "is_country_code_set";

    public static final String USER_GENDER = "USER_GENDER";
    public static final String USER_COUNTRY_ID = "USER_COUNTRY_ID";
    public static final String USER_COUNTRY_CODE = "USER_COUNTRY_CODE";
    public static final String USER_COUNTRY_NAME = "USER_COUNTRY_NAME";
    public static final String INTENT_CATEGORY_PAGE = "INTENT_CATEGORY_PAGE";
    public static final String APP_UPDATED = "APP_UPDATED";
    public static final String APP_RATED = "APP_RATED";
    public static final String USER_CREDITS = "USER_CREDITS";
    public static final String COOKIE_PREF = "COOKIE_PREF";
}
