/*
 * Builds the BasePlatform wrapper for a platform name, but only when that vendor's SDK class can
 * be loaded. Each known name probes one fully qualified class with Class.forName. When the class
 * is absent, the exception is printed and null is returned.
 */
package com.nordezo.videoAdControlDemo;

import com.nordezo.platform.Adcolony;
import com.nordezo.platform.Applovin;
import com.nordezo.platform.BasePlatform;
import com.nordezo.platform.ChartboostSDK;
import com.nordezo.platform.TapjoySDK;
import com.nordezo.platform.Unity;
import com.nordezo.platform.Vungle;

public class AdPlatformFactory {
    private static final String TAG = "VideoAd_"+ AdPlatformFactory.class.getSimpleName();
    /**
     * Name matching is exact and case-sensitive; null, unknown names, Pingcoo and Mobgi all return
     * null. Example: for Unity, with the UnityAds class present a new Unity is returned; with it
     * absent, Class.forName throws ClassNotFoundException, which is printed, and the method
     * returns null.
     */
    public static BasePlatform createAdPlatform(String platformName) {
        BasePlatform basePlatform = null;
        if ("Vungle".equals(platformName)) {
            try {
                // Class.forName with one argument also initializes the loaded class, so any static
                // setup in the vendor SDK runs during this probe.
                Class<?> vunglePub = Class.forName("com.vungle.publisher.VunglePub");
                if(vunglePub!=null){
                    basePlatform = new Vungle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("Pingcoo".equals(platformName) || "Mobgi".equals(platformName)) {
        } else if ("Unity".equals(platformName)) {
            try {
                Class<?> unity = Class.forName("com.unity3d.ads.android.UnityAds");
                if (unity!=null)
                    basePlatform = new Unity();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("Adcolony".equals(platformName)) {
            try {
                Class<?>adcolony = Class.forName("com.jirbo.adcolony.AdColonyAd");
                if(adcolony!=null)
                    basePlatform = new Adcolony();
            }catch (Exception e){
                e.printStackTrace();
            }
        } else if("Applovin".equals(platformName)){
            try {
                Class<?> applovin = Class.forName("com.applovin.sdk.AppLovinAd");
                if(applovin!=null)
                    basePlatform =new Applovin();
            }catch (Exception e){
                e.printStackTrace();
            }
        } else if("Chartboost".equals(platformName)){
            try {
                Class<?> chartboost = Class.forName("com.chartboost.sdk.Chartboost");
                if(chartboost!=null)
                    basePlatform =new ChartboostSDK();
            }catch (Exception e){
                e.printStackTrace();
            }
        } else if ("Tapjoy".equals(platformName)){
            try{
                Class<?> tapjoy = Class.forName("com.tapjoy.Tapjoy");
                if(tapjoy!=null)
                    basePlatform = new TapjoySDK();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return basePlatform;
    }

}
