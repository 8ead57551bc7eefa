/*
 * Adapts the Vungle publisher SDK to the BasePlatform contract through its shared VunglePub
 * instance. preload initializes the SDK with the app key and installs one EventListener. That
 * listener keeps the static status code, records whether a view completed, posts analysis events
 * and forwards them to the VideoEventListener. show plays an ad on the UI thread only when
 * VunglePub reports one playable, and getCacheReady asks the same question. The block id used in
 * callbacks comes from the latest show call and is empty before the first one.
 */
package com.nordezo.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nordezo.analysis.AnalysisBuilder;
import com.nordezo.listener.VideoEventListener;
import com.nordezo.retry.VideoRetryManager;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class Vungle extends BasePlatform {

    private static final String TAG = "VideoAd_Vungle";

    /**
     * Static and shared by all Vungle instances. It is 1 while loading or once an ad starts, 2
     * when an ad is playable, 3 when none is playable after a change or an ad end, and 4 on
     * failure.
     */
    public static int statusCode = 0;

    private Activity mActivity;
    public boolean isReward = false;
    private String mOurBlockId = "";
    private VunglePub vunglePub = VunglePub.getInstance();
    private Context mContext;
    private VideoRetryManager videoRetryManager = VideoRetryManager.getInstance();
    private Class<?> vunglePubClass = null;
    private Object vunglePubInstance = null;
    private Class<?> eventListenerClass = null;

    private VideoEventListener mVideoEventListener;

    @Override
    public void preload(Activity activity, String appkey, String blockId, final String appSecret, final String ourBlockId,
                         VideoEventListener videoEventListener) {

        try {
            // Class.forName throws if the Vungle SDK is absent, and preload then returns before
            // touching any field.
            Class<?> clazz = Class.forName("com.vungle.publisher.VunglePub");
            if (clazz == null) {
                Log.v(TAG, "Vungle is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Log.v(TAG, "Vungle preload: " + activity + " " + appkey + " " + ourBlockId);
        mActivity = activity;
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }
        AnalysisBuilder.getInstance().postEvent(mContext, "", "6", "3.3.5", "Vungle");

        // With an empty app key, neither the listener nor the status is updated and init is not
        // called.
        if(!TextUtils.isEmpty(appkey)) {
            if(videoEventListener != null) {
                mVideoEventListener = videoEventListener;
            }
            // The initial status is read before init: 2 if an ad is already playable, otherwise 1.
            if (!vunglePub.isAdPlayable()) {
                statusCode = 1;
            } else {
                statusCode = 2;
            }
            vunglePub.init(mActivity, appkey);
            vunglePub.setEventListeners(new EventListener() {
                @Override
                public void onAdEnd(boolean wasCallToActionClicked) {
    				// Once an ad ends, the status shows whether the next ad is already playable.
    				if(vunglePub.isAdPlayable()){
    					statusCode = 2;
    				} else {
    					statusCode = 3;
    				}
                    // A click on the ad's call to action is passed to the listener as onVideoClick
                    // and posted as event "4".
                    if (wasCallToActionClicked) {
                        if(null != mVideoEventListener) {
                            mVideoEventListener.onVideoClick(mActivity, mOurBlockId);
                        }
                        AnalysisBuilder.getInstance().postEvent(mContext, mOurBlockId, "4", "3.3.5", "Vungle");
                    }
                    // Event "3" is posted only after a completed view; event "2" follows on every
                    // ad end.
                    if(isReward){
                        AnalysisBuilder.getInstance().postEvent(mContext, mOurBlockId, "3", "3.3.5", "Vungle");
                    }
                    AnalysisBuilder.getInstance().postEvent(mContext, mOurBlockId, "2", "3.3.5", "Vungle");
                    if(null != mVideoEventListener) {
                        mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, isReward);
                    }
                    // Reset after each ad end, so the next view must complete again to earn the
                    // reward.
                    isReward = false;
                }

                @Override
                public void onAdStart() {
                    Log.v(TAG, "Vungle start show");
                    statusCode = 1;
                    if(null != mVideoEventListener){
                        mVideoEventListener.onVideoStarted(mActivity, mOurBlockId);
                    }
                    AnalysisBuilder.getInstance().postEvent(mContext, mOurBlockId, "1", "3.3.5", "Vungle");
                }

                @Override
                public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
                    // Only a completed view sets the reward flag. A partial view, whatever its
                    // watchedMillis, leaves the flag as it was.
                    if(isCompletedView) {
                        isReward = true;
                    }
                }

                @Override
                public void onAdUnavailable(String reason) {
                    Log.v(TAG, "onAdUnavailable: " + reason);
                    if(null != mVideoEventListener) {
                        // The status becomes 4 here only when a listener is registered.
                        statusCode = 4;
                        mVideoEventListener.onVideoFailed(mActivity, mOurBlockId);
                    }
                }

                @Override
                public void onAdPlayableChanged(boolean isAdPlayable) {
                    Log.v(TAG, "onAdPlayableChanged: " + isAdPlayable + "   " + statusCode);
                    if (isAdPlayable) {
                        statusCode = 2;
                        if (null != mVideoEventListener) {
                            mVideoEventListener.onVideoReady(mActivity, mOurBlockId);
                        }
                        // The ready event is posted with an empty block id rather than
                        // mOurBlockId.
                        AnalysisBuilder.getInstance().postEvent(mContext, "", "7", "3.3.5", "Vungle");
                    } else {
                        statusCode = 3;
                    }
                }
            });
        }
    }

    @Override
    public void show(final Activity activity, String blockId, final String ourBlockId) {

        Log.v(TAG, "Vungle show: " + activity + " " + ourBlockId);
        mActivity = activity;
        mOurBlockId = ourBlockId;
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Playability is checked when the runnable runs on the UI thread, which can be
                // later than an earlier getCacheReady call.
                if(vunglePub != null && vunglePub.isAdPlayable()) {
                	vunglePub.playAd();
                } else {
                    if(null != mVideoEventListener){
                        mVideoEventListener.onPlayFailed(activity, ourBlockId);
                        statusCode = 4;
                    }
                }
            }

        });
    }

    @Override
    public boolean getCacheReady(Activity activity, String blockId) {
        Log.v(TAG, "Vungle getCacheReady: " + activity + " " + blockId);
        boolean isReady = false;
        // Returns false when vunglePub is null; otherwise it returns the SDK's own playable state.
        if (vunglePub != null) {
        	isReady = vunglePub.isAdPlayable();
        }
        return isReady;
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        Log.v(TAG, "Vungle getStatusCode: " + statusCode);
        return statusCode;
    }


}
