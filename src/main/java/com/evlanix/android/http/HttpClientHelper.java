/*
 * Builds and sends asynchronous HTTP requests through AQuery's AjaxCallback, with static helpers
 * that resolve relative paths against the protocol and root domain held in AppConfig. request()
 * moves the URL onto the server root and attaches several cookies: a device id cached in
 * SharedPref, environment and version values, and the stored session cookie. It then adds headers
 * and a body and dispatches the call. Each response goes through a CallbackWrapperStack that runs
 * CookieHandler before the caller's callback; CookieHandler logs the time since the last request
 * start and saves any "vntm" cookie. The context must be set through init or the Context
 * constructor before a request, because it is used for AQuery and the content resolver.
 */
package com.evlanix.android.http;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.Constants;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.util.UrlUtil;

import org.apache.http.HttpEntity;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class HttpClientHelper {

    /**
     * Shared by every request on this instance, so with overlapping requests CookieHandler
     * measures from whichever request started last.
     */
    private long startTime;
    /**
     * Main instance, created lazily by either getInstance overload and kept apart from
     * analyticsInstance.
     */
    private static HttpClientHelper instance = null;
    private Context context;
    public static String DEVICE_ID = "device_id";
    private static HttpClientHelper analyticsInstance = null;
    private static final String TAG = "HttpClientHelper";

    /**
     * Keeps the application context rather than the one passed in, so the long-lived singleton
     * holds no activity.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    private HttpClientHelper() {

    }

    /**
     * Keeps the context exactly as given, unlike init.
     */
    public HttpClientHelper(Context context) {
        this.context = context;
    }

    public static HttpClientHelper getInstance() {
        if (instance == null) {
            instance = new HttpClientHelper();
        }
        return instance;
    }

    /**
     * The context is used only when the instance does not exist yet; later calls ignore it and
     * return the existing instance.
     */
    public static HttpClientHelper getInstance(Context context) {
        if (instance == null) {
            instance = new HttpClientHelper(context);
        }
        return instance;
    }

    /**
     * Second, independent instance built without a context, so init must be called on it before
     * any request.
     */
    public static HttpClientHelper getAnalyticsInstance() {
        if (analyticsInstance == null) {
            analyticsInstance = new HttpClientHelper();
        }
        return analyticsInstance;
    }

    /**
     * Any URL containing "http" anywhere is returned unchanged; otherwise, for example,
     * "users/sign_in.json" becomes protocol + "://" + domain + "/users/sign_in.json". A null url
     * throws NullPointerException.
     */
    public static String getFullUrl(String url) {
        if (!url.contains("http")) {
            String domain = AppConfig.getInstance().get("root_domain");
            String http_protocol_string = AppConfig.getInstance().get("http_protocol_string");
            url = http_protocol_string + "://" + domain + "/" + url;
        }
        return url;
    }

    public static String getServerRootUrl() {
        String domain = AppConfig.getInstance().get("root_domain");
        String http_protocol_string = AppConfig.getInstance().get("http_protocol_string");
        return http_protocol_string + "://" + domain;
    }

    /**
     * Relative URIs count as true. Absolute ones are true only when their host equals the host of
     * getServerRootUrl() or lies under one of two fixed domains. A parse failure of either URI
     * returns false.
     */
    public static boolean isVoonikUrl(String url) {
        boolean res = true;
        try {
            URI u = new URI(url);

            if (u.isAbsolute()) {
                String host = u.getHost();
                res = host != null && (host.equalsIgnoreCase(new URI(getServerRootUrl()).getHost())
                        || isUnderDomain(host, "voonik.com") || isUnderDomain(host, "voonik.net"));
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
            res = false;
        }
        return res;

    }

    /**
     * Compares in lower case and requires a dot before the suffix, so "m.example.com" is under
     * "example.com" but "badexample.com" is not.
     */
    private static boolean isUnderDomain(String host, String domain) {
        String h = host.toLowerCase(Locale.US);
        return h.equals(domain) || h.endsWith("." + domain);
    }

    /**
     * Inserts ".json" before the query string: "products?page=2" becomes "products.json?page=2",
     * "a?" becomes "a.json?" because split drops trailing empty tokens, and "a?b?c" becomes
     * "a.json?b".
     */
    public static String addJsonToUrl(String url) {
        String s = url;
        if (url.contains("?")) {
            String[] tokens = s.split("\\?");
            s = tokens[0] + ".json?";
            if (tokens.length > 1)
                s += tokens[1];
        } else
            s += ".json";

        return s;
    }

    /**
     * Method 1 is AQuery's POST; the JSON content type is the only header added.
     */
    public void postRequest(String url,Object data, final CallbackWrapperStack.CallbackWrapper callback) {
        Properties headers =  new Properties();
        headers.setProperty("Content-Type", "application/json");
        request(1, url, headers, data,callback);
    }

    public void request(int method,String url,Properties headers,Object data, final CallbackWrapperStack.CallbackWrapper callback) {
        Log.d("HttpClientHelper", "url " + url + ", method " + method + ", callBack " + callback);
        // Read back by CookieHandler when the response arrives.
        startTime = System.currentTimeMillis();
        String s = UrlUtil.formatUrl(url);
        s = s.replace("http://","");
        s = s.replace("www.evlanix.com/","");
        if(!s.contains(getServerRootUrl())){
            s = getServerRootUrl()+"/" +s;
        }
        // The Android id is looked up once from Settings.Secure and then reused from SharedPref on
        // later requests.
        String a_id  = (String)SharedPref.getInstance().getPref("android_id");
        if(a_id ==null){
            a_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            SharedPref.getInstance().setPref("android_id", a_id);
        }
        AQuery aq = new AQuery(context);

        AjaxCallback<String> acb =  new AjaxCallback<String>();
        // Order matters: CookieHandler must save response cookies before the caller's callback
        // runs and reads them.
        CallbackWrapperStack.CallbackWrapper[] cbws = {new CookieHandler(),callback};
        CallbackWrapperStack cbWrapper = new CallbackWrapperStack(cbws);
        acb.url(s).type(String.class).handler(cbWrapper, cbWrapper.callbackMethod());
        acb.cookie(DEVICE_ID, a_id);
        acb.cookie(Constants.ENVIRONMENT, "production");
        acb.cookie(Constants.APP_VERSION_CODE, AppConfig.getInstance().get(Constants.APP_VERSION_CODE));
        acb.cookie(Constants.APP_VERSION_NAME, AppConfig.getInstance().get(Constants.APP_VERSION_NAME));
        // Attached only when a session is stored, so clearing this pref before sign-in sends the
        // request without the old session.
        Object voonikSessionCookie = SharedPref.getInstance().getPref("_voonik_session");
        Log.d("HttpClientHelper","voonikSessionCookie present : "+(voonikSessionCookie != null));
        if(voonikSessionCookie !=null){
            acb.cookie("_voonik_session" ,""+voonikSessionCookie);
        }
        // Only its presence is logged here; the value is sent through no cookie in this method.
        String vntmCookie = (String) SharedPref.getInstance().getPref("vntm");
        Log.d("HttpClientHelper","sessionEmail present : "+(vntmCookie != null));
        if(headers!=null){
            for (Map.Entry<Object, Object> entry : headers.entrySet())
            {
                acb.header(entry.getKey().toString(), entry.getValue().toString());
            }
        }
        // A String body is sent raw as a UTF-8 entity under AQuery's "%entity" key, and a Map is
        // sent as form parameters; any other type is ignored. If the entity cannot be built, the
        // error is printed and the request still goes out without a body.
        if(data!=null){
            if(data instanceof String){
                HttpEntity dataEntity;
                try {
                    dataEntity = new StringEntity((String)data, "UTF-8");
                    acb.param("%entity", dataEntity);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }else if(data instanceof Map){
                Map<String,String> data1 = (Map<String,String>)data;
                acb.params(data1);
            }
        }
        acb.url(s).type(String.class).method(method);
        // Sets the per-request limit to 60 seconds; the static setTimeout below also changes
        // AQuery's global default for every call.
        acb.timeout(60000);
        // Apache's client takes no proxy from the system: the system's http proxy setting is
        // handed on here.
        if (System.getProperty("http.proxyHost") != null) {
            acb.proxy(System.getProperty("http.proxyHost"), Integer.getInteger("http.proxyPort", 80));
        }
        AjaxCallback.setTimeout(60000);
        aq.ajax(acb);
    }

    /**
     * Sends the URL unchanged and attaches no cookies or proxy, though the device id is still
     * cached. A String body uses StringEntity's default charset rather than UTF-8. Responses still
     * pass through CookieHandler, so a "vntm" cookie from any host is saved.
     */
    public void requestforThirdpartyurl(int method,String url,Properties headers,Object data, final CallbackWrapperStack.CallbackWrapper callback) {
        Log.d("HttpClientHelper", "url " + url + ", method " + method + ", callBack " + callback);
        startTime = System.currentTimeMillis();
        String a_id  = (String)SharedPref.getInstance().getPref("android_id");
        if(a_id ==null){
            a_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            SharedPref.getInstance().setPref("android_id", a_id);
        }
        AQuery aq = new AQuery(context);

        AjaxCallback<String> acb =  new AjaxCallback<String>();
        CallbackWrapperStack.CallbackWrapper[] cbws = {new CookieHandler(),callback};
        CallbackWrapperStack cbWrapper = new CallbackWrapperStack(cbws);
        acb.url(url).type(String.class).handler(cbWrapper, cbWrapper.callbackMethod());
        if(headers!=null){
            for (Map.Entry<Object, Object> entry : headers.entrySet())
            {
                acb.header(entry.getKey().toString(), entry.getValue().toString());
            }
        }
        if(data!=null){
            if(data instanceof String){
                HttpEntity dataEntity;
                try {
                    dataEntity = new StringEntity((String)data);
                    acb.param("%entity", dataEntity);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }else if(data instanceof Map){
                Map<String,String> data1 = (Map<String,String>)data;
                acb.params(data1);
            }
        }
        acb.url(url).type(String.class).method(method);
        acb.timeout(60000);
        AjaxCallback.setTimeout(60000);
        aq.ajax(acb);
    }

    /**
     * Inner class so it can read the outer instance's startTime.
     */
    class CookieHandler implements CallbackWrapperStack.CallbackWrapper{
        @Override
        public void callback(String url, String jsonStr, AjaxStatus status, Properties extraProps){
            Log.d("HttpClientHelper Time taken",""+ (System.currentTimeMillis() - startTime));
            if(jsonStr == null && status.getCode() == -101 && url.indexOf("sign_out") == -1){
            }
            // Only the "vntm" cookie is kept; if several arrive, the last one wins. onError stores
            // nothing.
            List<Cookie> cookies = status.getCookies();
            for (Iterator cIte = cookies.iterator(); cIte.hasNext();) {
                Cookie cookie = (Cookie)cIte.next();
                if(cookie.getName().equals("vntm")) {
                    SharedPref.getInstance().setPref("vntm",cookie.getValue());
                }
            }

        }

        @Override
        public void onError(String url, String message, AjaxStatus status) {

        }
    }
}
