// Stand-in for the ad network SDK (com.jirbo.adcolony): not the real SDK; told of a V4VC reward.
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
