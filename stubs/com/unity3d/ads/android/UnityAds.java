// Stand-in for the ad network SDK (com.unity3d.ads.android): not the real SDK; an ad network that
// always has an ad. Answers are posted to the main looper, never given inside the call.
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class UnityAds {
    private static final String TAG = "UnityAds";
    /** The one reward item this stand-in's ads give. */
    private static final String REWARD_ITEM_KEY = "default";

    private static Activity activity;
    private static IUnityAdsListener listener;
    private static boolean debugMode;
    private static boolean ready;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** Fetches an ad for a non-empty game id. */
    public static void init(Activity act, final String gameId, IUnityAdsListener adsListener) {
        activity = act;
        listener = adsListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(gameId)) {
                    return;
                }
                ready = true;
                listener.onFetchCompleted();
            }
        });
    }

    public static boolean canShow() {
        return ready;
    }

    /** Plays the fetched ad unskipped; it is used up until the next init. */
    public static void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = false;
                listener.onShow();
                listener.onVideoStarted();
                listener.onVideoCompleted(REWARD_ITEM_KEY, false);
                listener.onHide();
            }
        });
    }

    public static void changeActivity(Activity act) {
        activity = act;
        Log.v(TAG, "changeActivity " + act);
    }
}
