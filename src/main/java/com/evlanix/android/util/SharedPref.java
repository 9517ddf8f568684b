/*
 * A process-wide singleton that wraps the USER_PREF SharedPreferences file, along with the
 * key-name constants callers pass to it and a few static in-memory flags. getInstance(Context)
 * sets up the preferences once, and every later call reuses them. Before setup, the getters return
 * null or 0; setPref(String, Object) does nothing, while the boolean setter and removePref
 * dereference the still-null editor. String and boolean setters write through the shared editor
 * and commit synchronously, while setPrefInt uses a fresh editor and apply.
 */
package com.evlanix.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

public class SharedPref
{
	/**
	 * Both fields are public and created in init; setPrefInt replaces editor with a new one each
	 * time it runs.
	 */
	public SharedPreferences.Editor editor;
	public SharedPreferences settings;

    /**
     * These are stored key names, so changing a constant's string value stops the app from finding
     * data already saved under the old name.
     */
    public static final String GLOBAL_PREF = "GLOBAL_PREF";
    public static final String USER_PREF = "USER_PREF";
    public static final String VIEWED_AOIDS = "viewed_aoids";
    public static final String INSTRUCTION_LIKE = "instruction_love2";
    public static final String INSTRUCTION_FEED = "instruction_feed2";
    public static final String POPUP_FREQ = "dovahkin";
    public static final String VOONIK_SESSION = "_voonik_session";
    public static final String VNTM = "vntm";
    public static final String INTENT_NOTIFICATIONS_PAGE = "notifications";
    public static final String INTENT_CATEGORY_PAGE = "ProductCategory";
    public static final String INTENT_PDP = "PDP";
    public static final String INTENT_RECOMMENDATION = "Recommendation";
    public static final String FEED_BOOKMARK_PAGE = "feed_bookmark_page";
    public static final String FEED_BOOKMARK_PAGE_ITEM = "feed_bookmark_page_item";
    public static final String FEED_BOOKMARK_TIME = "feed_bookmark_time";
    public static final String PENDING_INTENT_NOTIFICATION_ID = "pending_intent_notification_id";
    public static final String PENDING_INTENT_NOTIFIABLE_TYPE = "pending_intent_notifiable_type";
    public static final String PENDING_INTENT_NOTIFIABLE_ID= "pending_intent_notifiable_id";
    public static final String PENDING_INTENT_SLUG = "pending_intent_slug";
    public static final String PENDING_INTENT_URL = "pending_intent_url";
    public static final String PENDING_INTENT_EXTRA_DETAILS = "p_i_e_d";
    public static final String PENDING_INTENT = "pending_intent";
    public static final String LAUNCH_COUNT = "l_c";
    public static final String PAYMENT_METHOD = "p_m";
    public static final String PAYMENT = "payment";
    public static final String RATING_POPUP_LAST_SHOWN_TIME = "rplst";
    public static final String LIKE_COUNT = "like_count";
    public static final String NOTIFICATION_REG_ID = "notification_reg_id";
    public static final String REGISTRATION_ID_LAST_STORED_TIME = "rilst";
    public static final String REGISTERED_APP_VERSION = "pav";
    public static final String EACH_PAYMENT_METHOD = "all_payment_methods";
    public static final String PROMO_NOTIFICATIONS_ID = "p_n_i";
    public static final String RATING_STAR_COUNT_GIVEN = "rscg";
    public static final String RATING_GPLUS_GIVEN = "gplus_given";
    public static final String PHONE_NUMBER = "phone_number";
    public static final String LAST_PULLED_TIME = "l_pull_t";
    public static final String LAST_PUSH_RECEIVED_TIME = "l_push_r_t";
    public static final String PULL_FREQUENCY = "pull_f";
    public static final String COUPON_COUNT = "coupon_count";
    public static final String PULL_FREQUENCY_SLOW = "pull_f_s";
    public static final String PENDING_NOTIFICATIONS_LIST = "p_n_l";
    public static final String DELIVERED_NOTIFICATIONS_LIST = "d_n_l";
    public static final String REF_DATE = "reference_date";
    public static final String INTENT_CREDIT = "CreditSystem::VcashLog";
    public static final String INTENT_VENDOR_COUPON = "VendorCoupon";
    public static final String INTENT_WEBVIEW = "WEBVIEW";
    public static final String INTENT_FD_TICKET = "FdTicket";
    public static final String SHOW_POP_UP_CART = "spp_cart";
    public static final String SHOW_TV_QUIZ = "show_tv_quiz_1";
    public static final String SEARCH_QUERY = "search_query";
    public static final String PINCODE = "pincode";
    public static final String PINCODEADDRESS = "pincodeaddress";
    public static final String APP_UPDATED = "app_updated";
    public static final String DEVICE_EMAIL = "device_email";

