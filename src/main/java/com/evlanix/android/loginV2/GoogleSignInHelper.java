/*
 * AsyncTask whose background step asks GoogleAuthUtil for a token for the given account and scope.
 * Its main-thread step then either shows a failure toast or forwards the token. setCallback
 * belongs before execute, because a token that arrives while no callback is set is dropped.
 */
package com.evlanix.android.loginV2;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthUtil;

/**
 * Fetches an OAuth token for a signed-in Google account off the main thread and hands it to the
 * callback.
 */
public class GoogleSignInHelper extends AsyncTask<Void, Void, String> {

    private final Activity activity;
    private final String accountName;
    private final String scope;
    /**
     * Not final like the other fields, because it is set after construction.
     */
    private Callback callback;

    public interface Callback {
        void googleToken(String token);
    }

    public GoogleSignInHelper(Activity activity, String accountName, String scope) {
        this.activity = activity;
        this.accountName = accountName;
        this.scope = scope;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            return GoogleAuthUtil.getToken(activity, accountName, scope);
        } catch (Exception e) {
            Log.e("GoogleSignInHelper", "token not received", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String token) {
        if (token == null) {
            Toast.makeText(activity, "Sign-In Failed.Please try again in some time.", Toast.LENGTH_SHORT).show();
        } else if (callback != null) {
            callback.googleToken(token);
        }
    }
}
