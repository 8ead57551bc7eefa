/*
 * Adapters start loading with both the network's credentials and our block id, and report back
 * through the given listener.
 */
package com.nordezo.videoAdControlDemo;

import android.app.Activity;

import com.nordezo.listener.VideoEventListener;

public interface AdPlatformInterface {
    void preload(Activity activity, String appkey, String blockId, String appSecret, String ourBlockId,
                 VideoEventListener videoEventListener);
}
