/*
 * Signs a user in through the session manager, then checks which product links the app handles.
 * The first https host matches no activity, while the app scheme and a second https host resolve
 * to the launcher. Each handled link is followed from launcher to home, where a fragment tagged
 * with the link's last path segment must appear.
 */
package com.evlanix.android.loginV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.androidquery.callback.AjaxStatus;

import com.evlanix.android.Await;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.Init;
import com.evlanix.android.http.SessionManager;
import com.evlanix.android.util.CallbackWrapperStack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Properties;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherDeepLinkTest {

    @Before
    public void setUp() throws Exception {
        StoreServer.start();
    }

    @After
    public void tearDown() {
        StoreServer.stop();
    }

    @Test
    public void appAndHttpsProductLinksOpenTheProductPage() {
        Application app = RuntimeEnvironment.getApplication();
        // Init is built only for what its constructor does; the instance is not kept.
        new Init(app, null);
        // Both callbacks are empty because the test waits on the session state, not on a callback.
        SessionManager.getInstance().login("asha@example.com", "secret123", new CallbackWrapperStack.CallbackWrapper() {
            public void callback(String url, String json, AjaxStatus status, Properties extra) {
            }

            public void onError(String url, String message, AjaxStatus status) {
            }
        });
        Await.until(() -> SessionManager.getInstance().alreadyLoggedin());

        // resolveActivity returns null when no manifest filter matches, so the first https host is
        // not handled by the app.
        assertNull(app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.shopsite.example/recommendations/red-silk-saree")), 0));
        for (String url : new String[]{"evlanix://recommendations/red-silk-saree", "https://m.shopsite.example/recommendations/red-silk-saree"}) {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            assertEquals(LauncherActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
            // The launcher is built with the view intent, so it gets the link; it finishes and
            // starts home.
            LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, link).setup().get();
            Await.until(() -> launcher.isFinishing());
            Intent next = shadowOf(launcher).getNextStartedActivity();
            assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

            // Home is built from the intent the launcher started, so the link reaches it.
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
            // The product fragment is tagged with the slug red-silk-saree and appears only after
            // an asynchronous load.
            Await.until(() -> home.getSupportFragmentManager().findFragmentByTag("red-silk-saree") != null);
            assertNotNull(home.getSupportFragmentManager().findFragmentByTag("red-silk-saree"));
        }
    }
}
