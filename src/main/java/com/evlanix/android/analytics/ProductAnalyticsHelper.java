/*
 * Runs product-source bookkeeping on one background worker thread. addProductSource stores a
 * source and traffic value per product id, logProductSourceEvent reports those rows as analytics
 * events, and flushProductSources clears the table. Every public method goes through
 * runOnDBThread, so database work runs in the order it was posted. init must be called before the
 * first queued task runs, because each task uses dbHelper.
 */
package com.evlanix.android.analytics;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.evlanix.android.util.CommonAnalyticsUtil;

import especial.core.homeanalytics.Logging;
import especial.core.homeanalytics.VoonikDatabaseHelper;
import especial.core.homeanalytics.WorkerThread;

public class ProductAnalyticsHelper {

    private static final Logging logger = Logging.getLogger();
    protected Context context;
    protected VoonikDatabaseHelper dbHelper;
    private static final String TAG = "ProductAnalyticsHelper";

    private static ProductAnalyticsHelper instance = null;

    private void ProductAnalyticsHelper() {
        dbThread.start();
    }

    /**
     * Creates the shared instance lazily on the first call and returns that same instance
     * afterwards.
     */
    public static ProductAnalyticsHelper getInstance() {
        if (instance == null) {
            instance = new ProductAnalyticsHelper();
        }
        return instance;
    }

    /**
     * Created along with the instance, but only started by runOnDBThread.
     */
    private WorkerThread dbThread = new WorkerThread("dbThread");

    public void init(Context context) {
        this.context = context.getApplicationContext();
        dbHelper = VoonikDatabaseHelper.getDatabaseHelper(context);
    }

    public void addProductSource(final String pid, final String source, final String traffic) {
        runOnDBThread(new Runnable() {
            @Override
            public void run() {
                dbHelper.insertOrReplaceKeyValueToPSTable("product_sources", pid, source, traffic);
            }
        });
    }

    public void flushProductSources() {
        runOnDBThread(new Runnable() {
            @Override
            public void run() {
                dbHelper.flushPSTable();
            }
        });
    }

    public void logProductSourceEvent(final String[] pids) {
        runOnDBThread(new Runnable() {
            @Override
            public void run() {
                for (String pid : pids) {
                    String[] productSourceInfo = dbHelper.getProductSourceInfo(pid);
                    ArrayMap<String, String> eventProps = new ArrayMap<String, String>();
                    eventProps.put("Product_id", productSourceInfo[0]);
                    eventProps.put("Source", productSourceInfo[1]);
                    eventProps.put("Traffic", productSourceInfo[2]);
                    CommonAnalyticsUtil.getInstance().trackEvent("CHARGE_EVENT_SOURCE", eventProps);
                }
                // This code already runs on dbThread, so the flush runs inline, after every event
                // in the loop has been tracked.
                flushProductSources();
            }
        });
    }

    /**
     * Starts the worker if it is not alive, then posts the task. When the caller is already the
     * worker, the task runs directly instead.
     */
    protected void runOnDBThread(Runnable runnable) {
        try {
            if (!(dbThread.isAlive()))
                dbThread.start();
            if (Thread.currentThread() != dbThread)
                dbThread.post(runnable);
            else
                runnable.run();
        } catch (IllegalThreadStateException e) {
            // Calling start on a thread that has already ended throws this exception; it is logged
            // and the task never runs.
            Log.e(TAG, "IllegalThreadStateException", e);
        }
    }
}
