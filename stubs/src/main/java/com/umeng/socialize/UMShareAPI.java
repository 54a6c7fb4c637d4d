// Stand-in for Umeng Share's UMShareAPI (com.umeng.umsdk:share-core), a share and sign-in service that
// can't be had here.
package com.umeng.socialize;

import android.content.Context;

public class UMShareAPI {
    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }
}
