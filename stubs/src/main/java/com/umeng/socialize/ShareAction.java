// Stand-in for Umeng Share's ShareAction (com.umeng.umsdk:share-core), a share service that can't be had here.
// Sharing is not rebuilt: share() writes the platform, title, description and link to the log under the tag "UMShare" and then
// reports the share as done to the listener on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        final SHARE_MEDIA to = platform;
        final UMShareListener l = listener;
        if (l != null) l.onStart(to);
        Log.i("UMShare", "share " + to + " " + web.getTitle() + " | " + web.getDescription() + " | " + web.toUrl() + (web.getThumbImage() != null ? " with thumb" : ""));
        if (l != null) new Handler(Looper.getMainLooper()).post(() -> l.onResult(to));
    }
}
