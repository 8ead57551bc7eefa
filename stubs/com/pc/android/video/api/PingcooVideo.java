// Stand-in for the ad services SDK (com.pc.android.video.api): not the real SDK; only its teardown call.
package com.pc.android.video.api;

import android.util.Log;

public class PingcooVideo {
    private static final String TAG = "PingcooVideo";
    private static final PingcooVideo INSTANCE = new PingcooVideo();

    public static PingcooVideo getInstance() {
        return INSTANCE;
    }

    public void destory() {
        Log.v(TAG, "destory");
    }
}
