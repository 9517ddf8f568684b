package especial.core.homeanalytics;

import especial.core.util.AppConfig;

public class HomeAnalyticsClient {

    private static HomeAnalyticsClient instance;

    public static synchronized HomeAnalyticsClient getInstance() {
        if (instance == null) {
            instance = new HomeAnalyticsClient();
        }
        return instance;
    }

    /**
     * The token the home-analytics API expects, handed out with the app preferences.
     */
    public String getAuth_token() {
        return AppConfig.getInstance().get("home_analytics_auth_token", "");
    }
}
