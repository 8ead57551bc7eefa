/*
 * Adapts the Tapjoy SDK to the BasePlatform video-ad contract. The first preload connects, and on
 * success builds one placement whose listeners set a shared status code and forward load, start,
 * finish and failure to the VideoEventListener. Later preloads reuse that placement and only
 * request content again. show checks the placement on a background executor and shows it only when
 * content is both available and ready. The two inner listeners work together through the outer
 * instance's fields, with isReward set during a view and read when the content is dismissed.
 */
package com.nordezo.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nordezo.analysis.AnalysisBuilder;
import com.nordezo.lib.utils.ThreadPoolExecutorManger;
import com.nordezo.listener.VideoEventListener;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

public class TapjoySDK extends BasePlatform {

    private static final String TAG = "VideoAd_Tapjoy";
    public static final String NAME = "Tapjoy";
    public static final String PACKAGE_NAME = "com.tapjoy.Tapjoy";

    public static final String PLACEMENT_NAME = "Reward_VideoAd";

    /**
     * Static, so all TapjoySDK instances share it. Callbacks and show overwrite it: 2 when content
     * is ready, 1 on show, 3 on video start and 4 on failure paths. getStatusCode returns it as it
     * stands.
     */
    public static int statusCode = 0;

    private Activity mActivity;
    private String mBlockId;
    private String mOurBlockId;
    public boolean isReward = false;
    /**
     * Null until the first successful connect; preload checks whether it is null to choose between
     * connecting and re-requesting content.
     */
    private TJPlacement directPlayPlacement;
    private VideoEventListener mVideoEventListener;

