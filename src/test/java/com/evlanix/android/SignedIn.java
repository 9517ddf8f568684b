/*
 * Builds a signed-in HomeActivity for tests. It starts the local store server and signs in over
 * plain HTTP. It then saves the email and the session value from the returned cookie in
 * SharedPref, and loads the app preferences into AppConfig. Only then does it run Init and build
 * the activity, since both read what the earlier steps stored. The server stays running after the
 * call returns, so callers must stop it.
 */
package com.evlanix.android;

import android.app.Application;

import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.SharedPref;

import especial.core.okhttp.HttpCon;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import storeserver.StoreServer;

/** HomeActivity as a later launch opens it for the seeded user: the session SessionManager stored, the preferences Init keeps. */
public final class SignedIn {

    /**
     * Only static helpers; no instances.
     */
    private SignedIn() {
    }

    public static HomeActivity home() throws Exception {
        StoreServer.start();
        Application app = RuntimeEnvironment.getApplication();
        freshHttpClient();
        // The sign-in goes through a plain HttpURLConnection, outside HttpCon, and is used only to
        // read back the session cookie.
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.shop-two.example/users/sign_in.json").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write("{\"user\":{\"email\":\"asha@example.com\",\"password\":\"secret123\"}}".getBytes("UTF-8"));
        // Reading a response header sends the request; the cookie must be present, or the
        // substring below fails with a null pointer.
        String cookie = c.getHeaderField("Set-Cookie");
        SharedPref.getInstance().init(app);
        SharedPref.getInstance().setPref("email", "asha@example.com");
        // Keeps only the value between the first '=' and the first ';', so "name=abc; path=/"
        // gives "abc"; a cookie without ';' would make substring throw.
        SharedPref.getInstance().setPref("_voonik_session", cookie.substring(cookie.indexOf('=') + 1, cookie.indexOf(';')));
        AppConfig.app_config = null;
        AppConfig.getInstance().init(app);
        try (InputStream in = new URL("http://api.shop-two.example/app_preferences.json").openStream()) {
            // The "\A" delimiter matches only at the start of input, so next() returns the whole
            // response body as one token.
            AppConfig.getInstance().storeInitData(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        new Init(app, null);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** As in a fresh process: the HTTP client keeps no earlier test's application and cookies. */
    public static void freshHttpClient() throws Exception {
        // The field is private, so it is reached by reflection; a null target in set works because
        // the field is static.
        java.lang.reflect.Field con = HttpCon.class.getDeclaredField("httpCon");
        con.setAccessible(true);
        con.set(null, null);
        HttpCon.initialize(RuntimeEnvironment.getApplication()).enableCookieSave(true);
    }
}
