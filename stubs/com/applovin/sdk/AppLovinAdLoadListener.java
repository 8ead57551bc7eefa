// Stand-in for the ad network SDK (com.applovin.sdk): not the real SDK; told how a preload went.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
