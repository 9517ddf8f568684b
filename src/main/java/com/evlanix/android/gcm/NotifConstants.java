/*
 * Holds the shared key strings under which notification data is stored and looked up in config
 * maps, JSON extras and intent extras, plus one default count. Interface fields are implicitly
 * public static final, so every implementer and caller sees the same constants.
 */
package com.evlanix.android.gcm;

public interface NotifConstants {
    String POSITION = "position";
    String TYPES = "types";
    String NAMES = "names";
    String IMAGES = "images";
    String OPTIONS = "options";
    String LENGTH = "length";
    String FRAMES_VAL = "frames_val";

    String EXTRA_DETAILS = "extra_details";
    String MESSAGE = "message";
    String TYPE = "type";
    String CONTENT_TEXT = "contentText";
    String CONTENT_TITLE = "contentTitle";
    /**
     * The value differs from the name: NotificationUtilityService writes this string as the
     * notifiable_type of its carousel product taps.
     */
    String PROMOTIONAL_NOTIF = "ProductCategory";
    /**
     * Same string as CONTENT_TITLE, so either name reads or writes the same entry.
     */
    String TITLE = "contentTitle";
    String DESCRIPTION = "description";
    String IMAGE = "image";
    String DEEPLINK = "deeplink";
    String DEEPLINKS = "deeplinks";
    String NAME = "name";
    String PRICE = "price";
    String PRICES = "prices";
    String MRP = "mrp";
    String DISCOUNT = "discount";
    String N_PRODUCTS = "nProducts";
    /**
     * Equals NotificationPublisher.NOTIFICATION_ID, so both name the same intent extra.
     */
    String NOTIFICATION_ID = "notification_id";
    /**
     * NotificationPublisher puts "scheduled" under this key and a yyyy-MM-dd HH:mm:ss timestamp
     * under N.
     */
    String T = "t";
    String N ="n";
    String NOTIFY = "notify";
    String BIG_TEXT = "big_text";
    String BIG_IMAGE = "big_image";
    String PACKAGE_NAME = "packageName";

    String NOTIFICATION_COUNT = "notification_count";
    String NOTIFICATION_CLICKED = "notification_clicked";
    String NOTIFICATION_DELETED = "notification_deleted";
    String NOTIFICATION_TYPE = "notification_type";
    String NOTIFIABLE_TYPE = "notifiable_type";
    Integer DEFAULT_NOTIF_COUNT = 0;
    String NOTIFIABLE_ID = "notifiable_id";
    String SCHEDULED_TIME = "scheduled_time";
    String FP = "fp";
    String DF = "df";

    String VNK_PUSH_TYPE = "vnk_push_type";
    String PAYLOAD = "payload";
    String PUSH = "push";

    String CAROUSEL = "carousel";
    String ACTION_INCOMPLETE = "action_incomplete";
    String FRAMES = "frames";

    String CURRENT_FRAME = "currentframe";
    String FRAME_POSITION = "frame_position";
    String CURRENT_FRAME_POSITION = "current_frame_position";
    String SHOWING_CAROUSEL_FRAME = "showing_carousel_frame";
    String NEXT_FRAME = "next_frame";
    String PREV_FRAME = "prev_frame";
    String BANNER_DUO = "banner-duo";
    String NOTIF_FORMAT = "notif_format";
    String TOTAL = "total";
    String MAIN_IMAGE = "main_image";
    String PULL = "pull";
    String ROTATE = "rotate";
    String NOTIF_ANALYTICS = "notifanalytics";

    String TONE_ENABLED = "toneEnabled";
    String URL = "url";
}
