/*
 * Runs a video ad aggregation layer on Android as a process-wide singleton. It checks the
 * environment, syncs remote block configuration, preloads ads from several third-party networks
 * and shows one of them on request. getInstance must come first, because it stores the activity,
 * application context and appkey in static fields that later calls read. init then installs the
 * event listener and starts a config sync, or waits for connectivity when offline. Config results,
 * connectivity broadcasts and finished or failed plays all lead into downloadAd, which creates or
 * reuses one platform object per network name and preloads it. The lifecycle methods forward to
 * the ad network SDKs using the last stored activity.
 */
package com.nordezo.videoAdControlDemo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.nordezo.analysis.AnalysisBuilder;
import com.nordezo.bean.BlockConfigBean;
import com.nordezo.bean.GlobalConfigBean;
import com.nordezo.bean.ThirdPartyVideoPlatformInfoBean;
import com.nordezo.database.DatabaseManager;
import com.nordezo.database.VideoAggregationInfoDB;
import com.nordezo.lib.internal.ResourceLoader;
import com.nordezo.lib.utils.ContextUtil;
import com.nordezo.listener.VideoNordeZoInitListener;
import com.nordezo.listener.VideoNordeZoRequestStateListener;
import com.nordezo.listener.VideoAggregationEventListener;
import com.nordezo.listener.VideoEventListener;
import com.nordezo.platform.BasePlatform;
import com.chartboost.sdk.Chartboost;
import com.jirbo.adcolony.AdColony;
import com.pc.android.video.api.PingcooVideo;
import com.tapjoy.Tapjoy;
import com.unity3d.ads.android.UnityAds;
import com.vungle.publisher.VunglePub;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class VideoAdControlSdk{
    /**
     * The single instance, created lazily under the class lock in getInstance and never cleared.
     */
    private static VideoAdControlSdk videoAdControlSdk;

    /**
     * Comma-separated names of the ad network SDKs found on the classpath, filled once by
     * initFirst; empty until then.
     */
    public static String adsList= "";
    /**
     * Set only in initFirst, so every method that needs a context depends on getInstance having
     * run with a non-null activity.
     */
    private static Context mAppContext;
    /**
     * The activity that ad networks preload into and that lifecycle forwarding uses; replaced
     * whenever init receives a non-null activity.
     */
    private static Activity mActivity;
    private static String mAppkey;
    /**
     * Lazily filled by getChannel and reused as the channel for the config sync, so the sync sends
     * the same value the analytics were initialised with.
     */
    private static String mCacheChannel;

    /**
     * Static registry from network name to platform object, filled only when downloadAd creates a
     * platform, and read by getPlatformInterface without needing the instance.
     */
    private static HashMap<String, AdPlatformInterface> mPlatformNameHashMap = new HashMap<String, AdPlatformInterface>();
    private static final String TAG = "VideoAd_VideoAdControlSdk";

    /**
     * Cached global configuration; getConfig fills it on first non-null query and never refreshes
     * it afterwards.
     */
    private GlobalConfigBean mGlobalConfigBean;
    /**
     * Per-instance map from network name to platform, so blocks that use the same network share
     * one platform object instead of each creating its own.
     */
    private HashMap<String, BasePlatform> mHashMap = new HashMap<String, BasePlatform>();
    /**
     * Non-null exactly while the connectivity receiver is registered; every registration path
     * checks it first, so at most one receiver is live.
     */
    private BroadcastReceiver mBroadcastReceiver;


    //singleton

    private VideoAdControlSdk() {
    }

    /**
     * Stays true until init accepts a non-null listener or a config request finishes or fails;
     * once false, later init calls only swap the activity.
     */
    private static boolean mInitFirst = true;
    /**
     * Becomes true only when checkEnv finds writable external storage and an existing database
     * file; initFirst reports onInitFinished only in that case.
     */
    private static boolean mInitFinish = false;


    /**
     * The activity, appkey and listener are used only on the very first call; later calls return
     * the existing instance and ignore all three arguments.
     */
    public static synchronized VideoAdControlSdk getInstance(Activity activity,
                                                             String ourAppkey,
                                                             final VideoNordeZoInitListener videoNordeZoInitListener) {
        if (videoAdControlSdk == null) {
            // The instance is assigned before initFirst runs, so if initFirst throws for a null
            // activity or empty appkey, the next call returns this instance without repeating
            // initialisation.
            videoAdControlSdk= new VideoAdControlSdk();
            initFirst(activity, ourAppkey, videoNordeZoInitListener);
        }
        return videoAdControlSdk;
    }


    /**
     * Target of every callback from the preload listeners built in downloadAd; init sets it to an
     * adapter that feeds the aggregation listener.
     */
    private VideoEventListener mVideoEventListener;
    private VideoAggregationEventListener mVideoAggregationEventListener;
    /**
     * Probes for five network SDK classes by name and appends a label with a trailing comma for
     * each that loads. For example, with only the Vungle and Chartboost classes present, the
     * result is "Vungle,Chartboost,". When none load, the result is the empty string.
     */
    private static String judgeThirdPartyPlatform() {
        StringBuilder adsListSB = new StringBuilder();
        try {
            // Vungle
            Class vungle = Class.forName("com.vungle.publisher.VunglePub");
            if (vungle != null) {
                adsListSB.append("Vungle,");
            }
        } catch (ClassNotFoundException e) {
            // A missing class only prints the stack trace, so the probe continues with the next
            // network.
            e.printStackTrace();
        }
        try {
            // Unity
            Class unity = Class.forName("com.unity3d.ads.android.UnityAds");
            if (unity != null) {
                adsListSB.append("Unity,");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // Adcolony
            Class adcolony = Class.forName("com.jirbo.adcolony.AdColonyAd");
            if (adcolony != null) {
                adsListSB.append("Adcolony,");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // AppLovin
            Class applovin = Class.forName("com.applovin.sdk.AppLovinAd");
            if (applovin != null) {
                adsListSB.append("Applovin,");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // Chartboost
            Class chartboost = Class.forName("com.chartboost.sdk.Chartboost");
            if (chartboost != null) {
                adsListSB.append("Chartboost,");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return adsListSB.toString();
    }


    /**
     * @param activity
     * @param ourAppkey request key
     * @param videoNordeZoInitListener data processing listener
     */
    private static void initFirst(Activity activity,
                                  String ourAppkey,
                                  final VideoNordeZoInitListener videoNordeZoInitListener) {
        // Order matters: the test switch runs first, then the argument checks, which store the
        // static context that getChannel and the analytics setup need, then platform detection,
        // and finally the environment check that decides whether onInitFinished fires.
        Log.v(TAG, "---------------VideoAggregationSDK init---------------");
        Log.i("PRODUCT INFO",
                "author:Sample email:dev@example.com version:0.6.0"
                        + " product:VideoNordeZoSDK");

        //test server switch
        try {
            // When a file named videoadtest.txt exists at the root of external storage, both the
            // config host and the stats host are switched to the test endpoints; any exception
            // here is printed and ignored, so the defaults stay.
            File file = new File(Environment.getExternalStorageDirectory().getPath()
                    + "/videoadtest.txt");
            if (file.exists()) {
                VideoNordeZoPlatformConfiguration.HOST = "http://test.api.example/";
                VideoNordeZoPlatformConfiguration.POST_HOST = "http://test.stat.example/";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null activity throws IllegalArgumentException before any static state is stored,
        // leaving the context null.
        if (activity == null) {
            throw new IllegalArgumentException("Activity is expired!");
        }
        mActivity = activity;
        mAppContext = activity.getApplicationContext();

        // Null and empty appkeys both fail here, because TextUtils.isEmpty treats null as empty.
        if (TextUtils.isEmpty(ourAppkey)) {
            throw new IllegalArgumentException(
                    "Please fill in appkey,if you don't know about appkey,you can contact to us!");
        }
        mAppkey = ourAppkey;

        // initAnalysis report system
        AnalysisBuilder analysisBuilder = AnalysisBuilder.getInstance();
        // getChannel reads the resource config through the application context, so it must run
        // after mAppContext is assigned above.
        analysisBuilder.initAnalysisBuilder(mAppContext, mAppkey, getChannel());
        analysisBuilder.postEvent(mAppContext, "", "15"
                , "", "");

        // Runs on every first initialisation whether or not the environment check passes, so
        // adsList is filled even when onInitFailed is reported.
        adsList = VideoAdControlSdk.judgeThirdPartyPlatform();
        VideoAdControlSdk.checkEnv(videoNordeZoInitListener);

        // A failed check has already called onInitFailed inside checkEnv, so the listener receives
        // exactly one of the two callbacks.
        if (videoNordeZoInitListener != null && mInitFinish) {
            videoNordeZoInitListener.onInitFinished();
        }
    }

    /**
     * @param videoNordeZoInitListener
     * verify that the system environment can run on
     */

    private static void checkEnv(final VideoNordeZoInitListener
                                         videoNordeZoInitListener) {
        // Storage is checked before the database, so a missing SD card is reported even when the
        // database file also does not exist; either failure leaves mInitFinish false.
        if (!checkExternalStoreReady()) {
            Log.w(TAG, "SDcard is unmouted or is not writeable!");
            if (videoNordeZoInitListener != null) {
                videoNordeZoInitListener.onInitFailed();
            }
        } else if (!checkDatabase()) {
            Log.w(TAG, "DB file don't exist!");
            if (videoNordeZoInitListener != null) {
                videoNordeZoInitListener.onInitFailed();
            }
        } else {
            mInitFinish = true;
        }

    }


    /**
     * @return Determine if an external storage is available and writable.
     */
    private static boolean checkExternalStoreReady() {
        // Only the fully mounted, writable state yields true; read-only media and every other
        // storage state yield false.
        boolean mExternalStorageReady = false;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageReady = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageReady = false;
        } else {
            // Something else has happened, but we can't resolve it
            mExternalStorageReady = false;
        }

        return mExternalStorageReady;

    }

    /**
     * @return whether there is a database file
     */
    private static boolean checkDatabase() {
        // A new manager is created on every call, so the result reflects whether the database file
        // exists right now.
        DatabaseManager databaseManager = new DatabaseManager();
        return databaseManager.checkDatabase();
    }

    /**
     * @return the global configuration
     */

    synchronized public GlobalConfigBean
    getConfig() {
        // A null result is not cached, so the database is queried again on each call until a
        // stored config exists.
        if (mGlobalConfigBean == null) {
            mGlobalConfigBean = VideoAggregationInfoDB.queryGlobalConfig(mAppkey);
        }
        return mGlobalConfigBean;

    }




    /**
     * @return Judgment of network environment
     */
    private boolean checkGlobalEnv() {
        // Defaults to allowing preload; the only blocking case is a stored config whose
        // supportNetworkType equals "0" while the current network is not reported as "wifi". A
        // missing config or any other type value lets preload proceed on cellular.
        boolean result = true;
        Log.v(TAG, "check network environment");
        GlobalConfigBean globalConfigBean = getConfig();
        if (globalConfigBean != null && globalConfigBean.supportNetworkType != null && globalConfigBean.supportNetworkType.equals("0")) {
            if (!ContextUtil.getSimpleNetwork(mAppContext).equals("wifi")) {
                result = false;
                Log.w(TAG, "Preload does not support the cellular network");
            }
        }
        return result;
    }

    /**
     * Based on configuration information, query preloaded platforms
     */
    private void downloadAd() {
        // Preloads every weighted platform of every block that BlockConfigManager reports as not
        // ready, provided the network policy allows it.
        if(checkGlobalEnv()){
            BlockConfigManager blockConfigManager = BlockConfigManager.getInstance();
            List<BlockConfigBean> blockConfigBeanList = blockConfigManager.getNotReadyPlatform();
            // An empty or null list means nothing to preload, and the receiver is then not
            // registered from this path.
            if (blockConfigBeanList != null && blockConfigBeanList.size() > 0) {
                Iterator<BlockConfigBean> blockConfigBeanListIterator = blockConfigBeanList
                        .iterator();
                while (blockConfigBeanListIterator.hasNext()) {
                    BlockConfigBean blockConfigBean = blockConfigBeanListIterator.next();
                    // Blocks with no platform configs are skipped instead of failing the loop.
                    if (blockConfigBean != null
                            && blockConfigBean.configs != null && !blockConfigBean.configs.isEmpty()) {
                        Iterator<ThirdPartyVideoPlatformInfoBean>
                                thirdPartyVideoPlatformInfoBeanListItr = blockConfigBean
                                .configs.iterator();
                        while (thirdPartyVideoPlatformInfoBeanListItr.hasNext()) {
                            ThirdPartyVideoPlatformInfoBean thirdPartyVideoPlatformInfoBean =
                                    thirdPartyVideoPlatformInfoBeanListItr
                                    .next();
                            // A platform is preloaded only when its rate parses to a value above
                            // zero. For example, "0.5" is preloaded, while "0", "-1" or an empty
                            // rate is skipped. A non-numeric rate makes Float.valueOf throw
                            // NumberFormatException, which this method does not catch.
                            if (!TextUtils.isEmpty(thirdPartyVideoPlatformInfoBean.rate) &&
                                    !(Float.valueOf(thirdPartyVideoPlatformInfoBean.rate) <= 0)) {
                                downloadAd(blockConfigBean.blockId, thirdPartyVideoPlatformInfoBean);
                            }
                        }
                    }
                }
                // leading to configuration requests successfully and preloading is completed
                if (mBroadcastReceiver == null) {

                    // Registering after a preload pass lets a later connectivity change trigger
                    // another pass.
                    registerBroadcastReceiver(mAppContext);

                }
            }
        }
    }

    /**
     * create third-party platform instances
     *
     * @param ourBlockId
     * @param thirdPartyVideoPlatformInfoBean instances
     */
    private void downloadAd(final String ourBlockId,
                            final ThirdPartyVideoPlatformInfoBean thirdPartyVideoPlatformInfoBean) {

        // Does nothing until BlockConfigManager holds a block list in memory, which happens
        // through the config sync or through the failure path that loads it from the database.
        if (BlockConfigManager.blockConfigBeanList != null) {
            BasePlatform basePlatform;
            // The platform is resolved once per config bean and then stored on it, so later passes
            // go straight to the status check.
            if (thirdPartyVideoPlatformInfoBean.basePlatform == null) {
                basePlatform = AdPlatformFactory
                        .createAdPlatform(thirdPartyVideoPlatformInfoBean
                                .thirdPartyName);
                if (basePlatform != null) {
                    // The first bean for a network name creates and registers the platform; later
                    // beans with the same name reuse that stored instance, and the freshly created
                    // duplicate is discarded.
                    if (!mHashMap.containsKey(thirdPartyVideoPlatformInfoBean.thirdPartyName)) {
                        mHashMap.put(thirdPartyVideoPlatformInfoBean.thirdPartyName, basePlatform);
                        mPlatformNameHashMap.put(thirdPartyVideoPlatformInfoBean.thirdPartyName, basePlatform);
                        thirdPartyVideoPlatformInfoBean.basePlatform = basePlatform;
                    } else {
                        thirdPartyVideoPlatformInfoBean.basePlatform = mHashMap.get
                                (thirdPartyVideoPlatformInfoBean.thirdPartyName);
                    }
                } else {
                    // An unknown network name, for which the factory returns null, stops here
                    // without preloading, and the bean's platform stays null.
                    return;
                }
            }
            // call third party platform preload methods.
            if (	thirdPartyVideoPlatformInfoBean.basePlatform.getStatusCode(ourBlockId)
                    == 1) {
                Log.v(TAG, thirdPartyVideoPlatformInfoBean.thirdPartyName + "  loading，skip");
            } else if (		thirdPartyVideoPlatformInfoBean.basePlatform.getStatusCode(ourBlockId)
                    == 2) {
                Log.v(TAG, thirdPartyVideoPlatformInfoBean.thirdPartyName
                        + "  ready，skip");
            } else {
                // Each preload gets its own listener, which forwards every event to
                // mVideoEventListener when set and adds block-specific follow-up for start, finish
                // and play failure.
                thirdPartyVideoPlatformInfoBean.basePlatform.preload
                        (mActivity
                                , thirdPartyVideoPlatformInfoBean.thirdPartyAppkey
                                , thirdPartyVideoPlatformInfoBean.thirdPartyBlockId
                                , thirdPartyVideoPlatformInfoBean.thirdPartyAppsecret
                                , ourBlockId, new VideoEventListener() {
                            @Override
                            public void onVideoStarted(Activity activity
                                    , String ourBlockId) {
                                if (mVideoEventListener != null) {
                                    mVideoEventListener.onVideoStarted(activity, ourBlockId);
                                }
                                // update impression limit info
                                if (ourBlockId != null && !"".equals(ourBlockId)) {
                                    VideoAggregationInfoDB.updateShowLimitBean(ourBlockId);
                                }
                            }

                            @Override
                            public void onVideoReward(Activity activity
                                    , String ourBlockId) {
                                if (mVideoEventListener != null) {
                                    mVideoEventListener.onVideoReward(activity, ourBlockId);
                                }
                            }

                            @Override
                            public void onVideoReady(Activity activity, String ourBlockId) {
                                if (mVideoEventListener != null) {
                                    mVideoEventListener.onVideoReady(activity, ourBlockId);
                                }
                            }

                            @Override
                            public void onVideoPreloadAgain(Activity activity
                                    , String ourBlockId) {
                                if (mVideoEventListener != null) {
                                    mVideoEventListener.onVideoPreloadAgain(activity, ourBlockId);
                                }
                            }

                            @Override
                            public void onVideoFinished(Activity activity
                                    , String ourBlockId, boolean isComplete) {
                                if (mVideoEventListener != null) {
                                    mVideoEventListener.onVideoFinished(activity
                                            , ourBlockId, isComplete);
                                }
                                // Once a video closes, another preload pass runs so the block can
                                // be refilled for the next show.
                                downloadAd();
                            }

                            @Override
                            public void onVideoFailed(Activity activity, String ourBlockId) {
                                if (mVideoEventListener != null) {
                                    mVideoEventListener.onVideoFailed(activity, ourBlockId);
                                }
                            }

                            @Override
                            public void onVideoClick(Activity activity, String ourBlockId) {
                                if (mVideoEventListener != null) {
                                    mVideoEventListener.onVideoClick(activity, ourBlockId);
                                }
                            }


                            @Override
                            public void onPlayFailed(Activity activity, String ourBlockId) {
                                if (mVideoEventListener != null) {
                                    mVideoEventListener.onPlayFailed(activity, ourBlockId);
                                }
                                // A play failure also triggers a preload pass, so a network that
                                // failed can be loaded again.
                                downloadAd();
                            }
                        });
            }
        }
    }
    // Part of the custom listener is reflected in VideoEventListener;
    // Part in videoaggregationevenlistener, you can claim it yourself
    public void init(Activity activity, final VideoAggregationEventListener videoAggregationEventListener) {
        // Only the first call with a non-null listener wires up events and starts the config flow.
        // A call with a null listener leaves mInitFirst true, so a later call can still
        // initialise.
        Log.v(TAG, "---------------VideoAggregationSDK init---------------");
        // the ad networks and the lifecycle calls follow the activity that inits last
        if (activity != null) {
            mActivity = activity;
        }
        if(mInitFirst){
            if(videoAggregationEventListener != null){
                mVideoAggregationEventListener = videoAggregationEventListener;
                mInitFirst = false;
                // The adapter forwards only ready, finished and play-failed events to the
                // aggregation listener; started, reward, preload-again, failed and click events
                // are dropped at this level.
                mVideoEventListener = new VideoEventListener(){

                    @Override
                    public void onVideoStarted(Activity activity, String ourBlockId) {

                    }

                    @Override
                    public void onVideoReward(Activity activity, String ourBlockId) {

                    }

                    @Override
                    public void onVideoReady(Activity activity, String ourBlockId) {
                        videoAggregationEventListener.onVideoReady();
                    }

                    @Override
                    public void onVideoPreloadAgain(Activity activity, String ourBlockId) {

                    }

                    @Override
                    public void onVideoFinished(Activity activity, String ourBlockId, boolean isComplete) {
                        videoAggregationEventListener.onAdClose(activity, ourBlockId, isComplete);
                    }

                    @Override
                    public void onVideoFailed(Activity activity, String ourBlockId) {

                    }

                    @Override
                    public void onVideoClick(Activity activity, String ourBlockId) {

                    }

                    @Override
                    public void onPlayFailed(Activity activity, String ourBlockId) {
                        videoAggregationEventListener.onPlayFailed();
                    }
                };
                //checkenv
                if (!ContextUtil.isNetworkConnected(mAppContext)) {
                    if (mBroadcastReceiver == null) {
                        registerBroadcastReceiver(mAppContext);
                    }
                } else {
                    syncConfig(mVideoAggregationEventListener);
                }
            }
        }


    }

    /**
     * config request
     *
     * @param videoAggregationEventListener request result
     */

    private void syncConfig(final VideoAggregationEventListener
                                    videoAggregationEventListener){
        // Requests the remote config for the stored appkey and channel through BlockConfigManager;
        // the request listener below handles both outcomes.
        Log.v(TAG, "start syncConfig");
        VideoNordeZoRequestStateListener videoNordeZoRequestStateListener = new VideoNordeZoRequestStateListener() {
            @Override
            public void onRequestSuccess() {

            }

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestFailed() {
                Log.v(TAG, "onRequestFailed:refresh timestamp");
                // A failure also clears mInitFirst, so a failed request still stops later init
                // calls from restarting the flow.
                mInitFirst = false;
                // update the timestamp if the request fails
                if (VideoAggregationInfoDB
                        .queryGlobalConfigIsExist(mAppkey)) {
                    GlobalConfigBean globalConfigBean = VideoAggregationInfoDB
                            .queryGlobalConfig(mAppkey);
                    if (globalConfigBean != null) {
                        globalConfigBean.timeStamp = String
                                .valueOf(System.currentTimeMillis());
                        VideoAggregationInfoDB
                                .insertOrUpdateGlobalConfig(mAppkey,
                                        globalConfigBean);
                    }
                    if (BlockConfigManager.blockConfigBeanList == null) {
                        BlockConfigManager.blockConfigBeanList = VideoAggregationInfoDB.queryBlockConfigConfig();
                    }
                    downloadAd();
                }

                // The receiver is registered whether or not a stored config existed, so the next
                // connectivity change can retry the sync.
                if (mBroadcastReceiver == null) {
                    registerBroadcastReceiver(mAppContext);
                }

            }

            @Override
            public void onConfigRequestFinished(String ourAppkey) {
                //initAnalysis data delivery
                mInitFirst = false;
                if(videoAggregationEventListener!=null){
                    // Success is reported to the listener passed in, which for calls from
                    // onMessageReceived is the stored aggregation listener and may be null.
                    videoAggregationEventListener.onRequestSuccess();
                }
                AnalysisBuilder.getInstance().postEvent(mAppContext, "", "5"
                        , "", "");
                // Preloading starts right after the success report, so ready callbacks can follow
                // it.
                downloadAd();

                if (mBroadcastReceiver == null) {
                    registerBroadcastReceiver(mAppContext);
                }
            }
        };

        BlockConfigManager.getInstance().synConfig(mAppContext,
                mAppkey,mCacheChannel, videoNordeZoRequestStateListener);
    }

    /**
     * impression limit judgment
     *
     * @param ourBlockId
     * @return status
     */
    private boolean checkBlockLimit(String ourBlockId) {
        // True means the block may still be shown; false means its impression limit, updated by
        // each onVideoStarted, has been reached.
        return BlockConfigManager.getInstance().impressionLimit(ourBlockId);
    }

    /**
     * @param activity   activity context
     * @param ourBlockId
     */
    public void show(final Activity activity, String ourBlockId){
        // Checks run in order: valid arguments, impression limit, network, block rate, then
        // platform choice. The first failing check reports onPlayFailed when a listener is set, so
        // a caller gets at most one failure callback per call.
        Log.v(TAG, "---------------VideoAggregationSDK show---------------");
        if (activity != null && !TextUtils.isEmpty(ourBlockId)) {
            if (!checkBlockLimit(ourBlockId)) {
                Log.w(TAG, "over than show limit");
                if(mVideoAggregationEventListener!=null){
                    mVideoAggregationEventListener.onPlayFailed();
                }
            } else if (!ContextUtil.isNetworkConnected(activity.getApplicationContext())) {
                Log.w(TAG, "network connection failed");
                if(mVideoAggregationEventListener!=null){
                    mVideoAggregationEventListener.onPlayFailed();
                }
            } else if (!BlockConfigManager.getInstance().judgeBlockIsAllow(ourBlockId)) {
                Log.w(TAG, "judge block rate not pass");
                if(mVideoAggregationEventListener!=null){
                    mVideoAggregationEventListener.onPlayFailed();
                }
            } else {
                // BlockConfigManager picks one platform for the block; a null pick is reported as
                // a play failure.
                ThirdPartyVideoPlatformInfoBean thirdPartyVideoPlatformInfoBean = BlockConfigManager
                        .getInstance().choseLuckyPlatform(ourBlockId);
                if (thirdPartyVideoPlatformInfoBean != null) {
                    // The chosen bean is used directly, so its platform must already have been
                    // attached by a preload pass.
                    thirdPartyVideoPlatformInfoBean.basePlatform.show(activity
                            , thirdPartyVideoPlatformInfoBean.thirdPartyBlockId, ourBlockId);
                } else if(mVideoAggregationEventListener!=null){
                    mVideoAggregationEventListener.onPlayFailed();
                }
            }
        } else {
            Log.e(TAG, "show param error");
            if(mVideoAggregationEventListener!=null){
                mVideoAggregationEventListener.onPlayFailed();
            }
        }
    }

    /**
     * @param ourBlockId
     * @return Acquisition status
     */
    public boolean getCacheReady(Activity activity, String ourBlockId){
        // Returns false for an empty block id, before getInstance has set the context, or while
        // offline; otherwise it returns BlockConfigManager's readiness.
        Log.v(TAG, "---------------VideoAggregationSDK getCacheReady---------------");
        boolean isReady = false;
        if (TextUtils.isEmpty(ourBlockId)) {
            Log.e(TAG, "getCacheReady param error");
        } else if(mAppContext != null){
            if (!ContextUtil.isNetworkConnected(mAppContext)) {
                Log.w(TAG, "getCacheReady network connection failed");
            } else {
                isReady = BlockConfigManager.getInstance().getCacheReady(ourBlockId);
                // Each successful readiness query also starts a preload pass, so polling this
                // method keeps trying to fill blocks that are not ready.
                downloadAd();
                if (!isReady) {
                    Log.w(TAG, ourBlockId + " not cache ready");
                }
            }
        }
        return isReady;
    }


    /**
     * @return channel
     */

    private static String getChannel() {
        // The value is read once and cached in the static field; a missing or empty channel_id
        // falls back to a fixed default.
        if (mCacheChannel == null) {
            mCacheChannel = ResourceLoader.getDefault(getApplicationContext())
                    .getConfig("channel_id");
            if (mCacheChannel == null || "".equals(mCacheChannel)) {
                mCacheChannel = "CURRENT00000";

            }
        }
        return mCacheChannel;

    }


    public static Context getApplicationContext() {
        // Null until getInstance has run initFirst with a non-null activity.
        return mAppContext;
    }




    public static AdPlatformInterface
    getPlatformInterface(String name) {
        // Unknown names give null, as does any name whose platform has not yet been created by a
        // preload pass.
        AdPlatformInterface platformInstance = null;
        if (mPlatformNameHashMap.containsKey(name)) {
            platformInstance = mPlatformNameHashMap.get(name);
        }
        return platformInstance;
    }

    /**
     * @param context
     * register broadcast receiver settings
     */
    private void registerBroadcastReceiver(Context context) {
        // Registers a single connectivity receiver on the given context; every caller passes the
        // application context, which unregisterReceiver relies on.
        Log.v(TAG, "registerBroadcastReceiver");
        if (mBroadcastReceiver == null) {
            BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        String action = intent.getAction();
                        // A null or empty action is logged and ignored; only the connectivity
                        // action reaches onMessageReceived.
                        if (action != null && !"".equals(action)) {
                            if (action.equals(
                                    android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
                                VideoAdControlSdk.this.
                                        onMessageReceived(context, action);
                            }
                        } else {
                            Log.w(TAG, "intent failed");
                        }
                    }
                }

            };
            IntentFilter intentFilter = new IntentFilter();
            //network is broadcast
            intentFilter
                    .addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(broadcastReceiver, intentFilter);
            mBroadcastReceiver = broadcastReceiver;

        }

    }

    /**
     * @param context
     * @param msgPath
     */
    public void onMessageReceived(Context context, String msgPath) {
        // Handles connectivity broadcasts, which also arrive on disconnect, so nothing happens
        // unless the network is connected now.
        if (msgPath != null && context != null) {
            if (msgPath.equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.e(TAG, "Broadcast Recived!");
                if (ContextUtil.isNetworkConnected(mAppContext)) {
                    // Without a stored global config, or with one stored but no block list in
                    // memory, the remote config is synced; only when both exist does it go
                    // straight to a preload pass.
                    if (!VideoAggregationInfoDB
                            .queryGlobalConfigIsExist(mAppkey)) {
                        syncConfig(mVideoAggregationEventListener);
                    } else {
                        if(BlockConfigManager.blockConfigBeanList == null){
                            syncConfig(mVideoAggregationEventListener);
                        }else {
                            downloadAd();
                        }

                    }
                }
            }
        } else {
            Log.w(TAG, "onMessageReceived params error!!!");
        }
    }

    /**
     * Unregisters from the application context, matching where the receiver was registered, and
     * clears the field so a later call to registerBroadcastReceiver can register again; errors are
     * printed and ignored.
     */
    public void unregisterReceiver() {
        try {
            if (mBroadcastReceiver != null) {
                // the receiver is registered on the application context
                mAppContext.unregisterReceiver(mBroadcastReceiver);
                mBroadcastReceiver = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /*
     * The method to register with activity's onStart method.
     */
    public void onStart(){
        // Uses the activity stored by getInstance or the most recent init, not necessarily the
        // activity whose callback is running.
        Chartboost.onStart(mActivity);
    }


    /*
     * The method to register with activity's onResume method.
     */
    public void onResume(){
        // UnityAds is pointed at the stored activity on each resume, so an activity set through
        // init is passed to it here.
        VunglePub.onResume();
        AdColony.resume(mActivity);
        UnityAds.changeActivity(mActivity);
        Chartboost.onResume(mActivity);
    }

    /*
     * The method to register with activity's onPause method.
     */
    public void onPause(){
        VunglePub.onPause();
        AdColony.pause();
        Chartboost.onPause(mActivity);
    }

    /*
     * The method to register with activity's onStop method.
     */
    public void onStop(){
        Chartboost.onStop(mActivity);
        Tapjoy.onActivityStop(mActivity);
    }

    /*
     * The method to register with activity's onDestroy method when sdk destroy.
     */
    public void onDestroy(){
        // The receiver is removed before the network teardown. The singleton and its static state
        // stay, so a later init call only swaps the activity and does not sync again.
        unregisterReceiver();
        PingcooVideo.getInstance().destory();
        Chartboost.onDestroy(mActivity);
    }


}
