// Stand-in for Umeng Share's Config (com.umeng.umsdk:share-core), which can't be had here.
package com.umeng.socialize;

public class Config {
    public static boolean DEBUG = false;
}
