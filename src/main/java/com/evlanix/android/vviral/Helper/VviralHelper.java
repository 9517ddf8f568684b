/*
 * Turns a URL-encoded referrer string of key=value pairs joined by '&' into maps, and exposes the
 * vrl_ fields through getters. The referrer is either read from shared preferences or passed in.
 * It is decoded as UTF-8 once and cached in a static field that the stored-preference path and the
 * install path share, so whichever decodes first fixes the value both then use.
 */
package com.evlanix.android.vviral.Helper;

import android.util.Log;

import com.evlanix.android.util.SharedPref;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class VviralHelper {

    private static final String TAG = VviralHelper.class.getSimpleName();
    public static final String VRL_PROGRAM_CODE = "vrl_program_code";
    public static final String VRL_REFERRAL_CODE = "vrl_referral_code";
    public static final String VRL_REFERRAL_TYPE = "vrl_referral_type";
    public static final String VRL_REFERRER_DEVICE_ID = "vrl_referrer_device_id";
    public static final String VRL_REFERRER_EMAIL = "vrl_referrer_email";
    public static final String VRL_REFERRER_IP = "vrl_referrer_ip";
    public static final String VRL_REFERRER = "vrl_referrer";
    public static final String VRL_INSTALL_INFO = "vrl_install_info";
    /**
     * Decoded referrer cache; it stays null or empty until a decode succeeds, and an empty value
     * causes a retry on the next call.
     */
    private static String referrer;


    private static String getReferrer() {
        return getReferrer(SharedPref.getInstance().getPrefString(VviralHelper.VRL_REFERRER));
    }

    // Decodes the given referrer only once; later calls return the cached value.
    private static String getReferrer(String ref) {
        if(referrer == null || referrer.isEmpty()) {
            try {
                Log.d("VNKREP","decoded referrer1: "+ref);
                // Malformed percent escapes raise IllegalArgumentException, which is handled below
                // by keeping the raw text.
                referrer = URLDecoder.decode(ref, "UTF-8");
                Log.d("VNKREP","decoded referrer1: "+referrer);

            } catch (UnsupportedEncodingException e) {
                // On this path the cache is left as it was, so the method may return null.
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "referrer could not be decoded, using it as given", e);
                referrer = ref;
            }
        }
        return referrer;
    }

    /**
     * Parses the stored referrer; a pair needs an '=' and at least one character after it, but may
     * have an empty key. For "a=1&b=&=x" the result is {a=1, =x}; "b=" is skipped because its
     * length 2 is not greater than idx+1 = 2.
     */
    public static Map<String,String> parseReferrer() {
        String[] pairs = getReferrer().split("&");
        Map<String,String> map = new HashMap<String, String>();
        for(String pair : pairs) {
          int idx = pair.indexOf("=");
            if(pair.length() > 0 && pair.length()>idx+1 && idx!=-1) {
                // Splits at the first '=', so "k=a=b" stores k -> "a=b"; a repeated key keeps its
                // last value.
                map.put(pair.substring(0, idx), pair.substring(idx + 1));
            }
        }

        return map;
    }

    /**
     * Parses the given string without decoding or caching, and unlike the other parsers rejects an
     * empty key because idx must be above 0.
     */
    public static Map<String,String> parseReferrer(String referrer) {
        String[] pairs = referrer.split("&");
        Map<String,String> map = new HashMap<String, String>();
        for(String pair : pairs) {
          int idx = pair.indexOf("=");
            if(pair.length() > 0 && pair.length()>idx+1 && idx > 0) {
                map.put(pair.substring(0, idx), pair.substring(idx + 1));
            }
        }
        return map;
    }

    public static Map<String,String> parseInstallReferrer(String referrer) {
        // Uses the shared cache, so once any referrer has been decoded the argument here is
        // ignored.
        String[] pairs = getReferrer(referrer).split("&");
        Map<String,String> map = new HashMap<String, String>();
        for(String pair : pairs) {
            int idx = pair.indexOf("=");
            if(pair.length() > 0 && pair.length()>idx+1 && idx!=-1) {
                // Keys get an install_ prefix, so "a=1" becomes install_a -> 1.
                map.put("install_" + pair.substring(0, idx), pair.substring(idx + 1));
            }
        }
        return map;
    }

    /**
     * Each getter re-splits the cached referrer on every call and returns null when its key is
     * absent.
     */
    public static String getProgramCode() {
        return parseReferrer().get(VviralHelper.VRL_PROGRAM_CODE);
    }

    public static String getReferralCode() {
        return parseReferrer().get(VviralHelper.VRL_REFERRAL_CODE);
    }

    public static String getReferralType() {
        return parseReferrer().get(VviralHelper.VRL_REFERRAL_TYPE);
    }

    public static String getReferrerDeviceId() {
        return parseReferrer().get(VviralHelper.VRL_REFERRER_DEVICE_ID);
    }

    public static String getReferrerEmail() {
        return parseReferrer().get(VviralHelper.VRL_REFERRER_EMAIL);
    }

    public static String getReferrerIp() {
        return parseReferrer().get(VviralHelper.VRL_REFERRER_IP);
    }
}
