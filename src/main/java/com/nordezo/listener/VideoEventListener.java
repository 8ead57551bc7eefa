/*
 * Every callback carries the activity and our own block id, so one listener can tell apart events
 * from several blocks and adapters, from start and reward through finish, failure and clicks.
 */
package com.nordezo.listener;

import android.app.Activity;

/**
 * What an ad network adapter reports about one of our blocks.
 */
public interface VideoEventListener {
    void onVideoStarted(Activity activity, String ourBlockId);

    void onVideoReward(Activity activity, String ourBlockId);

    void onVideoReady(Activity activity, String ourBlockId);

    void onVideoPreloadAgain(Activity activity, String ourBlockId);

    void onVideoFinished(Activity activity, String ourBlockId, boolean isComplete);

    void onVideoFailed(Activity activity, String ourBlockId);

    void onVideoClick(Activity activity, String ourBlockId);

    void onPlayFailed(Activity activity, String ourBlockId);
}
