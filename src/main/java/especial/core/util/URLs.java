/*
 * Holds the endpoint addresses for network calls, built as constants when the class loads. HOST
 * joins AppConfig's connection protocol with a host picked by the app ID, and most endpoints add a
 * path to HOST, often ending in JSON_HAND. A few payment endpoints are full addresses that don't
 * use HOST and are not final.
 */
package especial.core.util;

/**
 * URLs class containing all the urls for network calls
 */

public class URLs {

    public static final String JSON_HAND = ".json";
    /**
     * Evaluated once at class load, so AppConfig must already hold the app ID and protocol before
     * any code first touches URLs. Changing them later does not move these addresses. An app ID
     * that matches none of the three branches falls back to the staging host.
     */
    public static final String HOST = AppConfig.getInstance().getConnectionProtocol() +
            ((AppConfig.getInstance().getAppID() == AppConfig.APP_NAME.VOONIK) ? "api.shop-one.example/" :
                    (AppConfig.getInstance().getAppID() == AppConfig.APP_NAME.EVLANIX) ? "api.shop-two.example/" :
                            (AppConfig.getInstance().getAppID() == AppConfig.APP_NAME.VILARA) ? "api.shop-three.example/" :
                                    "staging.shop-one.example/");
    public static final String PRODUCT_LIST = HOST + "latest/kurtas-kurtis" + JSON_HAND;
    public static final String SEARCH = HOST + "search_terms/search_suggestion";
    public static final String LOGIN = HOST + "users/sign_in" + JSON_HAND;
    public static final String SIGNUP = HOST + "users/sign_up" + JSON_HAND;
    public static final String FORGOT_PASSWORD = HOST + "users/password" + JSON_HAND;
    public static final String PINCODE_CITY_FETCH = HOST + "shopping_cart/check_city_state";
    public static final String SHOPPING_CART = HOST + "shopping_cart";
    public static final String WISHLIST = HOST + "wishlist" + JSON_HAND;
    public static final String MYORDERS = HOST + "orders/myorders" + JSON_HAND;
    public static final String NOTIFICATIONS = HOST + "user_notifications" + JSON_HAND;
    public static final String MY_ACCOUNT = HOST + "app_preferences/loggedin_user_data" + JSON_HAND;
    public static final String APP_PREF = HOST + "app_preferences" + JSON_HAND;
    /**
     * The query parameter goes after the ".json" suffix, so this address can't have more path
     * joined to its end.
     */
    public static final String COLLECTIONS = HOST + "stylist-collections" + JSON_HAND + "?menu_version=v2.0";
    /**
     * This field, DORTARIX and DORTARIX_LISTCARD are full addresses that don't depend on HOST.
     * They are not final, so code elsewhere can reassign them at runtime.
     */
    public static String DORTARIX_DELETE = "https://api.dortarix.in/card/delete";
    public static final String STORE_NOTIF_ID = HOST + "mobile_app_users" + JSON_HAND;
    public static final String CATEGORIES = HOST + "categories/tree" + JSON_HAND;
    public static final String FB_LOGIN = HOST + "users/fb_sign_in" + JSON_HAND;
    public static final String GOOGLE_LOGIN = HOST + "users/google_sign_in" + JSON_HAND;
    public static final String MAIN_MENU = HOST + "v2.0/main_menu" + JSON_HAND;
    public static final String COUNTRY_LIST = HOST + "country/countrt_list" + JSON_HAND;
    public static final String RAN_UPDATE = HOST + "orders/verify_return" + JSON_HAND;
    public static String DORTARIX = "https://api.dortarix.in/txns";
    public static String DORTARIX_LISTCARD = "https://api.dortarix.in/card/list";
    public static final String RANKING_API = HOST + "actor_activity_object_stats/addstats" + JSON_HAND;
    public static final String ADVANCED_SEARCH = HOST + "search_terms/suggestions" + JSON_HAND;
    public static final String SEARCH_RESULT = HOST + "search_terms/search_for_user" + JSON_HAND;
    /**
     * An alias with the same value as RANKING_API, so both names reach the same endpoint.
     */
    public static final String ADD_STATS = RANKING_API;
    public static final String VVRIAL_REGISTER_REFERRAL = HOST + "vviral/register_referral" + JSON_HAND;
}
