/*
 * Shared constants: order and rating labels, deep-link scheme names, message types with their
 * colours, time spans in milliseconds, colour values and names of stored settings.
 */
package com.evlanix.android.util;

public class Constants {
    public static final int AVERAGE_LIKES = 3;
    public static final String EMPTY_STRING = "", COD = "cod",
            PREPAID = "payu_redirect", ORDER_NO = "com.voonik.android.util." + "Orderno",
            ORDER_TYPE = "com.voonik.android.util." + "OrderType",  RATING = "Rating",
            RATING_STAR_CLICK = "Star Click", RATING_POPUP_OPENED = "Popup Opened", RATING_RATE_NOW = "Rate Now",
            RATING_SUBMIT = "Submit", RATING_POPUP_REQUESTED = "Popup Requested";
    public static final int MIN_LIKES = 5, MIN_DISLIKES = 5;
    public static final String DEEPLINK_SCHEME_NAME_APP_INDEXING = "evlanix", DEEPLINK_SCHEME_NAME_REGULAR = "http";
    public static final int MESSAGE_TYPE_ERROR = 0;
    public static final int MESSAGE_TYPE_WARNING = 1;
    public static final int MESSAGE_TYPE_INFO = 2;
    /**
     * Indexed by the MESSAGE_TYPE values, so error, warning and info map to COLOR_RED,
     * COLOR_ORANGE and COLOR_GREEN, in that order.
     */
    public static final int[] MESSAGE_TYPE_COLOR = {0xFF990000, 0xFFFF9900, 0xFF568C40};
    /**
     * 60 × 60 × 1000 = 3,600,000.
     */
    public static final long HOUR_IN_MILLISECONDS = 3600000l;
    /**
     * 24 × 3,600,000 = 86,400,000. The multiplication is exact in long.
     */
    public static final long DAY_IN_MILLISECONDS = 24 * HOUR_IN_MILLISECONDS;

    public static final int COLOR_RED = 0xFF990000;
    public static final int COLOR_ORANGE = 0xFFFF9900;
    public static final int COLOR_GREEN = 0xFF568C40;
    public static final int COLOR_WHITE = 0xFFFFFFFF;
    public static final int COLOR_BLACK = 0xFF111000;
    public static final int COLOR_BLUE = 0xFF3399CC;

    /**
     * These names are not final, unlike the rest, so any code can reassign them at runtime.
     */
    public static String APP_VERSION_NAME = "app_version_name", APP_VERSION_CODE = "app_version_code",
            ENVIRONMENT = "environment", SUPPORT_PHONE_NUMBER = "support_phone_number",
            SUPPORT_EMAIL = "support_email", APP_PRODUCT_SHARE_LINK = "app_product_share_link",
            APP_PRODUCT_SHARE_PICTURE = "app_product_share_picture", APP_PRODUCT_SHARE_TITLE = "app_product_share_title",
            APP_PRODUCT_SHARE_CAPTION = "app_product_share_caption",
            APP_PRODUCT_SHARE_DESCRIPTION = "app_product_share_description", VOONIK_SESSION = "_voonik_session",
            DEVICE_ID = "device_id";
}
