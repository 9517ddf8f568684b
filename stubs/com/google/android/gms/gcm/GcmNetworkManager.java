// Stand-in for GCM Network Manager: keeps the scheduled tasks in memory by tag; a task runs only when the code or a test hands it to its service.
package com.google.android.gms.gcm;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class GcmNetworkManager {

    private static GcmNetworkManager instance;

    public final Map<String, PeriodicTask> scheduledTasks = new LinkedHashMap<>();

    public static synchronized GcmNetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new GcmNetworkManager();
        }
        return instance;
    }

    public synchronized void schedule(PeriodicTask task) {
        if (task.updateCurrent || !scheduledTasks.containsKey(task.tag)) {
            scheduledTasks.put(task.tag, task);
        }
    }

    public synchronized void cancelTask(String tag, Class<? extends GcmTaskService> gcmTaskService) {
        PeriodicTask task = scheduledTasks.get(tag);
        if (task != null && task.service == gcmTaskService) {
            scheduledTasks.remove(tag);
        }
    }
}
