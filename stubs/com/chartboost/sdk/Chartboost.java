// Stand-in for the ad network SDK (com.chartboost.sdk): not the real SDK; an ad network that always
// has an ad. Answers are posted to the main looper, never given inside the call.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    private static final String TAG = "Chartboost";

    private static Activity activity;
    private static String appId;
    private static boolean activityCallbacks = true;
    private static ChartboostDelegate delegate;
    private static final Set<String> cachedLocations = new HashSet<String>();

    public static void startWithAppId(Activity act, final String id, String appSignature) {
        activity = act;
        appId = id;
        post(new Runnable() {
            @Override
            public void run() {
                delegate.didInitialize();
            }
        });
    }

    public static void setActivityCallbacks(boolean enabled) {
        activityCallbacks = enabled;
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    /** Caches a rewarded video at the location once started with a non-empty app id. */
    public static void cacheRewardedVideo(final String location) {
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId)) {
                    return;
                }
                cachedLocations.add(location);
                delegate.didCacheRewardedVideo(location);
            }
        });
    }

    public static boolean hasRewardedVideo(String location) {
        return cachedLocations.contains(location);
    }

    /** Plays the cached video to the end unless the delegate declines; it is used up until cached again. */
    public static void showRewardedVideo(final String location) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!delegate.shouldDisplayRewardedVideo(location)) {
                    return;
                }
                cachedLocations.remove(location);
                delegate.didDisplayRewardedVideo(location);
                delegate.didCompleteRewardedVideo(location, 1);
                delegate.didDismissRewardedVideo(location);
            }
        });
    }

    public static void onCreate(Activity act) {
        lifecycle("onCreate", act);
    }

    public static void onStart(Activity act) {
        lifecycle("onStart", act);
    }

    public static void onResume(Activity act) {
        lifecycle("onResume", act);
    }

    public static void onPause(Activity act) {
        lifecycle("onPause", act);
    }

    public static void onStop(Activity act) {
        lifecycle("onStop", act);
    }

    public static void onDestroy(Activity act) {
        lifecycle("onDestroy", act);
    }

    private static void lifecycle(String call, Activity act) {
        activity = act;
        Log.v(TAG, call + " " + act);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
