package com.evlanix.android.util;

import com.evlanix.android.Init;

public class AppConfig extends especial.core.util.AppConfig {

    protected AppConfig() {
    }

    public static AppConfig getInstance() {
        if (!(instance instanceof AppConfig)) {
            instance = new AppConfig();
        }
        return (AppConfig) instance;
    }

    /** The value when known; otherwise the app preferences are loaded again and the callback runs once they are stored. */
    public Object getObject(String key, CallbackWrapperStack.CallbackWrapper callback) {
        Object value = getObject(key);
        if (value == null) new Init(context, callback);
        return value;
    }
}
