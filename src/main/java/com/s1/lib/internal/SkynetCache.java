package com.s1.lib.internal;

import java.util.concurrent.ConcurrentHashMap;

/** The process-wide cache: values put under a key, e.g. the "a_meta" and "p_meta" maps. */
public final class SkynetCache extends ConcurrentHashMap<String, Object> {
    private static final SkynetCache INSTANCE = new SkynetCache();

    private SkynetCache() {
    }

    public static SkynetCache get() {
        return INSTANCE;
    }
}
