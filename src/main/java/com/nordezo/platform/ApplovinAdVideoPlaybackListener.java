/*
 * Standalone AppLovin playback listener that carries its own activity, block id, event listener
 * and owning Applovin instance. On playback start it writes status 3 into that instance, posts
 * event "1" and calls onVideoStarted. On playback end it only logs and posts event "2"; unlike the
 * inline listener in Applovin, it does not set isReward.
 */
package com.nordezo.platform;

import android.app.Activity;
import android.util.Log;

import com.nordezo.analysis.AnalysisBuilder;
import com.nordezo.listener.VideoEventListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

/**
 * 类: ApplovinAdVideoPlaybackListener <br>
 */
public class ApplovinAdVideoPlaybackListener implements AppLovinAdVideoPlaybackListener {
    private static final String TAG = "ApplovinAdVideoPlaybackListener";
    private Activity mActivity;
    private String mOurBlockId;
    private VideoEventListener mVideoEventListener;
    private Applovin mApplovin;

    /**
     * Null listeners are allowed. A null applovin would make videoPlaybackBegan throw.
     */
    public ApplovinAdVideoPlaybackListener(Activity activity, String ourBlockId,
                                           VideoEventListener videoEventListener, Applovin applovin){
        mActivity = activity;
        mOurBlockId = ourBlockId;
        mVideoEventListener = videoEventListener;
        mApplovin = applovin;
    }
    @Override
    public void videoPlaybackBegan(AppLovinAd appLovinAd) {
        Log.v(TAG, "videoPlaybackBegan: " + appLovinAd);
        // 3 = shown
        mApplovin.statusCode = 3;
        // Passes the activity itself as the context, where Applovin passes its application
        // context.
        AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, "1", "6.2.4", "Applovin");

        if (mVideoEventListener != null) {
            mVideoEventListener.onVideoStarted(mActivity, mOurBlockId);
        }
    }

    @Override
    public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
        Log.v(TAG, "videoPlaybackEnded: " + appLovinAd + "   " + percentViewed + "   " + fullyWatched);
        AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, "2", "6.2.4", "Applovin");
    }
}
