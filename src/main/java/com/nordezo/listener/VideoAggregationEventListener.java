/*
 * Callbacks the game implements to hear of video readiness, ad closes, playback failures and
 * request success.
 */
package com.nordezo.listener;

import android.app.Activity;

/**
 * The game's listener.
 */
public interface VideoAggregationEventListener {
    void onVideoReady();

    void onAdClose(Activity activity, String ourBlockId, boolean isComplete);

    void onPlayFailed();

    void onRequestSuccess();
}
