/*
 * Handles Firebase instance-ID token refreshes by posting the new token, together with device
 * details, to the notification-id endpoint. The NOTIFICATION_REG_ID preference acts as the local
 * copy of the token. onTokenRefresh posts only when the new token differs from that copy. The
 * success callback writes the copy, along with the stored time and version flags, only when the
 * server replies that the user is not a guest. A guest reply, an HTTP error or a failure leaves
 * the stored id unchanged, so the next refresh posts the token again.
 */
package especial.core.notification;

import android.net.Uri;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import especial.core.okhttp.HttpCon;
import especial.core.util.DeviceInfoUtil;
import especial.core.util.Logger;
import especial.core.util.SharedPref;
import especial.core.util.URLs;

import java.util.HashMap;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class EspecialFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Logger.d("FCM Registration " + "Refreshed token received");
        // getToken can return null before a token has been generated. In that case nothing is
        // compared or posted.
        if(refreshedToken == null){
            return;
        }
        // Only send the token if it differs from the stored one
        if(SharedPref.getInstance().getPref("NOTIFICATION_REG_ID")==null||!SharedPref.getInstance().getPref("NOTIFICATION_REG_ID").equals(refreshedToken)){
            sendRegistrationToServer(refreshedToken);
            Logger.i("FCM Registration" +":sending reg token to server");
        }
    }

    /**
     * Builds {"mobile_app_user": {device info fields, "notification_reg_id": token}} and posts it.
     * The method returns true in every case, so the return value says nothing about the server's
     * reply, which is handled only in the callback.
     */
    public static boolean sendRegistrationToServer(final String token) {

        HashMap payload = new HashMap();
        HashMap newUserAttribute = DeviceInfoUtil.getDeviceInfo(null);
        newUserAttribute.put("notification_reg_id", token);
        payload.put("mobile_app_user", new JSONObject(newUserAttribute));
        JSONObject whole_payload = new JSONObject(payload);
        HttpCon.getInstance().post(Uri.parse(URLs.STORE_NOTIF_ID), whole_payload, new HttpCon.HttpConCallback() {
            @Override
            public void success(int resultCode, Object result, Request request) {
                JSONObject res_json = null;
                try {
                    // If the reply has no boolean is_guest field, getBoolean throws JSONException.
                    // That exception is logged, and no preference is touched.
                    res_json = JSONObjectInstrumentation.init(result.toString());
                    boolean is_guest = res_json.getBoolean("is_guest");
                    if (!is_guest) {
                        SharedPref.getInstance().setPref("NOTIFICATION_REG_ID", token);
                        SharedPref.getInstance().setPref("APP_UPDATED", false);
                        SharedPref.getInstance().setPref("REGISTRATION_ID_LAST_STORED_TIME", System.currentTimeMillis());
                        // isDeviceHasValidGCMRegistrationId in NotifUtil compares this stored
                        // value against the current app version.
                        SharedPref.getInstance().setPref("REGISTERED_APP_VERSION", 1);
                        Logger.i("FCM Registration" +":Registration to server is succesfully done for is users");
                    }else{
                        Logger.i("FCM Registration" +":Registration to server is succesfully done for is guest");
                    }
                    Logger.i("result for fcm registration");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.i("FCM Registration" +":Json exception");
                }


            }

            // Errors and failures are ignored, so the token is not stored locally and a later
            // refresh posts it again.
            @Override
            public void error(int errorCode) {

            }

            @Override
            public void failed() {

            }
        }, String.class);

        return true;
    }
}
