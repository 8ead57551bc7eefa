/*
 * Wraps the AppLovin incentivized interstitial as a video platform. preload checks that the SDK
 * class loads, creates the SDK and interstitial on its first call only, and starts a load whose
 * callbacks report ready or failed to the VideoEventListener. show plays the ad on the UI thread
 * and forwards start, hide and click events. The callbacks keep the public statusCode current.
 * isReward carries the fully-watched flag from videoPlaybackEnded to adHidden. show does nothing
 * until preload has created the interstitial and an ad is ready.
 */
package com.nordezo.platform;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.nordezo.analysis.AnalysisBuilder;
import com.nordezo.listener.VideoEventListener;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Map;

/**
 * 类: Applovin <br>
 */
public class Applovin extends BasePlatform {
	/** Log标识 */
	private static final String TAG = "VideoAd_Applovin";
	/** 0 idle, 1 loading, 2 ready, 3 shown, 4 failed */
	public int statusCode = 0;
	/**
	 * Application context from the first preload; later calls keep it.
	 */
	private Context mContext;
	/**
	 * Replaced on every preload, and read by the callbacks when they fire, so the listener from
	 * the latest preload gets the events.
	 */
	private VideoEventListener mVideoEventListener = null;
	private AppLovinIncentivizedInterstitial appLovinIncentivizedInterstitial = null;
	public boolean isReward = false;
	/**
	 * Set by show and read by its callbacks, so those callbacks report the block of the most
	 * recent show.
	 */
	private String mOurBlockId = "";

	@Override
	public void preload(final Activity activity, String appkey, String blockId, String appSecret, final String ourBlockId, VideoEventListener videoEventListener) {
		// Class.forName throws when the AppLovin SDK is absent, so preload returns before touching
		// any state.
		try {
			Class<?> platformClazz = Class.forName("com.applovin.sdk.AppLovinAd");
			if (platformClazz == null) {
				Log.v(TAG, "Applovin is not exist!");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Log.v(TAG, "Applovin preload: " + activity + " " + appkey + " " + blockId + " " + ourBlockId);
		if (mContext == null) {
			mContext = activity.getApplicationContext();
		}
		AnalysisBuilder.getInstance().postEvent(mContext, "", "6", "6.2.4", "Applovin");

		mVideoEventListener = videoEventListener;
		// Setup runs once, so later preloads reuse the interstitial created with the first
		// activity.
		if(appLovinIncentivizedInterstitial == null){
			AppLovinSdk.initializeSdk(activity.getApplicationContext());
			appLovinIncentivizedInterstitial = AppLovinIncentivizedInterstitial.create(activity);
		}
		// Stays at 1 until a load callback sets 2 or 4.
		statusCode = 1;
		// The load callbacks capture this call's activity and ourBlockId, not the fields that show
		// uses.
		appLovinIncentivizedInterstitial.preload(new AppLovinAdLoadListener() {
			@Override
			public void failedToReceiveAd(int errorCode) {
				Log.v(TAG, "failedToReceiveAd: " + errorCode);
				statusCode = 4;
				if (mVideoEventListener != null) {
					mVideoEventListener.onVideoFailed(activity, ourBlockId);
				}
			}

			@Override
			public void adReceived(AppLovinAd appLovinAd) {
				Log.v(TAG, "adReceived: " + appLovinAd);
				statusCode = 2;
				AnalysisBuilder.getInstance().postEvent(mContext, "", "7", "6.2.4", "Applovin");

				if (mVideoEventListener != null) {
					mVideoEventListener.onVideoReady(activity, ourBlockId);
				}
			}
		});

	}

	@Override
	public void show(final Activity activity, String blockId, String ourBlockId) {
		Log.v(TAG, "Applovin show: " + activity + " " + ourBlockId);
		// Stored before the runnable is posted, because the playback callbacks read it later.
		mOurBlockId = ourBlockId;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// If no interstitial exists or no ad is ready, nothing is shown and the listener
				// gets no event.
				if (appLovinIncentivizedInterstitial != null && appLovinIncentivizedInterstitial.isAdReadyToDisplay()) {
					// The reward callbacks do nothing; the reward is decided only by fullyWatched
					// in videoPlaybackEnded.
					appLovinIncentivizedInterstitial.show(activity, new AppLovinAdRewardListener() {
						@Override
						public void userDeclinedToViewAd(AppLovinAd ad) {
						}

						@Override
						public void userOverQuota(AppLovinAd ad, Map response) {
						}

						@Override
						public void userRewardRejected(AppLovinAd ad, Map response) {
						}

						@Override
						public void userRewardVerified(AppLovinAd ad, Map response) {
						}

						@Override
						public void validationRequestFailed(AppLovinAd ad, int code) {
						}
					}, new AppLovinAdVideoPlaybackListener() {
						@Override
						public void videoPlaybackBegan(AppLovinAd ad) {
							Log.v(TAG, "videoPlaybackBegan: " + ad);
							statusCode = 3;

							AnalysisBuilder.getInstance().postEvent(mContext, mOurBlockId, "1", "6.2.4", "Applovin");

							if (mVideoEventListener != null) {
								mVideoEventListener.onVideoStarted(activity, mOurBlockId);
							}
						}

						@Override
						public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
							Log.v(TAG, "videoPlaybackEnded: " + ad + "   " + percentViewed + "   " + fullyWatched);
							AnalysisBuilder.getInstance().postEvent(mContext, mOurBlockId, "2", "6.2.4", "Applovin");

							// Carried to adHidden, which reports it and then clears it. Only a video
							// watched to the end is rewarded.
							isReward = fullyWatched;
						}
					}, new AppLovinAdDisplayListener() {
						@Override
						public void adDisplayed(AppLovinAd appLovinAd) {
							Log.v(TAG, "adDisplayed: " + appLovinAd);
						}

						@Override
						public void adHidden(AppLovinAd appLovinAd) {
							Log.v(TAG, "adHidden: " + appLovinAd);
							// If the SDK already has another ad ready after hiding, the status
							// goes back to 2. Otherwise it stays 3.
							if(appLovinIncentivizedInterstitial.isAdReadyToDisplay()){
								statusCode = 2;
							}else{
								statusCode = 3;
							}

							// Event "3" is posted only when a listener is set and the video was
							// fully watched.
							if (mVideoEventListener != null) {
								if (isReward) {
									AnalysisBuilder.getInstance().postEvent(mContext, mOurBlockId, "3", "6.2.4", "Applovin");
								}
								mVideoEventListener.onVideoFinished(activity, mOurBlockId, isReward);
							}
							// Cleared even when there is no listener, so the next show starts with
							// no reward.
							isReward = false;
						}
					}, new AppLovinAdClickListener() {
						@Override
						public void adClicked(AppLovinAd appLovinAd) {
							Log.v(TAG, "adClicked: " + appLovinAd);
							AnalysisBuilder.getInstance().postEvent(mContext, mOurBlockId, "4", "6.2.4", "Applovin");

							if (mVideoEventListener != null) {
								mVideoEventListener.onVideoClick(activity, mOurBlockId);
							}
						}
					});
				}
			}
		});

	}

	/**
	 * Both arguments are ignored.
	 */
	@Override
	public boolean getCacheReady(Activity activity, String blockId) {
		// Readiness comes from the SDK, not from statusCode.
		if (appLovinIncentivizedInterstitial != null && appLovinIncentivizedInterstitial.isAdReadyToDisplay()) {
			return true;
		}
		return false;
	}

	@Override
	public int getStatusCode(String ourBlockId) {
		Log.v(TAG, "Applovin getStatusCode: " + statusCode);
		return statusCode;
	}
}
