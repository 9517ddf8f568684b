/*
 * Stores home-analytics data in an SQLite file with two tables. One table holds a single row per
 * product, giving its source and traffic; the other is a queue of stats rows that getStats drains.
 * getDatabaseHelper gives one helper per process. Writes either replace a product's row or append
 * a stats row. getStats reads the whole queue in insertion order, then empties it.
 */
package especial.core.homeanalytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.util.ArrayMap;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Keeps the product-source rows (product id, source, traffic) and the pending stats rows
 * (activity object id, params JSON) until they are sent.
 */
public class VoonikDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "home_analytics.db";
    /**
     * Raising this value runs onUpgrade, which drops both tables, so queued stats and product
     * sources are discarded.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String PS_TABLE = "product_sources";
    private static final String STATS_TABLE = "stats";

    private static VoonikDatabaseHelper instance;

    private VoonikDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The application context is kept, so the shared helper does not hold an activity.
     */
    public static synchronized VoonikDatabaseHelper getDatabaseHelper(Context context) {
        if (instance == null) {
            instance = new VoonikDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // product_id is the primary key, so each product has at most one source row.
        db.execSQL("CREATE TABLE " + PS_TABLE + " (product_id TEXT PRIMARY KEY, source TEXT, traffic TEXT)");
        // AUTOINCREMENT ids only grow, so ordering by _id gives rows back in insertion order.
        db.execSQL("CREATE TABLE " + STATS_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, activity_object_id TEXT, params TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + PS_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + STATS_TABLE);
        onCreate(db);
    }

    /**
     * The caller names the table, and the values use the product-source columns. CONFLICT_REPLACE
     * removes any row with the same product_id first, so writing p1 twice keeps only the second
     * source and traffic.
     */
    public void insertOrReplaceKeyValueToPSTable(String table, String productId, String source, String traffic) {
        ContentValues values = new ContentValues();
        values.put("product_id", productId);
        values.put("source", source);
        values.put("traffic", traffic);
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns {product id, source, traffic}; source and traffic are null for an unknown product.
     */
    public String[] getProductSourceInfo(String productId) {
        // Starts with the id filled in, so callers always get a three-element array, even when no
        // row matches.
        String[] info = {productId, null, null};
        Cursor cursor = getReadableDatabase().query(PS_TABLE, new String[]{"source", "traffic"},
                "product_id = ?", new String[]{productId}, null, null, null);
        try {
            // product_id is the key, so at most the first row matters.
            if (cursor.moveToFirst()) {
                info[1] = cursor.getString(0);
                info[2] = cursor.getString(1);
            }
        } finally {
            cursor.close();
        }
        return info;
    }

    public void flushPSTable() {
        getWritableDatabase().delete(PS_TABLE, null, null);
    }

    public void insertStatsToTable(String activityObjectId, String params) {
        ContentValues values = new ContentValues();
        values.put("activity_object_id", activityObjectId);
        values.put("params", params);
        getWritableDatabase().insert(STATS_TABLE, null, values);
    }

    public long getEventCountFromTable(String table) {
        // Counts every row of the named table, e.g. the number of stats rows still queued.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), table);
    }

    /**
     * Takes the pending stats out of the table, keyed by activity object id; null when none.
     */
    public synchronized Map<String, Object> getStats() {
        // The method is synchronized, so two callers cannot both read the same queued rows before
        // either of them deletes them.
        SQLiteDatabase db = getWritableDatabase();
        Map<String, Object> stats = new ArrayMap<>();
        Cursor cursor = db.query(STATS_TABLE, new String[]{"activity_object_id", "params"}, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                try {
                    // Rows come in _id order, so a later row with the same activity object id
                    // overwrites an earlier one: rows (a,{x}) then (a,{y}) give a→{y}.
                    stats.put(cursor.getString(0), new JSONObject(cursor.getString(1)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            cursor.close();
        }
        // Clears every queued row after reading, including any row that failed to parse.
        db.delete(STATS_TABLE, null, null);
        // An empty map becomes null, so callers test for null rather than isEmpty.
        return stats.isEmpty() ? null : stats;
    }
}
