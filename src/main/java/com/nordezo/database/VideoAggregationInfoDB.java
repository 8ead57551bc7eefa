/*
 * Static reads and writes over the three tables, each fetching the shared database from
 * DatabaseManager.getDatabase per call. Block configs keep their network list as one JSON text
 * column. Show limits count impressions per block in SQL, so no Java read-modify-write is needed.
 */
package com.nordezo.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nordezo.bean.BlockConfigBean;
import com.nordezo.bean.GlobalConfigBean;
import com.nordezo.bean.ShowLimitBean;
import com.nordezo.bean.ThirdPartyVideoPlatformInfoBean;
import com.nordezo.lib.utils.JsonKit;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored config, blocks and show limits.
 */
public class VideoAggregationInfoDB {
    /**
     * Skipping basePlatform keeps the live adapter out of the stored JSON. Gson skips the field on
     * reading too, so reloaded configs come back with basePlatform null.
     */
    private static final Gson GSON = new GsonBuilder()
            .setExclusionStrategies(new JsonKit(new String[]{"basePlatform"})).create();

    /**
     * CONFLICT_REPLACE on the appkey primary key makes a second save for the same key replace the
     * row. The key stored is the argument, not globalConfigBean.appkey.
     */
    public static void insertOrUpdateGlobalConfig(String appkey, GlobalConfigBean globalConfigBean) {
        ContentValues values = new ContentValues();
        values.put("appkey", appkey);
        values.put("timeStamp", globalConfigBean.timeStamp);
        values.put("lifeCycle", globalConfigBean.lifeCycle);
        values.put("supportNetworkType", globalConfigBean.supportNetworkType);
        DatabaseManager.getDatabase().insertWithOnConflict("global_config", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns null when no row matches; columns are read by position, in the order of the SELECT.
     */
    public static GlobalConfigBean queryGlobalConfig(String appkey) {
        Cursor cursor = DatabaseManager.getDatabase().rawQuery(
                "SELECT timeStamp, lifeCycle, supportNetworkType FROM global_config WHERE appkey = ?",
                new String[]{appkey});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            GlobalConfigBean globalConfigBean = new GlobalConfigBean();
            globalConfigBean.appkey = appkey;
            globalConfigBean.timeStamp = cursor.getString(0);
            globalConfigBean.lifeCycle = cursor.getString(1);
            globalConfigBean.supportNetworkType = cursor.getString(2);
            return globalConfigBean;
        } finally {
            cursor.close();
        }
    }

    public static boolean queryGlobalConfigIsExist(String appkey) {
        return queryGlobalConfig(appkey) != null;
    }

    /**
     * Each block is written on its own and replaces any row with the same blockId, while blocks
     * absent from the list stay in the table. A null configs list is stored as the JSON text null
     * and is read back as null.
     */
    public static void insertOrUpdateBlockConfig(List<BlockConfigBean> blockConfigBeanList) {
        for (BlockConfigBean blockConfigBean : blockConfigBeanList) {
            ContentValues values = new ContentValues();
            values.put("blockId", blockConfigBean.blockId);
            values.put("rate", blockConfigBean.rate);
            values.put("showLimit", blockConfigBean.showLimit);
            values.put("configs", GSON.toJson(blockConfigBean.configs));
            DatabaseManager.getDatabase().insertWithOnConflict("block_config", null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * @return the stored blocks with their configs
     */
    public static List<BlockConfigBean> queryBlockConfigConfig() {
        // An empty table gives an empty list, never null. With no ORDER BY, the row order is
        // whatever SQLite returns.
        List<BlockConfigBean> blockConfigBeanList = new ArrayList<BlockConfigBean>();
        Cursor cursor = DatabaseManager.getDatabase().rawQuery(
                "SELECT blockId, rate, showLimit, configs FROM block_config", null);
        try {
            while (cursor.moveToNext()) {
                BlockConfigBean blockConfigBean = new BlockConfigBean();
                blockConfigBean.blockId = cursor.getString(0);
                blockConfigBean.rate = cursor.getString(1);
                blockConfigBean.showLimit = cursor.getString(2);
                blockConfigBean.configs = GSON.fromJson(cursor.getString(3),
                        new TypeToken<List<ThirdPartyVideoPlatformInfoBean>>() {
                        }.getType());
                blockConfigBeanList.add(blockConfigBean);
            }
        } finally {
            cursor.close();
        }
        return blockConfigBeanList;
    }

    /**
     * Adds a row with impression 0 where the block has none.
     */
    public static void insertShowLimitBean(String blockId) {
        // Only blockId is set, so a new row takes the column default of 0. CONFLICT_IGNORE leaves
        // an existing count untouched.
        ContentValues values = new ContentValues();
        values.put("blockId", blockId);
        DatabaseManager.getDatabase().insertWithOnConflict("show_limit", null, values,
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * impression is read with getString, so a count of 3 comes back as "3". A null result means
     * the block has no row yet.
     */
    public static ShowLimitBean queryShowLimit(String blockId) {
        Cursor cursor = DatabaseManager.getDatabase().rawQuery(
                "SELECT impression FROM show_limit WHERE blockId = ?", new String[]{blockId});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ShowLimitBean showLimitBean = new ShowLimitBean();
            showLimitBean.blockId = blockId;
            showLimitBean.impression = cursor.getString(0);
            return showLimitBean;
        } finally {
            cursor.close();
        }
    }

    /**
     * Counts one more impression of the block.
     */
    public static void updateShowLimitBean(String blockId) {
        // The increment happens in a single SQL statement. A block with no row is not counted, so
        // insertShowLimitBean has to run first.
        DatabaseManager.getDatabase().execSQL(
                "UPDATE show_limit SET impression = impression + 1 WHERE blockId = ?", new Object[]{blockId});
    }
}
