// Stand-in for the ad network SDK (com.jirbo.adcolony): not the real SDK; told when a zone's ad becomes ready.
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener {
    void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
