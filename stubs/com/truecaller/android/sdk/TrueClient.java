// Stand-in for Truecaller's TrueClient: the Truecaller app is not on this host, so no user is ever verified.
package com.truecaller.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class TrueClient {

    private final ITrueCallback callback;

    public TrueClient(Context context, ITrueCallback callback) {
        this.callback = callback;
    }

    public String generateRequestNonce() {
        return UUID.randomUUID().toString();
    }

    public void getTruecallerUserProfile(Activity activity) {
        callback.onFailureProfileShared(new TrueError(TrueError.ERROR_TYPE_TRUECALLER_NOT_INSTALLED));
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
