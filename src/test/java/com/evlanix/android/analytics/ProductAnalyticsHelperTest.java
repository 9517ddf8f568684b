/*
 * Checks that a product source, once added, is attached to the next charge event for that product
 * id and then dropped. A second event for the same id therefore carries no Source. Events are read
 * from the singleton's loggedEvents list, which is cleared first so earlier events do not change
 * the counts.
 */
package com.evlanix.android.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.Pair;

import com.amplitude.api.Amplitude;
import com.evlanix.android.Await;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductAnalyticsHelperTest {

    @Test
    public void productSourcesAreKeptUntilTheChargeEventTakesThem() throws Exception {
        List<Pair<String, JSONObject>> events = Amplitude.getInstance().loggedEvents;
        events.clear();
        ProductAnalyticsHelper.getInstance().addProductSource("1005", "Sale", "organic");
        ProductAnalyticsHelper.getInstance().logProductSourceEvent(new String[]{"1005"});
        // Events are logged asynchronously, so the test waits for the count instead of reading the
        // list at once.
        Await.until(() -> events.size() == 1);
        assertEquals("CHARGE_EVENT_SOURCE", events.get(0).first);
        assertEquals("Sale", events.get(0).second.getString("Source"));
        assertEquals("organic", events.get(0).second.getString("Traffic"));

        ProductAnalyticsHelper.getInstance().logProductSourceEvent(new String[]{"1005"});
        Await.until(() -> events.size() == 2);
        // The first event took the stored source, so this one lacks the "Source" key.
        assertFalse(events.get(1).second.has("Source"));
    }
}
