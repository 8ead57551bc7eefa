// Stand-in for the ad network SDK (com.applovin.sdk): not the real SDK; one loaded ad.
package com.applovin.sdk;

public class AppLovinAd {
}
