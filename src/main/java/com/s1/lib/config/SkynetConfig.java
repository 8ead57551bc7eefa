package com.s1.lib.config;

/**
 * Settings of the platform library. A caller may change them, e.g. to point the URL prefixes at
 * its own server.
 */
public class SkynetConfig {
    public static boolean DEBUG_VERSION = false;

    public static String SKYNET_FEED_URL = "https://feed.example/";
    public static String SKYNET_PAYMENT_URL = "https://payment.example/";
    public static String SKYNET_SECURE_URL = "https://secure.example/";

    /** The game type: true for a casual game. */
    public static boolean CASUAL_GAME = false;

    public static boolean isCasualGameType() {
        return CASUAL_GAME;
    }
}
