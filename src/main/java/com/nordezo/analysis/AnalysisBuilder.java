/*
 * Collects the app key and channel once in a lazily created singleton. Each postEvent call then
 * builds a JSON object from those values, the block, the event type, the network name and SDK
 * version, the device id and the current time in milliseconds, and passes its text to
 * NetworkExecute.
 */
package com.nordezo.analysis;

import android.content.Context;
import android.util.Log;

import com.nordezo.lib.utils.ContextUtil;
import com.nordezo.network.NetworkExecute;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the analytics events and hands them to NetworkExecute, which posts them to POST_HOST + "stat".
 */
public class AnalysisBuilder {
    private static final String TAG = "VideoAd_AnalysisBuilder";
    private static AnalysisBuilder sInstance;

    private Context mContext;
    private String mAppkey;
    private String mChannel;

    private AnalysisBuilder() {
    }

    public static synchronized AnalysisBuilder getInstance() {
        if (sInstance == null) {
            sInstance = new AnalysisBuilder();
        }
        return sInstance;
    }

    /**
     * initAnalysisBuilder must run before postEvent, because the device id is read through the
     * context stored here, while the post itself uses the context passed to postEvent.
     */
    public void initAnalysisBuilder(Context context, String appkey, String channel) {
        mContext = context;
        mAppkey = appkey;
        mChannel = channel;
    }

    public void postEvent(Context context, String ourBlockId, String eventType, String sdkVersion, String platformName) {
        try {
            JSONObject event = new JSONObject();
            event.put("appKey", mAppkey);
            event.put("channelId", mChannel);
            event.put("blockId", ourBlockId);
            event.put("eventType", eventType);
            event.put("platform", platformName);
            event.put("platformSdkVersion", sdkVersion);
            event.put("userId", ContextUtil.getIMEI(mContext));
            event.put("time", System.currentTimeMillis());
            NetworkExecute.getInstance().executorAnalysisPost(context, event.toString(), null);
        } catch (JSONException e) {
            // A failure while building the JSON is logged, and the event is dropped without a
            // retry.
            Log.e(TAG, "postEvent", e);
        }
    }
}
