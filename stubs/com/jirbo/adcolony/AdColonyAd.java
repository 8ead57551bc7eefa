// Stand-in for the ad network SDK (com.jirbo.adcolony): not the real SDK; an ad handed to AdColonyAdListener.
package com.jirbo.adcolony;

public class AdColonyAd {
}
