/*
 * Adapts the Unity Ads SDK to the BasePlatform contract. preload initializes Unity Ads with one
 * anonymous listener. That listener updates the static status code, tracks whether the current
 * view earned a reward, posts analysis events and forwards them to the VideoEventListener. show
 * and getCacheReady both ask UnityAds.canShow directly. mOurBlockId is set only by show, so
 * callbacks that arrive before the first show carry an empty block id.
 */
package com.nordezo.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nordezo.analysis.AnalysisBuilder;
import com.nordezo.listener.VideoEventListener;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

public class Unity extends BasePlatform {

    private static final String TAG = "VideoAd_Unity";

    /**
     * Static and shared by all Unity instances. It is 1 just before init, 2 after a fetch or after
     * a hide when another ad is showable, 3 on video start or on a hide with nothing showable, and
     * 4 on failure.
     */
    public static int statusCode = 0;

    private Activity mActivity;
    public boolean isReward = false;
    private String mOurBlockId = "";
    private Context mContext;
    private Class<?> unityAdsClass = null;
    private Object unityAdsInstance = null;
    private Class<?> iUnityAdsListenerClass = null;

    private VideoEventListener mVideoEventListener;

    @Override
    public void preload(final Activity activity, final String appkey, String blockId, final String appSecret, final String ourBlockId,
                        VideoEventListener videoEventListener) {

        // Class.forName throws if Unity Ads is absent, and preload then returns before any setup.
        try {
            Class<?> clazz = Class.forName("com.unity3d.ads.android.UnityAds");
            if (clazz == null) {
                Log.v(TAG, "Unity is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Log.v(TAG, "Unity preload: " + activity + " " + appkey);
        mActivity = activity;
        // The application context is taken once and kept, so a later preload with another activity
        // does not replace it. The hide and fetch events are posted with it.
        if (mContext == null) {
            mContext = mActivity.getApplicationContext();
        }
        AnalysisBuilder.getInstance().postEvent(mActivity, "", "6", "1.5.6", "Unity");
        UnityAds.setDebugMode(true);

        // A null listener leaves any earlier listener in place.
        if (videoEventListener != null) {
            mVideoEventListener = videoEventListener;
        }

        // An empty app key skips init entirely, leaving statusCode unchanged and registering no
        // callbacks.
        if (!TextUtils.isEmpty(appkey)) {
            //设置加载状态
            statusCode = 1;
            UnityAds.init(mActivity, appkey, new IUnityAdsListener() {

                @Override
                public void onVideoStarted() {
                    Log.v(TAG, "onVideoStarted");
                    statusCode = 3;
                    if (null != mVideoEventListener) {
                        mVideoEventListener.onVideoStarted(mActivity, mOurBlockId);
                    }
                    AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, "1", "1.5.6", "Unity");
                }

                @Override
                public void onVideoCompleted(String rewardItemKey, boolean skipped) {
                    Log.v(TAG, "Unity onVideoCompleted:" + rewardItemKey + "    " + skipped);
                    // For example, onVideoCompleted(key, true) for a skipped video leaves isReward
                    // false, so onHide posts only "2" and reports finished with false.
                    if (!skipped) {
                        isReward = true;
                    }
                }

                @Override
                public void onShow() {
                    Log.v(TAG, "onShow");
                }

                @Override
                public void onHide() {
                    Log.v(TAG, "onHide:close AD: " + statusCode + "       " + UnityAds.canShow());
                    // After the ad closes, the status shows whether another ad is already
                    // showable: 2 if so, otherwise 3.
                    if (UnityAds.canShow()) {
                        statusCode = 2;
                    } else {
                        statusCode = 3;
                    }
                    if (isReward) {
                        AnalysisBuilder.getInstance().postEvent(mContext, mOurBlockId, "3", "1.5.6", "Unity");
                    }
                    AnalysisBuilder.getInstance().postEvent(mContext, mOurBlockId, "2", "1.5.6", "Unity");
                    if (null != mVideoEventListener) {
                        mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, isReward);
                    }
                    // Cleared after each hide so the next view starts unrewarded.
                    isReward = false;
                }

                @Override
                public void onFetchFailed() {
                    Log.v(TAG, "onFetchFailed");
                    statusCode = 4;
                    if (null != mVideoEventListener) {
                        mVideoEventListener.onVideoFailed(mActivity, mOurBlockId);
                    }
                }

                @Override
                public void onFetchCompleted() {
                    Log.v(TAG, "onFetchCompleted");
                    statusCode = 2;

                    if (null != mVideoEventListener) {
                        mVideoEventListener.onVideoReady(mActivity, mOurBlockId);
                    }
                    AnalysisBuilder.getInstance().postEvent(mContext, "", "7", "1.5.6", "Unity");
                }

            });

        }
    }

    @Override
    public void show(Activity activity, String blockId, final String ourBlockId) {

        Log.v(TAG, "Unity show: " + activity + " " + ourBlockId);
        this.mActivity = activity;
        this.mOurBlockId = ourBlockId;

        // When no ad can be shown, nothing is queued; the listener gets onPlayFailed at once and
        // the status becomes 4.
        if (UnityAds.canShow()) {
            UnityAds.show();
        } else {
            if(null != mVideoEventListener){
                mVideoEventListener.onPlayFailed(activity, ourBlockId);
            }
            statusCode = 4;
        }

    }

    @Override
    public boolean getCacheReady(Activity activity, String blockId) {
        Log.v(TAG, "Unity getCacheReady: " + statusCode);
        // Readiness comes from UnityAds.canShow, not from statusCode, which is only logged here.
        return UnityAds.canShow();
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        Log.v(TAG, "Unity getStatusCode: " + statusCode);
        return statusCode;
    }


}
