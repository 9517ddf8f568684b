/*
 * Parses one order from JSON, sends it through GoogleAPIUtil.sendEcommerceData and checks that the
 * same order reaches three analytics recorders: the tracker's sent hits, the AppsFlyer tracked
 * events and the Amplitude logged revenue. The Moshi builder registers the null-primitive and Uri
 * adapters so that ShoppingCart can be parsed.
 */
package com.evlanix.android.monit;

import static org.junit.Assert.assertEquals;

import com.amplitude.api.Amplitude;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.evlanix.android.MainApp;
import com.google.android.gms.analytics.Tracker;
import com.squareup.moshi.Moshi;

import especial.core.Core;
import especial.core.model.NullPrimitiveAdapter;
import especial.core.model.NullPrimitiveJsonAdapter;
import especial.core.model.ShoppingCart;
import especial.core.model.adapter.UriMoshiAdapter;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoogleAPIUtilTest {

    @Test
    public void placedOrderReachesEveryAnalyticsSdk() throws Exception {
        ShoppingCart order = new Moshi.Builder().add(NullPrimitiveJsonAdapter.FACTORY).add(new NullPrimitiveAdapter()).add(new UriMoshiAdapter()).build()
                .adapter(ShoppingCart.class).fromJson("{\"order_number\":\"R100042\",\"grand_total_amount\":2999,\"total_currency\":\"INR\","
                        + "\"cart_items\":[{\"product_id\":\"1005\",\"title\":\"Red Silk Saree\",\"price\":2999,\"quantity\":1}]}");
        Tracker tracker = ((MainApp) RuntimeEnvironment.getApplication()).getTracker(Core.TrackerName.APP_TRACKER);
        // The revenue log is cleared first, so index 0 after the call is this order's product and
        // not an entry left by another test.
        Amplitude.getInstance().loggedRevenue.clear();

        GoogleAPIUtil.getInstance().sendEcommerceData(order);

        // The transaction hit is read as second-to-last because the single cart item's hit is sent
        // after it; with more items this index would land on an item hit. The grand total 2999
        // comes back as "2999.0", so revenue is sent as a decimal.
        Map<String, String> hit = tracker.sentHits.get(tracker.sentHits.size() - 2);
        assertEquals("R100042", hit.get("transactionId"));
        assertEquals("2999.0", hit.get("revenue"));
        Map<String, String> item = tracker.sentHits.get(tracker.sentHits.size() - 1);
        assertEquals("item", item.get("hitType"));
        assertEquals("Red Silk Saree", item.get("name"));
        Map<String, Object> purchase = AppsFlyerLib.getInstance().trackedEvents.get(AppsFlyerLib.getInstance().trackedEvents.size() - 1).second;
        assertEquals(AFInAppEventType.PURCHASE, AppsFlyerLib.getInstance().trackedEvents.get(AppsFlyerLib.getInstance().trackedEvents.size() - 1).first);
        assertEquals("R100042", purchase.get("af_receipt_id"));
        assertEquals("1005", Amplitude.getInstance().loggedRevenue.get(0).productId);
    }
}
