// Stand-in for Umeng Share's UMShareAPI (com.umeng.umsdk:share-core), a share and sign-in service that
// can't be had here. Sign-in is not rebuilt: asked for a platform's user info, it answers on the main
// thread with one fixed user of that platform (the keys the app reads: uid, name, iconurl, gender).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final int ACTION_DELETE = 1, ACTION_GET_PROFILE = 2;
    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        final Map<String, String> info = new HashMap<>();
        info.put("uid", platform.name().toLowerCase() + "-user");
        info.put("name", platform.name() + " user");
        info.put("iconurl", "");
        info.put("gender", "男");
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(platform, ACTION_GET_PROFILE, info));
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener != null) listener.onComplete(platform, ACTION_DELETE, null);
    }
}
