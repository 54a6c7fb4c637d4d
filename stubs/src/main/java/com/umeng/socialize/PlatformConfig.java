// Stand-in for Umeng Share's PlatformConfig (com.umeng.umsdk:share-core), which can't be had here: the
// platform keys the app sets are written to the log under the tag "PlatformConfig".
package com.umeng.socialize;

import android.util.Log;

public class PlatformConfig {
    public static void setWeixin(String appId, String appSecret) {
        Log.i("PlatformConfig", "WEIXIN " + appId);
    }

    public static void setQQZone(String appId, String appKey) {
        Log.i("PlatformConfig", "QQ " + appId);
    }
}
