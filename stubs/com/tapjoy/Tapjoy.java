// Stand-in for the ad network SDK (com.tapjoy): not the real SDK; an ad network that always has an
// ad. Answers are posted to the main looper, never given inside the call.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.Hashtable;

public class Tapjoy {
    private static final String TAG = "Tapjoy";

    private static Activity activity;
    private static boolean debugEnabled;

    /** Connects with a non-empty SDK key. */
    public static void connect(Context context, final String sdkKey, Hashtable<String, Object> flags,
                               final TJConnectListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(sdkKey)) {
                    listener.onConnectSuccess();
                }
            }
        });
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void onActivityStart(Activity act) {
        activity = act;
        Log.v(TAG, "onActivityStart " + act);
    }

    public static void onActivityStop(Activity act) {
        activity = act;
        Log.v(TAG, "onActivityStop " + act);
    }
}
