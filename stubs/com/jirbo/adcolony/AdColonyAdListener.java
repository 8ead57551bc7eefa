// Stand-in for the ad network SDK (com.jirbo.adcolony): not the real SDK; told when an ad starts and ends.
package com.jirbo.adcolony;

public interface AdColonyAdListener {
    void onAdColonyAdStarted(AdColonyAd ad);

    void onAdColonyAdAttemptFinished(AdColonyAd ad);
}
