// Stand-in for the ad network SDK (com.applovin.sdk): not the real SDK; told when the ad is clicked.
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
