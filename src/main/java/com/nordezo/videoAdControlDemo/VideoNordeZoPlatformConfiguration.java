package com.nordezo.videoAdControlDemo;

/**
 * Base URLs of the SDK's back end, each ending in '/'.
 */
public class VideoNordeZoPlatformConfiguration {
    public static String HOST = "http://api.example/";
    public static String POST_HOST = "http://stat.example/";
}
