// Stand-in for Umeng Share's UMImage (com.umeng.umsdk:share-core), which can't be had here: an image sent with a
// share.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    public UMImage(Context context, Bitmap bitmap) {
    }
}
