package com.evlanix.android.util;

public class AppConfig extends especial.core.util.AppConfig {

    protected AppConfig() {
    }

    public static AppConfig getInstance() {
        if (!(instance instanceof AppConfig)) {
            instance = new AppConfig();
        }
        return (AppConfig) instance;
    }
}
