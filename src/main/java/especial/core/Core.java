package especial.core;

import android.app.Application;

import especial.core.analytics.AppsFlyerTracker;
import especial.core.analytics.GAUtil;
import especial.core.okhttp.HttpCon;
import especial.core.util.AppConfig;

public class Core {
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    public static boolean isInitialized = false;

    public static synchronized boolean init(Application app) {
        if (app != null) {
            AppConfig.getInstance().init(app.getApplicationContext());
            HttpCon.initialize(app.getApplicationContext());
            GAUtil.getInstance().init(app);
            isInitialized = HttpCon.isConnectionEstablished();
            AppsFlyerTracker.getInstance().init(app);
            return isInitialized;
        }
        return false;
    }

}
