/*
 * Adapts Chartboost rewarded video at the fixed location "Default" to the platform API. The first
 * preload posts SDK start, delegate registration and the first cache request to the UI thread.
 * Later preloads only re-cache when no video is held. ChartboostSDKDelegate receives the SDK
 * callbacks and uses the outer fields mActivity, mOurBlockId and mVideoEventListener, which
 * preload and show overwrite. Because statusCode is static, every instance shares one status.
 * didCompleteRewardedVideo sets isReward, which didDismissRewardedVideo reports and then clears.
 */
package com.nordezo.platform;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.nordezo.analysis.AnalysisBuilder;
import com.nordezo.listener.VideoEventListener;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

/**
 * 类: ChartboostSDK <br>
 * 描述: Chartboost<br>
 */
public class ChartboostSDK extends BasePlatform {
    /** Log标识 */
    private static final String TAG = "VideoAd_Chartboost";
    /** 广告名称 */
    public static final String NAME = "Chartboost";
    /** 广告包名 */
    public static final String PACKAGE_NAME = "com.chartboost.sdk.Chartboost";
    private Activity mActivity;
    private VideoEventListener mVideoEventListener;
    private String mOurBlockId;
    private String mBlockId;
    /** 0 idle, 1 loading, 2 ready, 3 shown, 4 failed */
    public static int statusCode = 0;
    private ChartboostSDKDelegate mDelegate;
    public boolean isReward = false;



    @Override
    public void preload(Activity activity, final String appkey, final String blockId, final String appSecret, final String ourBlockId, VideoEventListener videoEventListener) {
        try {
            // Class.forName throws when the SDK is missing, so preload returns before storing
            // anything.
            Class<?> platformClazz = Class.forName(PACKAGE_NAME);
            if (platformClazz == null) {
                Log.v(TAG, NAME + " is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // An empty appkey, or a null listener below, ends preload before any field is set.
        if (TextUtils.isEmpty(appkey)) {
            Log.e(TAG, "appkey not be null");
            return;
        }
        if (videoEventListener == null) {
            Log.e(TAG, "videoEventListener not be null");
            return;
        }
        // The delegate callbacks read these fields, so they report the values from the latest
        // preload or show.
        mVideoEventListener = videoEventListener;
        mActivity = activity;
        mOurBlockId = ourBlockId;
        mBlockId = blockId;
        Log.v(TAG, "Chartboost preload: " + activity + " " + appkey + " " + blockId + " " + ourBlockId);
        // mDelegate is assigned only when the posted runnable runs. It marks SDK setup as done
        // from then on.
        if (mDelegate == null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.v(TAG, "appkey-->" + appkey);
                    AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, "6", "6.5.1", "Chartboost");
                    // Automatic activity callbacks are turned off, so onCreate and onStart are
                    // called here directly with mActivity. The delegate is registered before the
                    // cache request so the cache result reaches it.
                    Chartboost.startWithAppId(mActivity, appkey, appSecret);
                    Chartboost.setActivityCallbacks(false);
                    mDelegate = new ChartboostSDKDelegate();
                    Chartboost.setDelegate(mDelegate);
                    Chartboost.onCreate(mActivity);
                    Chartboost.onStart(mActivity);
                    Chartboost.cacheRewardedVideo("Default");
                    // Set only after the cache request has been issued inside the runnable.
                    statusCode = 1;
                }
            });
        } else {
            // When a video is already cached, the status becomes 2 but onVideoReady is not called
            // again.
            if (!Chartboost.hasRewardedVideo("Default")) {
                AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, "6", "6.5.1", "Chartboost");
                statusCode = 1;
                Chartboost.cacheRewardedVideo("Default");
            } else {
                statusCode = 2;
            }
        }

    }

    @Override
    public void show(final Activity activity, String blockId, final String ourBlockId) {
        Log.v(TAG, "Chartboost show: " + activity + " " + blockId + " " + ourBlockId);
        // Overwritten so the delegate callbacks for this show report this activity and block.
        mActivity = activity;
        mBlockId = blockId;
        mOurBlockId = ourBlockId;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With nothing cached, onPlayFailed fires and statusCode becomes 4, but both
                // happen only when a listener is set.
                if (Chartboost.hasRewardedVideo("Default")) {
                    Chartboost.showRewardedVideo("Default");
                } else {
                    if (mVideoEventListener != null) {
                        mVideoEventListener.onPlayFailed(mActivity, ourBlockId);
                        statusCode = 4;
                    }
                }
            }
        });
    }

    @Override
    public boolean getCacheReady(Activity activity, String blockId) {
        Log.v(TAG, "Chartboost getCacheReady: " + activity + " " + blockId);
        // Reads the SDK cache for "Default" and ignores both arguments.
        if (Chartboost.hasRewardedVideo("Default")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        return statusCode;
    }

    /**
     * 内部类
     * 类: ChartboostSDKDelegate <br>
     */
    private class ChartboostSDKDelegate extends ChartboostDelegate {
        /**
         * Log标识
         */
        private static final String TAG = "ChartboostBeanDeletege";

        @Override
        public void didInitialize() {
            Log.v(TAG, "Chartboost SDK is initialized and ready!");
            super.didInitialize();
        }

        @Override
        public void didCacheRewardedVideo(String location) {
            super.didCacheRewardedVideo(location);
            Log.v(TAG, "didCacheRewardedVideo");
            AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, "7", "6.5.1", "Chartboost");
            statusCode = 2;
            if (mVideoEventListener != null) mVideoEventListener.onVideoReady(mActivity, mOurBlockId);
        }

        @Override
        public void didClickRewardedVideo(String location) {
            Log.v(TAG, "didClickRewardedVideo");
            super.didClickRewardedVideo(location);
            //每当视频点击时调用
            AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, "4", "6.5.1", "Chartboost");
            if (mVideoEventListener != null) mVideoEventListener.onVideoClick(mActivity, mOurBlockId);
        }

        @Override
        public void didDisplayRewardedVideo(String location) {
            Log.v(TAG, "didDisplayRewardedVideo");
            super.didDisplayRewardedVideo(location);
            // Status 3 marks playback; it is set before the start event "1" is posted.
            statusCode = 3;
            AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, "1", "6.5.1", "Chartboost");
            if (mVideoEventListener != null) mVideoEventListener.onVideoStarted(mActivity, mOurBlockId);
        }

        @Override
        public void didDismissRewardedVideo(String location) {
            Log.v(TAG, "didDismissRewardedVideo");
            super.didDismissRewardedVideo(location);
            if (isReward) {
                AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, "3", "6.5.1", "Chartboost");
                AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, "2", "6.5.1", "Chartboost");
            }
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, isReward);
                isReward = false;
            }
        }

        @Override
        public void didCompleteRewardedVideo(String location, int reward) {
            Log.v(TAG, "didCompleteRewardedVideo");
            super.didCompleteRewardedVideo(location, reward);
            isReward = true;
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            Log.v(TAG, "didFailToLoadRewardedVideo");
            Log.v(TAG, "error-->" + error.toString());
            super.didFailToLoadRewardedVideo(location, error);
            isReward = false;
            statusCode = 4;
            if (mVideoEventListener != null) mVideoEventListener.onVideoFailed(mActivity, mOurBlockId);
        }

        @Override
        public boolean shouldDisplayRewardedVideo(String location) {
            Log.v(TAG, "shouldDisplayRewardedVideo");
            return super.shouldDisplayRewardedVideo(location);
        }
    }
}
