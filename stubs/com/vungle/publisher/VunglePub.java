// Stand-in for the ad network SDK (com.vungle.publisher): not the real SDK; an ad network that always
// has an ad. Answers are posted to the main looper, never given inside the call.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class VunglePub {
    private static final String TAG = "VunglePub";
    private static final VunglePub INSTANCE = new VunglePub();

    private volatile EventListener[] listeners = new EventListener[0];
    private volatile boolean playable;

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    /** Loads an ad for a non-empty app id; the listeners set by the time it is ready hear of it. */
    public void init(Context context, final String appId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId)) {
                    return;
                }
                playable = true;
                for (EventListener l : listeners) {
                    l.onAdPlayableChanged(true);
                }
            }
        });
    }

    /** Listeners set after the ad became playable hear of it too, as a later answer. */
    public void setEventListeners(final EventListener... eventListeners) {
        listeners = eventListeners;
        if (playable) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (EventListener l : eventListeners) {
                        l.onAdPlayableChanged(playable);
                    }
                }
            });
        }
    }

    public boolean isAdPlayable() {
        return playable;
    }

    /** Plays the loaded ad through to the end, with no click; it is used up until the next init. */
    public void playAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                playable = false;
                for (EventListener l : listeners) {
                    l.onAdStart();
                    l.onVideoView(true, 30000, 30000);
                    l.onAdEnd(false);
                }
            }
        });
    }

    public static void onResume() {
        Log.v(TAG, "onResume");
    }

    public static void onPause() {
        Log.v(TAG, "onPause");
    }
}
