// Stand-in for Umeng Share's PlatformConfig (com.umeng.umsdk:share-core), which can't be had here:
// keeps the platform keys the app sets.
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
    static final Map<String, String> keys = new HashMap<>();

    public static void setWeixin(String appId, String appSecret) {
        keys.put("WEIXIN", appId);
    }

    public static void setQQZone(String appId, String appKey) {
        keys.put("QQ", appId);
    }
}