    @Override
    public void preload(final Activity activity, final String appkey , String blockId ,final String appSecret , final String ourBlockId,
                         VideoEventListener videoEventListener) {
        // Class.forName throws when the Tapjoy class is not on the classpath, and the catch then
        // returns before any field is set or any connect is made.
        try {
            Class<?> clazz = Class.forName(TapjoySDK.PACKAGE_NAME);
            if (clazz == null) {
                Log.v(TAG, "Tapjoy is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        mVideoEventListener = videoEventListener;
        mActivity = activity;
        mOurBlockId = ourBlockId;
        mBlockId = blockId;
        AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, "6", "11.8.2", TapjoySDK.NAME);
        // The placement field is read inside this runnable. A second preload made before the first
        // connect succeeds still sees null and connects again.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run () {
                if(directPlayPlacement == null) {
                    Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
                    connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
                    Tapjoy.onActivityStart(mActivity);
                    Tapjoy.connect(mActivity, appkey, connectFlags, new TJConnectListener() {

                        @Override
                        public void onConnectSuccess() {
                            TapjoySDK.this.onConnectSuccess(mActivity);
                        }

                        @Override
                        public void onConnectFailure() {
                            TapjoySDK.this.onConnectFailure();
                        }
                    });
                    Tapjoy.setDebugEnabled(true);
                }else{
                    directPlayPlacement.requestContent();
                }
            }

        });

    }

    /**
     * Called from the connect listener. It needs the mOurBlockId set by preload; without it no
     * placement is created and getCacheReady stays false.
     */
    protected void onConnectSuccess(Context pContext) {
        if(TextUtils.isEmpty(mOurBlockId)) {
            Log.e(TAG, "Tapjoy blockid not be null");
            return;
        }
        Log.d(TAG, "ourblock-->" + mOurBlockId);
        AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, "6", "11.8.2", TapjoySDK.NAME);
        TJPlacementImplListener placementListener = new TJPlacementImplListener();
        TJPlacementImplVideoListener videoListener = new TJPlacementImplVideoListener();
        // The placement is built with the activity that preload passed through, and with both
        // inner listeners. requestContent starts a load whose result arrives in onContentReady or
        // onRequestFailure.
        directPlayPlacement = new TJPlacement(pContext, TapjoySDK.PLACEMENT_NAME, placementListener);
        directPlayPlacement.setVideoListener(videoListener);
        directPlayPlacement.requestContent();
    }

    /**
     * No VideoEventListener callback is made here, so a failed connect shows only as getStatusCode
     * returning 4.
     */
    protected void onConnectFailure() {
        statusCode = 4;
        Log.v(TAG, "Tapjoy onConnectFailure");
    }

    @Override
    public void show(final Activity activity, String blockId, final String ourBlockId) {
        Log.v(TAG, "Tapjoy show: " + activity + " " + blockId + " " + ourBlockId);
        this.mActivity = activity;
        this.mBlockId = blockId;
        this.mOurBlockId = ourBlockId;
        // The runnable only hands the work to the video executor, so the readiness check and
        // showContent run off the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                Log.v(TAG, "Tapjoy show startTime-->" + startTime);

                ThreadPoolExecutorManger.getInstance().getVideoExecutor().execute(new Runnable() {

                    @Override
                    public void run() {
                        // Only content that is available and ready is shown. Otherwise, also before
                        // a connect has made the placement, onPlayFailed is reported.
                        if (directPlayPlacement != null && directPlayPlacement.isContentAvailable() && directPlayPlacement.isContentReady()) {
                            directPlayPlacement.showContent();
                        }else{
                            if(null != mVideoEventListener){
                                mVideoEventListener.onPlayFailed(mActivity, ourBlockId);
                                statusCode = 4;
                            }
                        }
                    }

                });
                // execute returns as soon as the task is queued, so this interval measures the
                // hand-off, not the ad display.
                long endTime = System.currentTimeMillis();
                Log.v(TAG, "Tapjoy show endTime-->" + endTime);
                Log.v(TAG, "show time interval-->"+(endTime-startTime));
            }
        });
    }

    @Override
    public boolean getCacheReady(Activity activity, String blockId) {
        // Same readiness test as show. It is false before the first connect succeeds, because the
        // placement is still null.
        if(null != directPlayPlacement && directPlayPlacement.isContentAvailable() && directPlayPlacement.isContentReady()){
            return true;
        }
        return false;
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        // The block id is not consulted. The value is the one static code shared by every instance
        // of this class.
        return statusCode;
    }

    private class TJPlacementImplListener implements TJPlacementListener {

        private static final String TAG = "TJPlacementImplListener";

        @Override
        public void onRequestSuccess(TJPlacement placement) {
            Log.v(TAG, "Tapjoy onRequestSuccess");
        }

        @Override
        public void onRequestFailure(TJPlacement placement, TJError error) {
            Log.v(TAG, "Tapjoy onRequestFailure");
            // The status is set to 4 even when no listener is registered; only the onVideoFailed
            // call depends on the listener.
            statusCode = 4;

            if(null != mVideoEventListener) {
                mVideoEventListener.onVideoFailed(mActivity, mOurBlockId);
            }
        }

        @Override
        public void onContentReady(TJPlacement placement) {
            Log.v(TAG, "Tapjoy onContentReady");

            // Ready content posts event "7", sets status 2 and tells the listener, which may then
            // call show.
            AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, "7", "11.8.2", TapjoySDK.NAME);
            statusCode = 2;
            if(mVideoEventListener != null) {
                mVideoEventListener.onVideoReady(mActivity, mOurBlockId);
            }
        }

        @Override
        public void onContentShow(TJPlacement placement) {
            Log.v(TAG, "Tapjoy onContentShow");
            // A new view starts unrewarded; only onVideoComplete marks it rewarded.
            isReward = false;
            statusCode = 1;
        }

        @Override
        public void onContentDismiss(TJPlacement placement) {
            Log.v(TAG, "Tapjoy onContentDismiss");

            // For example, show followed by onVideoComplete and then dismiss posts "3" and "2" and
            // reports finished with true. A dismiss before completion posts neither event and
            // reports false.
            if(isReward) {
                AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, "3", "11.8.2", TapjoySDK.NAME);
                AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, "2", "11.8.2", TapjoySDK.NAME);
            }

            if(mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, isReward);
                // The flag is cleared here only when a listener exists; onContentShow clears it
                // again at the start of the next view.
                isReward = false;
            }
        }

        @Override
        public void onPurchaseRequest(TJPlacement placement,
                                      TJActionRequest request, String productId) {
            Log.v(TAG, "Tapjoy onPurchaseRequest");
        }

        /**
         * The reward request is only logged; the reward flag comes from onVideoComplete instead.
         */
        @Override
        public void onRewardRequest(TJPlacement placement,
                                    TJActionRequest request, String itemId, int quantity) {
            Log.v(TAG, "Tapjoy onRewardRequest");
        }

    }

    private class TJPlacementImplVideoListener implements TJPlacementVideoListener {

        private static final String TAG = "TJPlacementImplVideoListener";

        @Override
        public void onVideoStart(TJPlacement placement) {
            Log.v(TAG, "Tapjoy onVideoStart");
            AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, "1", "11.8.2", TapjoySDK.NAME);
            // Status 3 lasts while the video plays, until a later ready or failure callback
            // overwrites it.
            statusCode = 3;
            if(null != mVideoEventListener) {
                mVideoEventListener.onVideoStarted(mActivity, mOurBlockId);
            }
        }

        @Override
        public void onVideoComplete(TJPlacement placement) {
            Log.v(TAG, "Tapjoy onVideoComplete");
            isReward = true;
        }

        @Override
        public void onVideoError(TJPlacement placement, String errorMessage) {

            Log.v(TAG, "Tapjoy onVideoError-->" + errorMessage);
            // A playback error reports onPlayFailed, the same callback that show uses when nothing
            // is ready.
            statusCode = 4;
            if(null != mVideoEventListener) {
                mVideoEventListener.onPlayFailed(mActivity, mOurBlockId);
            }
        }

    }
}
