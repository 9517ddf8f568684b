/*
 * Writes the app's session, device, environment and version cookies for URLs.HOST into the cookie
 * store, and lets JavaScript store cookies taken from responses. getDomain and setToAddCookies
 * build the same cookie list. On Lollipop and later, the list goes through a
 * ForwardingCookieHandler; on older releases, each cookie is set directly on the WebView
 * CookieManager after a CookieSyncManager sync. Both methods create the cookieHandler field that
 * setFromResponse later uses, so one of them has to run first.
 */
package com.evlanix.android.native_modules;

import android.os.Build;
import android.provider.Settings;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.network.ForwardingCookieHandler;
import com.evlanix.android.util.AppConfig;

import especial.core.util.Constants;
import especial.core.util.SharedPref;
import especial.core.util.URLs;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CookieModule extends ReactContextBaseJavaModule{

    private ReactContext context;
    /**
     * Created anew by each getDomain or setToAddCookies call; it is null until one of them runs.
     */
    private ForwardingCookieHandler cookieHandler;
    public CookieModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
    }

    @ReactMethod
    public void getDomain(Callback cb) {
        // With no context, nothing is written and the callback is never invoked.
        if(context!=null){
            cookieHandler = new ForwardingCookieHandler(context);
            Map<String,List<String>> headers = new HashMap<>();
            String headerString="";
            // The session value is read from the especial.core SharedPref first and, when absent
            // there, from the app's own SharedPref.
            String vSession= SharedPref.getInstance().getPrefString("_voonik_session");
                List<String> list = new ArrayList<>();
                if (vSession == null){
                    vSession = com.evlanix.android.util.SharedPref.getInstance().getPrefString("_voonik_session");
                }
                // Without a session, an empty string takes its place, so the list reaches four
                // entries once the device, environment and version cookies are added.
                list.add(vSession !=null ? "_voonik_session=" + vSession+"; " : headerString);
                try{
                    String deviceId=null;
                    // A cached device id is reused; otherwise it is read from
                    // Settings.Secure.ANDROID_ID and cached, which needs a current activity. With
                    // neither, the cookie is written as "device_id=null; ".
                    if (SharedPref.getInstance().getPref("android_id") != null) {
                        deviceId = (String) SharedPref.getInstance().getPref("android_id");
                    }
                    if (deviceId == null && getCurrentActivity()!=null &&getCurrentActivity().getApplicationContext() != null) {
                        deviceId = Settings.Secure.getString(getCurrentActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                        SharedPref.getInstance().setPref("android_id", deviceId);
                    }
                    list.add("device_id=" + deviceId +"; ");
                    list.add("environment=" + Constants.ENVIRONMENT_NAME+"; ");
                    list.add("app_version_code=" + com.evlanix.android.util.AppConfig.getInstance().get("app_version_code")+";");
                    // The header name is matched by isCookieHeader without regard to case, so
                    // "Set-cookie" is accepted on the pre-Lollipop path.
                    headers.put("Set-cookie",list);
                    URI uri = new URI(URLs.HOST);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        cookieHandler.put(uri, headers);
                    } else {
                        // On these older releases, CookieSyncManager is created before
                        // CookieManager.getInstance is used, and expired cookies are dropped
                        // before the new ones are added.
                        CookieSyncManager cookieSyncManager =
                                android.webkit.CookieSyncManager.createInstance(context);
                        cookieSyncManager.sync();

                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.removeExpiredCookie();

                        for (Map.Entry<String, List<String>> entry :
                                headers.entrySet()) {
                            String key = entry.getKey();
                            if (key != null && isCookieHeader(key)) {
                                List<String> cookies = entry.getValue();
                                for (String cookie : cookies) {
                                    cookieManager.setCookie(uri.toString(), cookie);
                                }
                            }
                        }
                    }
                    // Reports success with the host and the sst_domain AppConfig value; on any
                    // exception the error is only logged and the callback is not called.
                    cb.invoke(true, URLs.HOST,com.evlanix.android.util.AppConfig.getInstance().get("sst_domain"));
                }catch (URISyntaxException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
    }

    @Override
    public String getName() {
        return "CookieManagerModule";
    }

    @ReactMethod
    public void setToAddCookies(Callback cb) {
        // Unlike getDomain, there is no null check on context, and only URISyntaxException and
        // IOException are caught, so other runtime exceptions leave the method.
        cookieHandler = new ForwardingCookieHandler(context);
        Map<String,List<String>> headers = new HashMap<>();
        String headerString="";
        String vSession= SharedPref.getInstance().getPrefString("_voonik_session");
        List<String> list = new ArrayList<>();
        if (vSession == null){
            vSession = com.evlanix.android.util.SharedPref.getInstance().getPrefString("_voonik_session");
        }
        list.add(vSession !=null ? "_voonik_session=" + vSession+"; " : headerString);
        try {
            String deviceId=null;
            if (SharedPref.getInstance().getPref("android_id") != null) {
                deviceId = (String) SharedPref.getInstance().getPref("android_id");
            }
            if (deviceId == null && getCurrentActivity()!=null &&getCurrentActivity().getApplicationContext() != null) {
                deviceId = Settings.Secure.getString(getCurrentActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                SharedPref.getInstance().setPref("android_id", deviceId);
            }
            list.add("device_id=" + deviceId +"; ");
            list.add("environment=" + Constants.ENVIRONMENT_NAME+"; ");
            list.add("app_version_code=" + com.evlanix.android.util.AppConfig.getInstance().get("app_version_code")+";");
            headers.put("Set-cookie",list);
            URI uri = new URI(URLs.HOST);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieHandler.put(uri, headers);
            } else {
                CookieSyncManager cookieSyncManager =
                        android.webkit.CookieSyncManager.createInstance(context);
                cookieSyncManager.sync();

                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeExpiredCookie();

                for (Map.Entry<String, List<String>> entry :
                        headers.entrySet()) {
                    String key = entry.getKey();
                    if (key != null && isCookieHeader(key)) {
                        List<String> cookies = entry.getValue();
                        for (String cookie : cookies) {
                            cookieManager.setCookie(uri.toString(), cookie);
                        }
                    }
                }
            }
            // Success is reported with a single true argument; on a caught exception the callback
            // is not invoked.
            cb.invoke(true);
        }catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts either header name in any case, e.g. "set-cookie2".
     */
    private static boolean isCookieHeader(String name) {
        return name.equalsIgnoreCase("Set-Cookie") || name.equalsIgnoreCase("Set-Cookie2");
    }
    @ReactMethod
    public void setFromResponse(String url,String cookieString,Callback cb) throws URISyntaxException, IOException {

        // The string is split on "; " and every segment except the last is stored with "; path=/"
        // appended, so "a=1; b=2; x" stores "a=1; path=/" and "b=2; path=/". A string without "; "
        // stores nothing.
        String[] array =cookieString.split("; ");
        URI uri = new URI(url);
        for(int i=0 ;i<array.length-1 ;i++){
            Map<String, List<String>> map = new HashMap<>();
            map.put("Set-cookie",Collections.singletonList(array[i]+"; path=/"));
            // Requires the cookieHandler created by an earlier getDomain or setToAddCookies call.
            cookieHandler.put(uri, map);
        }
        // Both callback arguments are null; a malformed URL throws URISyntaxException before the
        // callback is reached.
        cb.invoke(null,null);
    }
}
