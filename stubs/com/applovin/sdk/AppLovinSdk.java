// Stand-in for the ad network SDK (com.applovin.sdk): not the real SDK; keeps the context it is started with.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private static Context context;

    public static void initializeSdk(Context ctx) {
        context = ctx;
    }
}
