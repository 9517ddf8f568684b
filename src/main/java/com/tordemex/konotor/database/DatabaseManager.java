/*
 * Holds the single open helper for the chat database file. init must run before getDatabase, which
 * opens the file on demand, or creates it through onCreate when it does not exist yet.
 */
package com.tordemex.konotor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the chat database, which holds the {@code message} table.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    private static DatabaseManager instance;

    private DatabaseManager(Context context, int version) {
        super(context, "konotor.db", null, version);
    }

    /**
     * The version passed on the first call sticks; later calls are ignored, even with a higher
     * version.
     */
    public static synchronized void init(Context context, int version) {
        if (instance == null) {
            instance = new DatabaseManager(context.getApplicationContext(), version);
        }
    }

    public static SQLiteDatabase getDatabase() {
        // Requires init to have run first; SQLiteOpenHelper keeps the opened database, so repeated
        // calls share one connection.
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column names must stay in step with MessageColumns.ALL_COLUMNS; read, uploaded,
        // marketing_id and display become 0 when an insert leaves them out.
        db.execSQL("CREATE TABLE message (_id TEXT PRIMARY KEY, conv_id TEXT, created_m INTEGER,"
                + " read INTEGER DEFAULT 0, m_user_id TEXT, bin_url TEXT, message_text TEXT,"
                + " message_duration INTEGER, type INTEGER, uploaded INTEGER DEFAULT 0,"
                + " marketing_id INTEGER DEFAULT 0, pic_h INTEGER, pic_w INTEGER, pic_thumb_h INTEGER,"
                + " pic_thumb_w INTEGER, pic_url TEXT, pic_thumb_url TEXT, message_a_url TEXT,"
                + " message_a_label TEXT, display INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade drops the table and creates it afresh, so stored messages are discarded,
        // not migrated.
        db.execSQL("DROP TABLE IF EXISTS message");
        onCreate(db);
    }
}