    /**
     * These static fields live only in memory and are never persisted, so they reset to these
     * values when the process restarts.
     */
    public static String showTinderView = "true";
    public static boolean showWelcomeMessage = true;
    public static String pdpInstructionShown = "false";

    public static String NOTIFY_COUNT = "0";
    public static FragmentActivity CALLING_ACTIVITY = null;

    private static SharedPref instance = null;
    private Context context;

    private SharedPref() {
        // Singleton
    }

    /**
     * Creates the singleton lazily but does not load preferences; settings stays null until init
     * runs.
     */
    public static SharedPref getInstance() {
        if (instance == null) {
            instance = new SharedPref();
        }
        return instance;
    }

    /**
     * Initialises only while settings is null, so once set up, later context arguments are
     * ignored.
     */
    public static SharedPref getInstance(Context context) {
        if (getInstance().settings == null) {
            instance.init(context);
        }
        return instance;
    }



    public void init(Context mContext)
    {
    	// Keeps the application context, which outlives any activity passed in, so init can be
    	// repeated later from getPrefStringWithInit.
    	context = mContext.getApplicationContext();
    	settings = context.getSharedPreferences(USER_PREF,mContext.MODE_PRIVATE);
    	editor = settings.edit();
    }

    /**
     * Returns null when uninitialised or when the key is absent; getString throws
     * ClassCastException if the key holds a non-string value.
     */
    public Object getPref(String variName)
    {
        if(settings!=null)
        return settings.getString(variName, null);
        else
        return null;
    }

    public Object getPref(String variName, String defaultValue)
    {
        Object value = getPref(variName);
        return value != null ? value : defaultValue;
    }

    public void setPrefString(String variName, String value)
    {
        setPref(variName, value);
    }

    /**
     * Can re-initialise only if init ran before and stored a context; otherwise it behaves like
     * getPrefString.
     */
    public String getPrefStringWithInit(String variName)
    {
        if(settings==null && context!=null) init(context);
        return getPrefString(variName);
    }

    /**
     * Returning a boxed Boolean lets callers tell uninitialised (null) apart from a stored or
     * default false.
     */
    public Boolean getPrefBool(String variname)
    {
        if(settings==null) return null;
        return settings.getBoolean(variname, false);
    }

    public String getPrefString(String variName)
    {
        if(settings!=null)
        return settings.getString(variName, null);
        else
        return null;
    }

    /**
     * Stores value.toString() and commits synchronously; a null value or missing editor is
     * silently ignored. For example, setPref("l_c", 3) stores the string 3, so reading that key
     * with getPrefInt would throw ClassCastException.
     */
    public void setPref(String variName, Object value)
    {
        if(value==null||editor==null) return;
    	editor.putString(variName, value.toString());
    	editor.commit();
    }

    /**
     * Stores a real boolean, readable with getPrefBool, and needs init to have run first.
     */
    public void setPref(String variName, boolean value)
    {
        editor.putBoolean(variName, value);
        editor.commit();
    }

    public void removePref(String variName)
    {
        editor.remove(variName);
        editor.commit();
    }

    /**
     * Returns 0 both when the key is absent and when preferences are not initialised, so callers
     * cannot tell these cases apart.
     */
    public int getPrefInt(String variName)
    {
        if(settings!=null)
            return settings.getInt(variName, 0);
        else
            return 0;
    }

    /**
     * apply writes asynchronously, unlike the commit used by the other setters; the call is
     * silently skipped before init.
     */
    public void setPrefInt(String variName, int value)
    {
        if(settings!=null) {
            editor = settings.edit();
            editor.putInt(variName, value);
            editor.apply();
        }
    }

}
