// Stand-in for Umeng Share's SHARE_MEDIA (com.umeng.umsdk:share-core), which can't be had here: the platforms
// the app signs in with or shares to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN, WEIXIN_CIRCLE
}
