package com.evlanix.android.receivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

/**
 * Starts a service from a job, so receivers can start it while the app is in the background.
 */
public class SimpleJobIntentService extends JobIntentService {

    private static final String EXTRA_WORK = "work";

    public static void enqueueWork(Context context, Intent work, int jobId) {
        enqueueWork(context, SimpleJobIntentService.class, jobId, new Intent().putExtra(EXTRA_WORK, work));
    }

    @Override
    protected void onHandleWork(Intent intent) {
        startService((Intent) intent.getParcelableExtra(EXTRA_WORK));
    }
}
