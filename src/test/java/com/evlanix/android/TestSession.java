package com.evlanix.android;

import com.evlanix.android.util.SharedPref;

import java.net.HttpURLConnection;
import java.net.URL;

import storeserver.StoreServer;

/** Signs the seeded user in on the store stand-in and keeps the session the way SessionManager stores it. */
public final class TestSession {

    private TestSession() {
    }

    public static void signIn() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StoreServer.url() + "users/sign_in.json").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write("{\"user\":{\"email\":\"asha@example.com\",\"password\":\"secret123\"}}".getBytes("UTF-8"));
        String cookie = c.getHeaderField("Set-Cookie");
        SharedPref.getInstance().setPref("email", "asha@example.com");
        SharedPref.getInstance().setPref("_voonik_session", cookie.substring(cookie.indexOf('=') + 1, cookie.indexOf(';')));
    }
}
