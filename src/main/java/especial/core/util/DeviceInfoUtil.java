/*
 * Gathers device details for reporting. The Android ID is cached in a static field after its first
 * lookup. getDeviceInfo builds a string map that always holds the OS name; when a non-zero user id
 * is stored in SharedPref, it also adds the model, the SDK level and a JSON dump of Build fields
 * plus an optional location. Two helpers check whether external storage is mounted and read the
 * app's version code.
 */
package especial.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.HashMap;

import org.json.JSONObject;

public class DeviceInfoUtil {

    public static String DEVICE_ID = null;

    public static void init(Context mContext) {
        DEVICE_ID = getDeviceID(mContext);
    }


    public static String getDeviceID(Context mContext) {
        // Cached after the first successful lookup, so later calls ignore the context passed in;
        // init() only fills this cache early.
        if (DEVICE_ID == null) {
            DEVICE_ID = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        }
        return DEVICE_ID;
    }

    public static HashMap<String, String> getDeviceInfo(String location) {
        HashMap<String, String> data1 = new HashMap<String, String>();
        data1.put("device_os", "android");
        // A user id of 0, which means no stored id, leaves the map with device_os only.
        if (SharedPref.getInstance().getIntPref(Constants.USER_ID) != 0) {
            data1.put("device_brand", Build.MODEL);
            data1.put("device_version", Build.VERSION.SDK_INT + "");
            // The JSONObject(Map) constructor turns the property map into a JSON object, whose
            // text goes under device_info_dump.
            JSONObject object = new JSONObject(
                    deviceProps(location));
            // object is a non-null JSONObject, so the instanceof test is true and the
            // JSONObjectInstrumentation.toString branch is the one taken.
            data1.put("device_info_dump", !(object instanceof JSONObject)?object.toString():JSONObjectInstrumentation.toString(object));
        }
        return data1;
    }

    private static HashMap<String, String> deviceProps(String location) {
        HashMap<String, String> device_props = new HashMap<String, String>();
        device_props.put("BOARD", Build.BOARD);
        device_props.put("BRAND", Build.BRAND);
        device_props.put("DEVICE", Build.DEVICE);
        device_props.put("DISPLAY", Build.DISPLAY);
        device_props.put("HARDWARE", Build.HARDWARE);
        device_props.put("MANUFACTURER", Build.MANUFACTURER);
        device_props.put("MODEL", Build.MODEL);
        device_props.put("PRODUCT", Build.PRODUCT);
        device_props.put("TAGS", Build.TAGS);
        device_props.put("TYPE", Build.TYPE);
        // A null or empty location leaves the LOCATION key out of the dump.
        if (location!=null && !TextUtils.isEmpty(location))
            device_props.put("LOCATION", location);
        return device_props;
    }

    public static boolean isSDCardAvailable(){
        return Environment.getExternalStorageState().equalsIgnoreCase(
                Environment.MEDIA_MOUNTED);
    }

    public static int getAppVersion(Context context) {
        // Stays -1 when the package lookup throws NameNotFoundException, since the catch block
        // ignores the exception.
        int applicationVersion = -1;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            applicationVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return applicationVersion;
    }
}
