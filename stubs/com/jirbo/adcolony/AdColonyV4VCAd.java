// Stand-in for the ad network SDK (com.jirbo.adcolony): not the real SDK; a rewarded (V4VC) ad that
// plays in the first configured zone, posted to the main looper.
package com.jirbo.adcolony;

public class AdColonyV4VCAd extends AdColonyAd {
    private boolean confirmationDialog;
    private AdColonyAdListener listener;

    public AdColonyV4VCAd withConfirmationDialog(boolean show) {
        confirmationDialog = show;
        return this;
    }

    public AdColonyV4VCAd withListener(AdColonyAdListener adListener) {
        listener = adListener;
        return this;
    }

    /** Plays the zone's ad to the end and rewards it; the zone is then empty until the next configure. */
    public void show() {
        AdColony.post(new Runnable() {
            @Override
            public void run() {
                AdColony.readyZones.remove(AdColony.defaultZone);
                listener.onAdColonyAdStarted(AdColonyV4VCAd.this);
                for (AdColonyV4VCListener l : AdColony.v4vcListeners) {
                    l.onAdColonyV4VCReward(new AdColonyV4VCReward(true));
                }
                listener.onAdColonyAdAttemptFinished(AdColonyV4VCAd.this);
            }
        });
    }
}
