// Stand-in for the ad network SDK (com.jirbo.adcolony): not the real SDK; an ad network that always
// has an ad. Answers are posted to the main looper, never given inside the call.
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdColony {
    private static final String TAG = "AdColony";

    private static Activity activity;
    /** The zone a V4VC ad plays in: the first one configured. */
    static String defaultZone;
    static final Set<String> readyZones = new HashSet<String>();
    static final List<AdColonyAdAvailabilityListener> availabilityListeners = new ArrayList<AdColonyAdAvailabilityListener>();
    static final List<AdColonyV4VCListener> v4vcListeners = new ArrayList<AdColonyV4VCListener>();

    /** Loads an ad in each non-empty zone for a non-empty app id. */
    public static void configure(Activity act, String clientOptions, final String appId, final String... zoneIds) {
        activity = act;
        defaultZone = zoneIds.length > 0 ? zoneIds[0] : null;
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId)) {
                    return;
                }
                for (String zone : zoneIds) {
                    if (TextUtils.isEmpty(zone)) {
                        continue;
                    }
                    readyZones.add(zone);
                    for (AdColonyAdAvailabilityListener l : availabilityListeners) {
                        l.onAdColonyAdAvailabilityChange(true, zone);
                    }
                }
            }
        });
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        availabilityListeners.add(listener);
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        v4vcListeners.add(listener);
    }

    /** "active" when the zone has an ad ready. */
    public static String statusForZone(String zoneId) {
        return readyZones.contains(zoneId) ? "active" : "unknown";
    }

    public static void resume(Activity act) {
        activity = act;
        Log.v(TAG, "resume " + act);
    }

    public static void pause() {
        Log.v(TAG, "pause");
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
