// Stand-in for the ad network SDK (com.jirbo.adcolony): not the real SDK; the reward of a V4VC ad.
package com.jirbo.adcolony;

public class AdColonyV4VCReward {
    private final boolean success;

    AdColonyV4VCReward(boolean success) {
        this.success = success;
    }

    public boolean success() {
        return success;
    }
}
