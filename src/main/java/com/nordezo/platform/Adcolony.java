/*
 * Adapts AdColony rewarded video (V4VC) ads to the BasePlatform interface. preload stores the
 * activity, ids and listener, then configures AdColony on the UI thread and registers availability
 * and reward listeners. preload must run before show, because show relies on that configuration
 * and on the stored listener. show plays an ad only when the zone is "active", passing this object
 * as the ad listener. The start and finish callbacks then post analysis events, forward them to
 * the VideoEventListener and update the static statusCode. statusCode goes from 0 to 1 after
 * configure, to 2 when the zone becomes available, and to 3 once playback starts.
 */
package com.nordezo.platform;

import android.app.Activity;
import android.util.Log;

import com.nordezo.analysis.AnalysisBuilder;
import com.nordezo.listener.VideoEventListener;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

public class Adcolony extends BasePlatform implements AdColonyAdListener{
    private static final String TAG = "VideoAd_AdColony";
    private AdColonyV4VCAd ad;
    private Activity mActivity;
    private String mOurBlockId;
    private String mBlockId;
    /**
     * Static, so every instance shares one value. getStatusCode returns it whatever block id is
     * asked for.
     */
    public static int statusCode = 0;
    private VideoEventListener mVideoEventListener;

    private final String APP_ID = "YOUR_ADCOLONY_APP_ID";
    private final String ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";
    /**
     * Set by the V4VC reward listener when a reward succeeds. It is read and cleared in
     * onAdColonyAdAttemptFinished, so a reward counts only for the ad that just ended.
     */
    public boolean isReward = false;

    @Override
    public void preload(final Activity activity, final String appkey, final String blockId, String appSecret,
                            final String ourBlockId, final VideoEventListener videoEventListener) {

        try{
            // A missing class makes Class.forName throw, and the catch returns before any field is
            // set or AdColony is touched.
            if (Class.forName("com.jirbo.adcolony.AdColonyAd") == null ){
                Log.v(TAG, "Adcolony is not exist!");
            }

        } catch (Exception e){
            e.printStackTrace();
            return;
        }

        this.mVideoEventListener = videoEventListener;
        this.mActivity = activity;
        this.mOurBlockId = ourBlockId;
        this.mBlockId = blockId;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                Log.v(TAG, "AdColony preload: " + activity + " "+ appkey +" blockId-->" + blockId + " " + ourBlockId);

                AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, "6", "2.3.6", "Adcolony");

                // The caller's appkey is used as the AdColony app id and blockId as the one zone;
                // statusCode becomes 1 straight after.
                AdColony.configure( mActivity,"version:1.0,store:google", appkey, mBlockId );
                statusCode = 1;

                AdColony.addAdAvailabilityListener( new AdColonyAdAvailabilityListener(){
                    public void onAdColonyAdAvailabilityChange( boolean available, String zone_id )
                    {
                        Log.v(TAG, "onAdColonyAdAvailabilityChange");

                        // Available sets 2 and calls onVideoReady. Unavailable drops back to 1
                        // without a callback.
                        if ( available){
                            AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, "7", "2.3.6", "Adcolony");
                            statusCode = 2;

                            if(null != mVideoEventListener){
                                mVideoEventListener.onVideoReady(mActivity, mOurBlockId);
                            }

                        } else {
                            statusCode = 1;
                        }
                    }
                });

                AdColony.addV4VCListener( new AdColonyV4VCListener(){
                    public void onAdColonyV4VCReward( AdColonyV4VCReward reward )
                    {
                        if ( reward.success() ){
                            isReward = true;
                        }
                    }
                });

            }
        });
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId ){

        // statusForZone is called here on the caller's thread, before the UI-thread hop.
        Log.v(TAG, "AdColony show: " + activity + " " + blockId + " " +ourBlockId + "   " +AdColony.statusForZone(blockId));

        this.mActivity = activity;
        this.mOurBlockId = ourBlockId;
        this.mBlockId = blockId;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try{
                    // Any other zone status shows nothing and sends no listener callback.
                    if( AdColony.statusForZone(mBlockId).equals("active")){

                        ad = new AdColonyV4VCAd().withConfirmationDialog(false).withListener(Adcolony.this);
                        ad.show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean getCacheReady(Activity activity, String blockId){
        // Asks the SDK directly rather than reading statusCode, so it can differ from
        // getStatusCode.
        return AdColony.statusForZone(blockId).equals("active");

    }

    @Override
    public int getStatusCode(String ourBlockId){
        Log.v(TAG, "Adcolony getStatusCode: " + statusCode);
        return  statusCode;
    }

    @Override
    public void onAdColonyAdAttemptFinished(AdColonyAd ad)
    {
        Log.v(TAG, "onAdColonyAdAttemptFinished");

        AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, "2", "2.3.6", "Adcolony");

        if(null != mVideoEventListener){
            if(mBlockId != null){
                if(AdColony.statusForZone(mBlockId).equals("active")){
                    statusCode = 2;
                }else{
                    statusCode = 3;
                }
            }

            if (isReward){

                AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, "3", "2.3.6", "Adcolony");

            }

            if(null != mVideoEventListener){
                mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, isReward);
            }

            isReward = false;
        }
    }

    @Override
    public void onAdColonyAdStarted(AdColonyAd ad ){
        Log.v(TAG, "onAdColonyAdStarted");
        AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, "1", "2.3.6", "Adcolony");

        if(null != mVideoEventListener){
            mVideoEventListener.onVideoStarted(mActivity, mOurBlockId);
        }

        statusCode = 3;
    }
}
