// Stand-in for the ad network SDK (com.applovin.adview): not the real SDK; a rewarded interstitial that
// always gets an ad. Answers are posted to the main looper, never given inside the call.
package com.applovin.adview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import java.util.HashMap;

public class AppLovinIncentivizedInterstitial {
    /** Set by a test: the user closes the next ad halfway. */
    public static volatile boolean userClosesNextAdEarly;

    private Activity activity;
    private AppLovinAd loadedAd;

    private AppLovinIncentivizedInterstitial(Activity activity) {
        this.activity = activity;
    }

    public static AppLovinIncentivizedInterstitial create(Activity activity) {
        return new AppLovinIncentivizedInterstitial(activity);
    }

    public void preload(final AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadedAd = new AppLovinAd();
                listener.adReceived(loadedAd);
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return loadedAd != null;
    }

    /**
     * Plays the loaded ad to the end and rewards it, unless the user closes it early; it is used up
     * until the next preload.
     */
    public void show(Activity act, final AppLovinAdRewardListener reward, final AppLovinAdVideoPlaybackListener playback,
                     final AppLovinAdDisplayListener display, AppLovinAdClickListener click) {
        activity = act;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AppLovinAd ad = loadedAd;
                loadedAd = null;
                boolean early = userClosesNextAdEarly;
                userClosesNextAdEarly = false;
                display.adDisplayed(ad);
                playback.videoPlaybackBegan(ad);
                playback.videoPlaybackEnded(ad, early ? 50 : 100, !early);
                if (!early) {
                    reward.userRewardVerified(ad, new HashMap<String, String>());
                }
                display.adHidden(ad);
            }
        });
    }
}
