package com.nordezo.bean;

import com.nordezo.platform.BasePlatform;

public class ThirdPartyVideoPlatformInfoBean {
    public String thirdPartyName;
    public String thirdPartyAppkey;
    public String thirdPartyBlockId;
    public String thirdPartyAppsecret;
    public String rate;
    /** the live adapter, kept out of JSON */
    public BasePlatform basePlatform;
}
