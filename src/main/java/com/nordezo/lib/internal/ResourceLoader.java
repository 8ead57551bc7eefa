/*
 * Each getConfig call asks the PackageManager for the app's meta-data again, so nothing is cached.
 * A loader holds only the application context, never a passed Activity.
 */
package com.nordezo.lib.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the app's configuration from the meta-data of its manifest.
 */
public class ResourceLoader {
    private final Context mContext;

    private ResourceLoader(Context context) {
        mContext = context.getApplicationContext();
    }

    public static ResourceLoader getDefault(Context context) {
        return new ResourceLoader(context);
    }

    /**
     * @return the configured value, or null
     */
    public String getConfig(String key) {
        try {
            Bundle metaData = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(key);
            // Non-string meta-data is turned into text, so an integer 5 becomes "5". A missing key
            // or absent meta-data gives null.
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
