/*
 * Checks that StatsManager batches view stats and posts them to the
 * actor_activity_object_stats/addstats endpoint on StoreServer. addStat returns true on the fifth
 * view, when the batch goes out, and flush sends whatever is left. Each test flushes first so
 * stats from an earlier test don't join its batch. It then starts the server and builds Init on
 * the test application before adding stats.
 */
package com.evlanix.android.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evlanix.android.Await;
import com.evlanix.android.Init;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class StatsManagerTest {

    @After
    public void tearDown() {
        StoreServer.stop();
    }

    @Test
    public void everyFifthViewSendsTheBatchToTheStatsApi() throws Exception {
        StatsManager.flush();
        StoreServer.start();
        new Init(RuntimeEnvironment.getApplication(), null);

        // Views 5001 to 5004 each return false, because four views do not yet fill a batch.
        for (int aoid = 5001; aoid < 5005; aoid++) assertFalse(StatsManager.addStat(aoid, ViewName.FEED, 4));
        assertTrue(StatsManager.addStat(5005, ViewName.PDP, 1));

        Await.until(() -> StoreServer.bodies.containsKey("actor_activity_object_stats/addstats"));
        // The body's stats object holds the batch under key "0", with one entry per object id.
        JSONObject stats = new JSONObject(StoreServer.bodies.get("actor_activity_object_stats/addstats")).getJSONObject("stats").getJSONObject("0");
        assertEquals(5, stats.length());
        assertEquals("4", stats.getJSONObject("5001").getString("feed_view"));
        // A FEED view with level 4 is posted as feed_view "4". The PDP view added with 1 is posted
        // as interest_level "20".
        assertEquals("20", stats.getJSONObject("5005").getString("interest_level"));
    }

    @Test
    public void flushAfterABatchSendsOnlyTheNewViews() throws Exception {
        StatsManager.flush();
        StoreServer.start();
        new Init(RuntimeEnvironment.getApplication(), null);
        for (int aoid = 6001; aoid <= 6005; aoid++) StatsManager.addStat(aoid, ViewName.FEED, 4);
        Await.until(() -> StoreServer.bodies.containsKey("actor_activity_object_stats/addstats"));
        // Removes the first batch's body so the next wait only sees the body posted by the later
        // flush.
        StoreServer.bodies.remove("actor_activity_object_stats/addstats");

        StatsManager.addStat(7001, ViewName.PDP, 2);
        StatsManager.addStat(7002, ViewName.PDP, 3);
        StatsManager.flush();

        Await.until(() -> StoreServer.bodies.containsKey("actor_activity_object_stats/addstats"));
        JSONObject stats = new JSONObject(StoreServer.bodies.get("actor_activity_object_stats/addstats")).getJSONObject("stats").getJSONObject("0");
        // Only 7001 and 7002 are in the flushed body; 6001 to 6005 went out with the first batch
        // and are not sent again.
        assertEquals(2, stats.length());
        assertFalse(stats.has("6005"));
    }
}
