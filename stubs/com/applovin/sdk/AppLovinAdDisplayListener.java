// Stand-in for the ad network SDK (com.applovin.sdk): not the real SDK; told when the ad shows and hides.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
