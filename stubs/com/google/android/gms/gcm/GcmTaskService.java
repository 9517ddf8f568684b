// Stand-in for GCM Network Manager's GcmTaskService: runs a scheduled task when it is handed one.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {

    public abstract int onRunTask(TaskParams params);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
