/*
 * Static helpers that report device and app facts: a cached ANDROID_ID, permission and external
 * storage checks, an eligibility test driven by AppConfig values, and the app's version code.
 * DEVICE_ID is shared static state. Either init or the first getDeviceID call fills it from the
 * content resolver, and later calls return the cached value.
 */
package com.evlanix.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.evlanix.android.monit.GoogleAPIUtil;

import java.util.Arrays;
import java.util.HashMap;

public class DeviceInfoUtil {

    /**
     * Null until init or getDeviceID runs; after that it holds the first value read and is never
     * refreshed.
     */
    public static String DEVICE_ID = null;

    public static void init(Context mContext){
        DEVICE_ID = getDeviceID(mContext);
    }

    /**
     * Only a call made while DEVICE_ID is still null queries Settings.Secure, so the Context
     * passed to later calls is not used.
     */
    public static String getDeviceID(Context mContext) {
        if (DEVICE_ID == null) {
            DEVICE_ID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return DEVICE_ID;
    }

    public static boolean isPermissionAvailable(String permission, Context context) {
        // checkCallingOrSelfPermission passes if either the current IPC caller or this app holds
        // the permission.
        int res = context.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Eligible only when the AppConfig installer value equals the fixed store package name. Then,
     * with the all-phones flag at its default "true", any model qualifies; otherwise Build.MODEL
     * must exactly match one entry of the comma-separated model list, e.g. "SM-A500G".
     */
    public static boolean isSamsungPromotionEligible() {
        boolean eligible = false;
        String eligible_models[] = AppConfig.getInstance().get("samsung_promotion_models", "A300H,A500G,A700F,SM-A300H,SM-A500G,SM-A700F").split(",");
        boolean eligibleOnAllPhones = "true".equals(AppConfig.getInstance().get("enable_samsung_offer_on_all_phones", "true"));
        if ("com.sec.android.app.samsungapps".equals(AppConfig.getInstance().get("installer"))) {
            if(eligibleOnAllPhones){
                eligible = true;
            } else {
                eligible = Arrays.asList(eligible_models).contains(Build.MODEL);
            }
        }
        return eligible;
    }

    /**
     * Builds a new map on each call holding only device_os=android, so callers may add entries to
     * it.
     */
    public static HashMap<String, String> getDeviceInfo() {
        HashMap<String, String> data1 = new HashMap<String, String>();
        data1.put("device_os", "android");
        return data1;
    }

    /**
     * Copies Build constants into a map keyed by the Build field name, e.g. "MODEL" maps to
     * Build.MODEL.
     */
    private static HashMap<String, String> deviceProps() {
        HashMap<String, String> device_props = new HashMap<String, String>();
        device_props.put("BOARD", Build.BOARD);
        device_props.put("BRAND", Build.BRAND);
        device_props.put("CPU_ABI", Build.CPU_ABI);
        device_props.put("CPU_ABI2", Build.CPU_ABI2);
        device_props.put("DEVICE", Build.DEVICE);
        device_props.put("DISPLAY", Build.DISPLAY);
        device_props.put("FINGERPRINT", Build.FINGERPRINT);
        device_props.put("HARDWARE", Build.HARDWARE);
        device_props.put("HOST", Build.HOST);
        device_props.put("ID", Build.ID);
        device_props.put("MANUFACTURER", Build.MANUFACTURER);
        device_props.put("MODEL", Build.MODEL);
        device_props.put("PRODUCT", Build.PRODUCT);
        device_props.put("SERIAL", Build.SERIAL);
        device_props.put("TAGS", Build.TAGS);
        device_props.put("TYPE", Build.TYPE);
        return device_props;
    }

    public static boolean isSDCardAvailable() {
        String sdStatus = Environment.getExternalStorageState();
        // Only the fully mounted state counts; a read-only mount or any other state returns false.
        return sdStatus.equalsIgnoreCase(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns the versionCode of this app's own package; -1 marks the NameNotFoundException case
     * after it has been logged.
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch(PackageManager.NameNotFoundException e) {
            GoogleAPIUtil.getInstance().logCaughtException(e);
            return -1;
        }
    }
}
