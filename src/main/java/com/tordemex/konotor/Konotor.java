package com.tordemex.konotor;

import android.content.Context;

import com.tordemex.konotor.database.MessageStore;

/**
 * Entry point of the chat: its app credentials and options, the push token, and the message store.
 */
public class Konotor {

    private static Konotor instance;
    private final Context context;
    private boolean noGcmRegistration;
    private boolean launchMainActivityOnFinish;
    private String appId;
    private String appKey;
    private MessageStore messageStore;

    private Konotor(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized Konotor getInstance(Context context) {
        if (instance == null) {
            instance = new Konotor(context);
        }
        return instance;
    }

    /**
     * The app registers for push itself and hands the token in through handleGcmOnRegistered.
     */
    public Konotor withNoGcmRegistration(boolean noGcmRegistration) {
        this.noGcmRegistration = noGcmRegistration;
        return this;
    }

    public Konotor withLaunchMainActivityOnFinish(boolean launchMainActivityOnFinish) {
        this.launchMainActivityOnFinish = launchMainActivityOnFinish;
        return this;
    }

    public void init(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
        if (messageStore == null) {
            messageStore = new MessageStore(context);
        }
    }

    public void handleGcmOnRegistered(String token) {
        context.getSharedPreferences("konotor", Context.MODE_PRIVATE).edit().putString("gcm_token", token).apply();
    }
}
