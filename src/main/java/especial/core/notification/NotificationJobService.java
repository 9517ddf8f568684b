package especial.core.notification;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import especial.core.util.Logger;

/**
 * JobService exists only from API 21 on, hence the lint suppression. Callers must schedule it only
 * there.
 */
@SuppressLint("NewApi")
public class NotificationJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParameters) {

        Logger.d("JOBSERVICE", "Notif JOB started");

        Intent service = new Intent(getApplicationContext(), PullNotificationService.class);
        getApplicationContext().startService(service);
        // Returning false marks the job finished at once, so onStopJob is not called for this run.
        return false; //work is handed off to the service
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {

        // true if it wants to reschedule the job, false if it is done with the task
        return false;
    }
}
