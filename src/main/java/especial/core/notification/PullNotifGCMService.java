/*
 * Starts PullNotificationService when the periodic task that AlarmUtil schedules fires with its
 * tag. Tasks with any other tag do nothing. The pull itself runs in that service, so this method
 * returns immediately.
 */
package especial.core.notification;

import android.content.Intent;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

import especial.core.util.Logger;

public class PullNotifGCMService extends GcmTaskService {

    @Override
    public int onRunTask(TaskParams taskParams) {
        if (taskParams.getTag().equals("Gcm Task listen to Notif")) {
            Logger.d("JOBSERVICE", "Running task ");
            Intent service = new Intent(getApplicationContext(), PullNotificationService.class);
            getApplicationContext().startService(service);
        }
        return 0;
    }
}
