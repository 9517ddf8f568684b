/*
 * Opens the notifications screen from menu item 2 and checks both tabs. The offers tab shows its
 * first item and marks it read without any tap. The notifications tab marks an item read only when
 * its content is tapped, and that tap opens another screen on the back stack.
 */
package com.evlanix.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evlanix.android.Await;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.SignedIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationsFragmentTest {

    @After
    public void stopServer() {
        StoreServer.stop();
    }

    @Test
    public void offersAndNotificationsTabsShowTheirItemsAndMarkThemRead() throws Exception {
        HomeActivity home = SignedIn.home();
        home.optionsMenuClick(2);
        Await.until(() -> home.findViewById(R.id.notifications_list) != null && ((ListView) home.findViewById(R.id.notifications_list)).getAdapter() != null);
        ListView list = home.findViewById(R.id.notifications_list);
        View offer = list.getAdapter().getView(0, null, list);
        assertEquals("Winter sale", ((TextView) offer.findViewById(R.id.notification_title)).getText().toString());
        // The read mark for offer 301 is a server request made after the list shows, so the test
        // polls the recorded requests.
        Await.until(() -> StoreServer.requests.contains("POST user_notifications/301/mark_as_read"));

        home.findViewById(R.id.notificationss).performClick();
        // The same ListView serves the second tab; the wait is for its adapter to hold exactly one
        // JSONObject item, titled Welcome.
        Await.until(() -> list.getAdapter().getCount() == 1 && "Welcome".equals(((org.json.JSONObject) list.getAdapter().getItem(0)).optString("title")));
        list.getAdapter().getView(0, null, list).findViewById(R.id.notification_content).performClick();
        Await.until(() -> StoreServer.requests.contains("POST user_notifications/302/mark_as_read"));
        // More than one back stack entry shows that the tap opened another screen over the
        // notifications.
        assertTrue(home.getSupportFragmentManager().getBackStackEntryCount() > 1);
    }
}
