// Stand-in for Umeng's analytics SDK (com.umeng.analytics:analytics), which can't be had here:
// the members the app calls, written to the log under the tag "MobclickAgent" instead of being sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public enum EScenarioType { E_UM_NORMAL }

    public static void setScenarioType(Context context, EScenarioType type) {
        Log.i("MobclickAgent", "scenario " + type);
    }

    public static void reportError(Context context, String error) {
        Log.i("MobclickAgent", "error " + error);
    }
}
