package especial.core.homeanalytics;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A HandlerThread whose tasks run one at a time in the order they were posted; start() it first.
 */
public class WorkerThread extends HandlerThread {

    private Handler handler;

    public WorkerThread(String name) {
        super(name);
    }

    private synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(getLooper());
        }
        return handler;
    }

    public void post(Runnable runnable) {
        getHandler().post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        getHandler().postDelayed(runnable, delayMillis);
    }
}
