/*
 * Records timed view activity as JSON rows in a local stats table and uploads them on a dedicated
 * worker thread. addStat builds a row from the ActivityType mapping and inserts it through the
 * database helper. It then checks the row count to decide whether sendStats runs now or after a
 * delay, and postToServer wraps the rows and posts them. The one shared instance owns the thread,
 * and init must supply a context before rows can be written.
 */
package especial.core.stats;

import android.content.Context;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import especial.core.homeanalytics.VoonikDatabaseHelper;
import especial.core.homeanalytics.WorkerThread;
import especial.core.okhttp.HttpCon;
import especial.core.util.AppConfig;
import especial.core.util.URLs;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsHelper {

    private static final String TAG = "StatsHelper";
    private static final int STATS_THRESHOLD = 5;
    private static final long STATS_UPLOAD_PERIOD = 30 * 1000;

    private static StatsHelper instance = null;
    /**
     * Started in the constructor; every database write and upload in this class is queued onto it.
     */
    WorkerThread statsThread = new WorkerThread("statsThread");
    protected VoonikDatabaseHelper dbHelper;
    protected Context context;

    private boolean newStats = true;
    /**
     * Maps each activity type to the JSON key that carries the time spent and to an interest level
     * string, so ZOOM yields fullscreen_view and 25.
     */
    private HashMap<ActivityType, String[]> ActivityToInterestMapping = new HashMap<ActivityType, String[]>() {
        {
            put(ActivityType.LIKEORNOT, new String[]{"feed_view", "6"});
            put(ActivityType.FEED, new String[]{"feed_view", "10"});
            put(ActivityType.PDP, new String[]{"page_view", "20"});
            put(ActivityType.DETAIL, new String[]{"page_view", "20"});
            put(ActivityType.ZOOM, new String[]{"fullscreen_view", "25"});
        }
    };

    public StatsHelper() {
        statsThread.start();
    }

    /**
     * Creates the instance lazily on first call; later calls return the same object with its
     * already started thread.
     */
    public static StatsHelper getInstance() {
        if (instance == null) {
            instance = new StatsHelper();
        }
        return instance;
    }

    /**
     * True once getInstance has run, even if init has not been called yet.
     */
    public static boolean isInitiliazed() {

        return instance != null;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        dbHelper = VoonikDatabaseHelper.getDatabaseHelper(context);
        // Only the exact string true enables the flag, and an absent key counts as true.
        newStats  = AppConfig.getInstance().get("enable_new_stats_app","true").equals("true") ?true : false;

    }

    public boolean isNewStats () {
        return newStats;
    }

    protected void runOnStatsThread(Runnable runnable) {

        // Runs inline when already on the worker thread so nested work does not queue behind
        // itself; otherwise posts it.
        if (Thread.currentThread() != statsThread) statsThread.post(runnable);
        else runnable.run();
    }

    public void addStat(final String activityObjectId, final String source, final ActivityType type, final long timeSpent) {

        if (!isInitiliazed()) return;
        // Looked up on the caller's thread; a type missing from the mapping gives null, which
        // fails inside the runnable and is caught as a NullPointerException.
        final String[] interestLevel = ActivityToInterestMapping.get(type);
        runOnStatsThread(new Runnable() {
            @Override
            public void run() {

                try {
                    JSONObject object = new JSONObject();
                    object.put(interestLevel[0], timeSpent + "");
                    object.put("interest_level", interestLevel[1]);
                    object.put("source", source);
                    object.put("timestamp", System.currentTimeMillis());

                    // Fetches the helper again from the stored context, which is itself null if
                    // init never ran.
                    if (dbHelper == null) {
                        dbHelper = VoonikDatabaseHelper.getDatabaseHelper(context);
                    }

                    dbHelper.insertStatsToTable(activityObjectId, object.toString());
                    Log.wtf(TAG, String.format("stats inserted ao_id=>  %s  params=> %s", activityObjectId, object.toString()));
                    long totalRecords = dbHelper.getEventCountFromTable("stats");
                    // Because of the second clause, any count of five or more, such as 5 or 7,
                    // sends at once, while counts 1 to 4 send after 30 seconds; each call below
                    // the threshold queues its own delayed send.
                    if ((totalRecords != 0 && totalRecords % STATS_THRESHOLD == 0) || totalRecords >= STATS_THRESHOLD) { //sync stats right away once the threshold count is reached
                        statsThread.post(new Runnable() {
                            @Override
                            public void run() {
                                sendStats();
                            }
                        });

                    } else { //otherwise sync stats after the upload period

                        statsThread.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendStats();
                            }
                        }, STATS_UPLOAD_PERIOD);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }

            }
        });




    }

    private void sendStats() {
        ArrayMap stats;
        // The result must be an ArrayMap for this cast; a null result means nothing is posted.
        stats = (ArrayMap)dbHelper.getStats();

        if(stats!=null){

                postToServer(stats);

        }

    }

    // Post to Server
    private void postToServer(ArrayMap stats) {
        try {
            // Nests the rows so the request body has the shape stats, then key 0, then the row
            // map.
            JSONObject jsonObject = new JSONObject(stats);
            JSONObject newJsonObject1 = new JSONObject();
            JSONObject newJsonObject = new JSONObject();
            newJsonObject1.put("0", jsonObject);
            newJsonObject.put("stats", newJsonObject1);
            HttpCon.getInstance().post(Uri.parse(URLs.ADD_STATS),newJsonObject, null, null);
            Log.wtf(TAG,"post requesting stats ");

        } catch (JSONException e) {
            Log.e(TAG, "Json parse exception " + e);
        }
    }

}
