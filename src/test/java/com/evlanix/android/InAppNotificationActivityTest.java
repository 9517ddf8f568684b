/*
 * Starts the in-app notification popup with a landing URL and an image served by StoreServer, taps
 * the image, and checks that the activity's result carries the URL back as landing-url. The server
 * is started in setUp because this test builds the activity directly rather than through a
 * signed-in home.
 */
package com.evlanix.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class InAppNotificationActivityTest {

    @Before
    public void setUp() throws Exception {
        StoreServer.start();
    }

    @After
    public void tearDown() {
        StoreServer.stop();
    }

    @Test
    public void tappingThePopupReturnsItsLandingUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InAppNotificationActivity.class)
                .putExtra("url", "sarees").putExtra("main_image", StoreServer.url() + "images/sale.png");
        InAppNotificationActivity activity = Robolectric.buildActivity(InAppNotificationActivity.class, intent).setup().get();
        // Waiting for the image request makes sure the popup has loaded its picture before it is
        // tapped.
        Await.until(() -> StoreServer.requests.contains("GET images/sale.png"));

        activity.findViewById(R.id.in_app_popup_image).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("sarees", shadowOf(activity).getResultIntent().getStringExtra("landing-url"));
    }
}
