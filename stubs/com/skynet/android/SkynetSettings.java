// Stand-in for the platform sign-in and payment SDK's settings: not the real SDK; holds the app key and secret.
package com.skynet.android;

public class SkynetSettings {
    public final String appKey;
    public final String appSecret;

    public SkynetSettings(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }
}
