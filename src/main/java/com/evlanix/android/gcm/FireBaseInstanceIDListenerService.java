/*
 * Receives Firebase instance-ID token refreshes. When the new token is non-empty, it hands the
 * token to GCMUtil.storeGCMRegisterId on a background AsyncTask, which saves it and sends it to
 * the backend.
 */
package com.evlanix.android.gcm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FireBaseInstanceIDListenerService extends FirebaseInstanceIdService {

    private static final String TAG = FireBaseInstanceIDListenerService.class.getName();

    public FireBaseInstanceIDListenerService() { }

    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token received");
        Context context = getApplicationContext();
        // A null or empty token is dropped, and nothing is stored or sent.
        if(refreshedToken == null || refreshedToken.equals(""))
            return;

        Log.w("FCMToken", "Storing refreshed token");
        storeFCMToken(refreshedToken, context);
    }

    private void storeFCMToken(final String fcmToken,final Context context){
        if (fcmToken != null && !fcmToken.equals(""))
        {
            // storeGCMRegisterId writes preferences and issues a request, so it runs off the main
            // thread.
            new AsyncTask<Void, Void, Void>()
            {
                @Override
                protected Void doInBackground(Void... params){
                    GCMUtil.storeGCMRegisterId(fcmToken, context);
                    return null;
                }
            }.execute(null, null, null);
        }
    }

}
