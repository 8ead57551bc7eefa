/*
 * Creates three tables on first open: global config keyed by app key, block config keyed by block
 * id, and per-block impression counts. The opened database is kept in a static field, which
 * VideoAggregationInfoDB reaches through getDatabase.
 */
package com.nordezo.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nordezo.videoAdControlDemo.VideoAdControlSdk;

/**
 * Opens the SDK's database in the application's context, creating it with its schema on first use.
 */
public class DatabaseManager extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "video_aggregation.db";
    private static final int DATABASE_VERSION = 1;

    private static SQLiteDatabase sDatabase;

    /**
     * The context comes from VideoAdControlSdk, so the SDK must hold the application context
     * before the first database call.
     */
    public DatabaseManager() {
        super(VideoAdControlSdk.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE global_config (appkey TEXT PRIMARY KEY, timeStamp TEXT, lifeCycle TEXT,"
                + " supportNetworkType TEXT)");
        db.execSQL("CREATE TABLE block_config (blockId TEXT PRIMARY KEY, rate TEXT, showLimit TEXT, configs TEXT)");
        db.execSQL("CREATE TABLE show_limit (blockId TEXT PRIMARY KEY, impression INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * @return true when the database exists and opens
     */
    public boolean checkDatabase() {
        try {
            sDatabase = getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return sDatabase.isOpen();
    }

    /**
     * Opens the database on the first call. If opening throws, sDatabase stays null, null is
     * returned, and the next call tries again.
     */
    static synchronized SQLiteDatabase getDatabase() {
        if (sDatabase == null) {
            new DatabaseManager().checkDatabase();
        }
        return sDatabase;
    }
}
