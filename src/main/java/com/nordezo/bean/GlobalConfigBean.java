package com.nordezo.bean;

public class GlobalConfigBean {
    public String appkey;
    public String timeStamp;
    /** milliseconds until the next config sync */
    public String lifeCycle;
    /** "0": preload on wifi only */
    public String supportNetworkType;
}
