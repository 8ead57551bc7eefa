/*
 * Throttles preload requests for video ad platforms. generatePlatformRequest resolves a reason to
 * a platform interface, advances that interface's stage in mHashMap, and posts a message carrying
 * the reason to a main-looper Handler. The handler resolves the interface again and calls its
 * preload with the activity, keys, block ids and listener stored by setPlatformParams. Those
 * values are read when the message runs, not when it is posted, so setPlatformParams must be
 * called before messages are handled, or the preload receives null fields.
 */
package com.nordezo.retry;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nordezo.listener.VideoEventListener;
import com.nordezo.videoAdControlDemo.AdPlatformInterface;
import com.nordezo.videoAdControlDemo.VideoAdControlSdk;

import java.util.HashMap;

public class VideoRetryManager {
    private static final String TAG = "VideoAd_" + VideoRetryManager.class.getSimpleName();
    // video platform retry
    private static final int PLATFORM = 1;
    /**
     * Stage values kept in mHashMap and also used as Message.what codes; a platform moves through
     * 1, 2, 3 and then stops.
     */
    private static final int PLATFORM_AGAIN = 2;
    private static final int PLATFORM_THIRD = 3;
    private Activity mActivity;
    private String mAppkey;
    private String mThirdPartyBlockId;
    private String mAppSecret;
    private String mOurBlockId;//本地参数
    private VideoEventListener mVideoEventListener;
    private static VideoRetryManager videoRetryManager;
    /**
     * Static and reassigned by every constructor call, so posted messages are handled with the
     * fields of the most recently constructed instance.
     */
    private static Handler mHandler;
    /**
     * Written by both generatePlatformRequest and executePlatformRequest, so it holds whichever
     * interface was resolved last.
     */
    private AdPlatformInterface adPlatformInterface;
    public VideoRetryManager(){
        createHandler();
    }

    /**
     * Maps each resolved platform interface to its current stage; within this class, entries are
     * added or advanced only by generatePlatformRequest.
     */
    public HashMap<AdPlatformInterface, Integer> mHashMap = new HashMap<AdPlatformInterface, Integer>();
    public static synchronized VideoRetryManager getInstance(){
        if(videoRetryManager ==null){
            videoRetryManager =new VideoRetryManager();
        }
        return  videoRetryManager;
    }

    /**
     * Nothing is validated here; executePlatformRequest skips the preload only when the listener
     * or the resolved interface is null.
     */
    public void setPlatformParams(Activity activity, String appkey, String ourBlockId, String thirdPartyBlockId, String appSecret, VideoEventListener videoEventListener) {
        this.mActivity = activity;
        this.mAppkey = appkey;
        this.mOurBlockId = ourBlockId;
        this.mThirdPartyBlockId = thirdPartyBlockId;
        this.mAppSecret = appSecret;
        this.mVideoEventListener = videoEventListener;
    }
    private void createHandler(){
        // video 平台重试handler
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case PLATFORM:
                        // Reads the listener field at handling time, so a setPlatformParams call
                        // made between posting and handling changes which listener is passed.
                        executePlatformRequest(String.valueOf(msg.obj), mVideoEventListener);
                        // Drops other queued messages of the same stage for the same reason, so
                        // several requests that piled up before this one ran collapse into a
                        // single attempt; other platforms' messages stay.
                        mHandler.removeMessages(PLATFORM, msg.obj);
                        break;
                    case PLATFORM_AGAIN:
                        executePlatformRequest(String.valueOf(msg.obj), mVideoEventListener);
                        mHandler.removeMessages(PLATFORM_AGAIN, msg.obj);
                        break;
                    case PLATFORM_THIRD:
                        executePlatformRequest(String.valueOf(msg.obj), mVideoEventListener);
                        mHandler.removeMessages(PLATFORM_THIRD, msg.obj);
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }


    /**
     * 本平台请求
     */
    public void generatePlatformRequest(String reason){
        // The stage is kept per platform interface, and under null for a reason with no interface.
        // Once an entry reaches PLATFORM_THIRD, further calls send nothing.
        adPlatformInterface = VideoAdControlSdk.getPlatformInterface(reason);
        // Example: three calls with reasons that resolve to the same interface P post PLATFORM,
        // PLATFORM_AGAIN and then PLATFORM_THIRD, leaving P mapped to 3; a fourth call matches
        // neither inner branch.
        if (mHashMap.containsKey(adPlatformInterface)){
            // The stored Integer is unboxed for comparison with the int constant.
            if (mHashMap.get(adPlatformInterface) == PLATFORM){
                mHashMap.put(adPlatformInterface , PLATFORM_AGAIN);
                Message msg = new Message();
                msg.what = PLATFORM_AGAIN;
                msg.obj = reason;
                mHandler.sendMessage(msg);
            }else if (mHashMap.get(adPlatformInterface) == PLATFORM_AGAIN){
                mHashMap.put(adPlatformInterface , PLATFORM_THIRD);
                Message msg = new Message();
                msg.what = PLATFORM_THIRD;
                msg.obj = reason;
                mHandler.sendMessage(msg);
            }
        }else {
            mHashMap.put(adPlatformInterface , PLATFORM );
            Message msg = new Message();
            msg.what = PLATFORM ;
            msg.obj = reason;
            mHandler.sendMessage(msg);
        }
    }

    private void executePlatformRequest(String reason, VideoEventListener videoEventListener) {
        // Resolves the interface from the reason instead of reading the stage map, so the preload
        // goes to whatever the reason maps to at handling time.
        adPlatformInterface = VideoAdControlSdk.getPlatformInterface(reason);
        if(adPlatformInterface !=null &&videoEventListener !=null)
            adPlatformInterface.preload(mActivity,mAppkey,mThirdPartyBlockId,mAppSecret,mOurBlockId, videoEventListener);
    }



}
