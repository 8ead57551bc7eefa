package com.nordezo.platform;

import android.app.Activity;

import com.nordezo.videoAdControlDemo.AdPlatformInterface;

/**
 * Base of the ad network adapters. Status codes: 0 idle, 1 loading, 2 ready, 3 shown, 4 failed.
 */
public abstract class BasePlatform implements AdPlatformInterface {

    public abstract void show(Activity activity, String blockId, String ourBlockId);

    public abstract boolean getCacheReady(Activity activity, String blockId);

    public abstract int getStatusCode(String ourBlockId);
}
