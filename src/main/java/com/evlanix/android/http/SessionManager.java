/*
 * Runs account sign-in, access-token sign-in, sign-up, logout, password reset and install
 * recording by sending JSON requests through HttpClientHelper's shared instance. Logged-in state
 * lives in SharedPref: a stored "email" marks the user as logged in, and a session pref holds the
 * cookie that HttpClientHelper attaches to later requests. LoginCallback turns the session cookie
 * from a response into stored session data and reports the outcome to the caller through a
 * "loginSuccessful" property; the logout paths remove that data. init must run before methods that
 * show toasts, and HttpClientHelper's instance needs its own context.
 */
package com.evlanix.android.http;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.fragment.ReferralOnboardingDialog;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.DeviceInfoUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.util.StringUtils;

import org.apache.http.cookie.Cookie;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager {
    private static SessionManager instance = null;

    private static final String TAG = SessionManager.class.getSimpleName();
    // User name
    public static final String KEY_NAME = "name";
    // Email address
    public static final String KEY_EMAIL = "email";
    /**
     * Application context set by init and used for every toast; it stays null until init is
     * called.
     */
    private Context context;


    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    // Constructor
    private SessionManager() {

    }

    public static SessionManager getInstance(){
        if(instance == null){
            instance = new SessionManager();
        }
        return instance;
    }

    //check if user already logged in or not
    public boolean alreadyLoggedin() {
        return (SharedPref.getInstance().getPref("email") != null);
    }

    //perform login
    public void login(String email, String password, final CallbackWrapperStack.CallbackWrapper cbw) {
        SharedPref sp = SharedPref.getInstance();
        sp.removePref("_voonik_session");

        Properties headers =  new Properties();
        headers.setProperty("Content-Type", "application/json");

        if (email.equals("")) {
            Toast.makeText(context, "Please enter the email and password.", Toast.LENGTH_SHORT).show();
            return;
        }
        String data = "{\"user\":{" +
                "\"email\":" + JSONObject.quote(email);
        if (password != null) {
            data += ",\"password\":" + JSONObject.quote(password) + "}";
        } else {
            data += "}";
        }
        data += ",\"phone\":" + JSONObject.quote(sp.getPref("phone_number") == null ? "" : sp.getPref("phone_number").toString()) + "}";

        LoginCallback lcb = new LoginCallback(cbw);
        HttpClientHelper.getInstance().request(1, "users/sign_in.json", headers, data, lcb);
    }

    /**
     * Clears the stored session like login, then posts only the quoted token and shares
     * LoginCallback's handling of the response.
     */
    public void fb_login( String access_token, final CallbackWrapperStack.CallbackWrapper cbw) {
        SharedPref.getInstance().removePref("_voonik_session");

        Properties headers =  new Properties();
        headers.setProperty("Content-Type", "application/json");

        String data = "{" +
                "\"access_token\":" + JSONObject.quote(access_token) + "}";

        LoginCallback lcb = new LoginCallback(cbw);
        HttpClientHelper.getInstance().request(1, "users/fb_sign_in.json", headers, data, lcb);
    }

    /**
     * Uses method 1, AQuery's POST; on an error response LogoutCallback calls nothing, so cbw
     * hears only about success.
     */
    public void logout(final CallbackWrapperStack.CallbackWrapper cbw) {
        Properties headers =  new Properties();
        headers.setProperty("Content-Type", "application/json");

        LogoutCallback lcb = new LogoutCallback(cbw);
        HttpClientHelper.getInstance().request(1, "users/sign_out.json", headers, null, lcb);
    }

    /**
     * Uses method 2, AQuery's DELETE. Local data is cleared on success, or on an error only when
     * the status is 401; other errors keep the user logged in locally. Login state is read before
     * clearing so the toast appears only for a user who was logged in.
     */
    public void logout() {
        Properties headers =  new Properties();
        headers.setProperty("Content-Type", "application/json");

        HttpClientHelper.getInstance().request(2, "users/sign_out.json", headers, null, new CallbackWrapperStack.CallbackWrapper() {
            @Override
            public void callback(String url, String jsonStr, AjaxStatus status, Properties extraProps){
                boolean alreadyLoggedin = alreadyLoggedin();
                removeSessionData();
                SharedPref.getInstance().removePref("user_last_order");
                SharedPref.getInstance().removePref("user_name");
                SharedPref.getInstance().removePref("payment");
                if (alreadyLoggedin)
                    Toast.makeText(context, "Logged out successfully", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String url, String message, AjaxStatus status) {
                if(status.getCode() == 401){
                    boolean alreadyLoggedin = alreadyLoggedin();
                    removeSessionData();
                    SharedPref.getInstance().removePref("user_last_order");
                    SharedPref.getInstance().removePref("user_name");
                    SharedPref.getInstance().removePref("payment");
                    if (alreadyLoggedin)
                        Toast.makeText(context, "Logged out successfully", Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    /**
     * Clears only the session data, not the order, name or payment prefs that logout() also drops.
     * The caller's callback runs after clearing and before the toast.
     */
    class LogoutCallback implements CallbackWrapperStack.CallbackWrapper {

        private CallbackWrapperStack.CallbackWrapper afterLogoutCallback;

        LogoutCallback(CallbackWrapperStack.CallbackWrapper afterLogoutCallback) {
            this.afterLogoutCallback = afterLogoutCallback;
        }

        @Override
        public void callback(String url, String jsonStr, AjaxStatus status, Properties ep) {
            boolean alreadyLoggedin = alreadyLoggedin();
            removeSessionData();
            afterLogoutCallback.callback(url, jsonStr, status, ep);
            if (alreadyLoggedin)
                Toast.makeText(context, "Logged out successfully", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(String url, String message, AjaxStatus status) {

        }
    }

    /**
     * The caller's callback gets the response directly; no session data changes.
     */
    public void forgot_pwd(String email, final CallbackWrapperStack.CallbackWrapper cbw) {
        Properties headers =  new Properties();
        String data = "{\"user\":{" +
                "\"email\":" + JSONObject.quote(email) + "}}";
        headers.setProperty("Content-Type", "application/json");

        HttpClientHelper.getInstance().request(1, "users/password.json", headers, data, cbw);
    }

    /**
     * Sends fixed style-profile values and the password twice, once as its confirmation. Gender
     * "Male" maps to "1" and any other value to "2"; a null gender throws NullPointerException.
     * Unlike login, no stored session is cleared first, but LoginCallback stores the new one.
     */
    public void signup( String name, String email, String password, String gender, final CallbackWrapperStack.CallbackWrapper cbw) {
        Properties headers =  new Properties();
        headers.setProperty("Content-Type", "application/json");

        String data = "{ \"style_profile\":{" +
                "\"body_shape\":\"3\", " +
                "\"skin_tone\":\"2\", " +
                "\"height\":\"2\", " +
                "\"style_sense\":\"2\"}, " +
                "\"user\":{" +
                "\"name\":" + JSONObject.quote(name) + "," +
                "\"email\":" + JSONObject.quote(email) + "," +
                "\"password\":" + JSONObject.quote(password) + "," +
                "\"password_confirmation\":" + JSONObject.quote(password) + "}, " +
                "\"profile\":{" +
                "\"gender\":\"" + (gender.equals("Male") ? 1 : 2) + "\"}" +
                "}";

        LoginCallback lcb = new LoginCallback(cbw);
        HttpClientHelper.getInstance().request(1, "users/sign_up.json", headers, data, lcb);
    }

    /**
     * Email and session are stored together because alreadyLoggedin looks only at the email.
     */
    private void createSessionData(String email,String session_key) {
        SharedPref.getInstance().setPref("email", email);
        SharedPref.getInstance().setPref("_voonik_session", session_key);
    }

    /**
     * Leaves other prefs such as order and payment to the caller.
     */
    private void removeSessionData() {
        SharedPref.getInstance().removePref("_voonik_session");
        SharedPref.getInstance().removePref("email");
        SharedPref.getInstance().removePref("name");
    }

    /**
     * Precondition: both name and email must be stored, because toString on a missing pref throws
     * NullPointerException, for example after logout.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_NAME,SharedPref.getInstance().getPref("name").toString());
        user.put(KEY_EMAIL, SharedPref.getInstance().getPref("email").toString());
        return user;
    }

    /**
     * Runs only while "new_download" is absent or "true". The body holds device info with an empty
     * installer, plus an empty referrer. The flag becomes "false" only after a response whose
     * status is "success"; any other status or an error leaves it, so the next call sends the
     * request again.
     */
    public void record_app_install(final Context activityContext){
        String new_download = SharedPref.getInstance().getPrefString("new_download");
        Log.d(TAG, "Called record_app_install. User loggedin: "+alreadyLoggedin()+", new_download "+new_download);
        if(new_download == null || new_download.equals("true")){
            Properties headers =  new Properties();
            headers.setProperty("Content-Type", "application/json");
            HashMap<String, Object> data = new HashMap<String, Object>();
            HashMap<String,String> user_info = DeviceInfoUtil.getDeviceInfo();
            user_info.put("installer", "");
            data.put("mobile_app_user", new JSONObject(user_info));
            data.put("referrer", "");
            Log.d(TAG, "Sending request:"+data);
            final Context activity = activityContext;
            HttpClientHelper.getInstance().request(1, "referral/record_app_install.json", headers, new JSONObject(data).toString(), new CallbackWrapperStack.CallbackWrapper() {
                @Override
                public void callback(String url, String jsonStr, AjaxStatus ajaxStatus, Properties properties) {
                    Log.d(TAG, "record_app_install sucessful "+jsonStr+", status "+ajaxStatus);
                    try {
                        JSONObject json = new JSONObject(jsonStr);
                        String resp = json.getString("status");
                        Log.d(TAG, "record_app_install resp "+resp);
                        if(resp.equals("success")){
                            SharedPref.getInstance().setPref("new_download", "false");
                            JSONObject offerResult = json.optJSONObject("download_offer_result");
                            if(offerResult != null) {
                                String imageUrl = offerResult.optString("image");
                                // The onboarding dialog is shown only when the offer has a
                                // non-empty image and the passed context is a HomeActivity.
                                if(!StringUtils.isEmpty(imageUrl) && activity instanceof HomeActivity) {
                                    final HomeActivity homeActivity = (HomeActivity) activity;
                                    final ReferralOnboardingDialog referralOnboarding = new ReferralOnboardingDialog((HomeActivity) activity, imageUrl);
                                    DisplayUtils.showDialogFragment(referralOnboarding, homeActivity, "onboard_mssg");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onError(String url, String message, AjaxStatus ajaxStatus) {

                }
            });
        }
    }

    /**
     * Only the first session cookie in the response is examined, and the loop stops there. With no
     * such cookie, nothing is stored, no toast is shown and loginSuccessful stays false. A 401
     * with the cookie shows the invalid-credentials toast.
     */
    class LoginCallback implements CallbackWrapperStack.CallbackWrapper {

        private CallbackWrapperStack.CallbackWrapper afterLoginCallback;

        LoginCallback(CallbackWrapperStack.CallbackWrapper afterLoginCallback) {
            this.afterLoginCallback = afterLoginCallback;
        }

        @Override
        public void callback(String url, String jsonStr, AjaxStatus status, Properties ep) {
            boolean loginSuccessful = false;
            List<Cookie> cookies = status.getCookies();
            for (Iterator cIte = cookies.iterator(); cIte.hasNext(); ) {
                Cookie cookie = (Cookie) cIte.next();
                if (!cookie.getName().equals("_voonik_session")) continue;

                if (status.getCode() == 401) {
                    Toast.makeText(context, "Invalid user name or password.", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject json = new JSONObject(jsonStr);

                        if (json != null) {
                            // Accepts either {"user":{...}} or {"user":{"user":{...}}}; a missing
                            // "user" or "email" lands in the catch below.
                            JSONObject userJson = json.getJSONObject("user");
                            if (userJson.has("user"))
                                userJson = userJson.getJSONObject("user");
                            createSessionData(userJson.getString("email"),cookie.getValue());
                            loginSuccessful = true;
                            Toast.makeText(context, "Logged in successfully.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Error during login. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            }

            // The stack may pass null, so a new Properties is made and the flag is always present
            // for the caller. The Boolean is stored with put, so callers must read it with get;
            // getProperty returns null for non-String values.
            if(ep == null) {
                ep = new Properties();
            }
            ep.put("loginSuccessful", loginSuccessful);
            // Called on every response that reaches here, successful or not, so the caller must
            // check the flag.
            afterLoginCallback.callback(url, jsonStr, status, ep);
        }

        @Override
        public void onError(String url, String message, AjaxStatus status) {
            afterLoginCallback.onError(url, message, status);
        }
    }
}
