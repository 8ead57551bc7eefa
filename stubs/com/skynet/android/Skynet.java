// Stand-in for the platform sign-in and payment SDK: not the real SDK. Keeps what it is given;
// billing answers unpaid unless a test itself calls setPaid(true).
package com.skynet.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Skynet {
    private static final String TAG = "Skynet";

    public interface SkynetInterface {
        void onUserLoggedIn(SkynetUser user);

        void onSdkInitializeCompleted();
    }

    public interface PurchaseCallback {
        void onPurchaseSucceeded(String transactionId);

        void onPurchaseFailed(String transactionId, String reason);
    }

    public static Activity created, stopped, resumed, paused;
    /** Set by initialize. */
    public static SkynetSettings settings;
    private static boolean paid;
    private static int transactions;

    /** For tests only: make billing answer paid. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    public static void onActivityCreate(Activity activity) {
        Log.d(TAG, "onActivityCreate " + activity);
        created = activity;
    }

    public static void onActivityStop(Activity activity) {
        Log.d(TAG, "onActivityStop " + activity);
        stopped = activity;
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume " + activity);
        resumed = activity;
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause " + activity);
        paused = activity;
    }

    public static void initialize(Activity activity, SkynetSettings s, final SkynetInterface listener, boolean flag) {
        Log.d(TAG, "initialize " + s.appKey);
        settings = s;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSdkInitializeCompleted();
            }
        });
    }

    public static int getSoundStatus() {
        return 1;
    }

    public static void purchaseProduct(Activity activity, String productId, PurchaseCallback callback) {
        String transactionId = productId + "-" + (++transactions);
        Log.d(TAG, "purchaseProduct " + transactionId + " paid=" + paid);
        if (paid) {
            callback.onPurchaseSucceeded(transactionId);
        } else {
            callback.onPurchaseFailed(transactionId, "unpaid");
        }
    }
}
