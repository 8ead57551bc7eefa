/*
 * One ad block's settings, together with the ad networks configured for it.
 */
package com.nordezo.bean;

import java.util.List;

public class BlockConfigBean {
    public String blockId;
    public String rate;
    /** "0": no cap */
    public String showLimit;
    public List<ThirdPartyVideoPlatformInfoBean> configs;
}
