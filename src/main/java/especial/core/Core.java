/*
 * Sets up the shared core services from the Application. Config and preferences load first,
 * because the performance monitor reads its statsd host, port and enable flags from config. HTTP,
 * Google Analytics and AppsFlyer follow. A null app returns false; otherwise the result, also kept
 * in isInitialized, is whether HttpCon reports an established connection.
 */
package especial.core;

import android.app.Application;

import especial.core.analytics.AppsFlyerTracker;
import especial.core.analytics.GAUtil;
import especial.core.okhttp.HttpCon;
import especial.core.performancemonitor.Monitor;
import especial.core.util.AppConfig;
import especial.core.util.SharedPref;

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
            SharedPref.getInstance().init(app.getApplicationContext());
            // The port value must parse as an integer, or a NumberFormatException escapes init.
            Monitor.getInstance().setConfig(AppConfig.getInstance().get("statsd_url", "statsd_exporter.example"), Integer.parseInt(AppConfig.getInstance().get("statsd_port", "9125")),
                    AppConfig.getInstance().getBoolean("statsd_enabled_url", false), AppConfig.getInstance().getBoolean("statsd_enabled_error", true), AppConfig.getInstance().getBoolean("statsd_enabled_log", true));
            HttpCon.initialize(app.getApplicationContext());
            GAUtil.getInstance().init(app);
            isInitialized = HttpCon.isConnectionEstablished();
            AppsFlyerTracker.getInstance().init(app);
            return isInitialized;
        }
        return false;
    }

}
