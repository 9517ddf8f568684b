// Stand-in for the NewRelic agent's SQLiteInstrumentation: pass-through to the database.
package com.newrelic.agent.android.instrumentation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SQLiteInstrumentation {

    /**
     * Each method only forwards to the database here; the NewRelic agent also records every call
     * as a timed database trace.
     */
    public static Cursor query(SQLiteDatabase database, String table, String[] columns, String selection,
                               String[] selectionArgs, String groupBy, String having, String orderBy) {
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public static long insert(SQLiteDatabase database, String table, String nullColumnHack, ContentValues values) {
        return database.insert(table, nullColumnHack, values);
    }

    public static int update(SQLiteDatabase database, String table, ContentValues values, String whereClause,
                             String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    public static int delete(SQLiteDatabase database, String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }
}
