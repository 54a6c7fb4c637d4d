/*
 * Parses the remote configuration response and stores its engine keys, ad settings and site URLs
 * through SpManager. It then decides once whether the Umeng mark state is on. Every field is read
 * before any write, so a missing required field leaves all stored values untouched. Request errors
 * are ignored.
 */
package com.zendarel.wzdq.presenter

import com.zendarel.wzdq.manager.SpManager
import com.zendarel.wzdq.net.CommonObserver
import org.json.JSONException
import org.json.JSONObject
import java.util.Random

class ConfigParamsObserver(dataType: Int) : CommonObserver(dataType) {

    override fun onSuccess(retString: String) {
        try {
            val jsonObject = JSONObject(retString)
            // admob and pauseType use getString and getInt, which throw when the key is absent and
            // end the whole method. The other keys use opt reads, which give an empty string or 0
            // instead.
            val admobKey = jsonObject.getString("admob")
            val videoPauseType = jsonObject.getInt("pauseType")
            val baiduKey = jsonObject.optString("AndroidBaiduTN")
            val sogouKey = jsonObject.optString("AndroidSougouTN")
            val shenmaKey = jsonObject.optString("AndroidShenmaTN")
            val s360Key = jsonObject.optString("AndroidQiHooTN")
            val defaultEngine = jsonObject.optInt("defaultEngine")
            val umengPercent = jsonObject.optString("AndroidYoumeng")
            val zjUrl = jsonObject.optString("zjWebsite")
            val syUrl = jsonObject.optString("syWebsite")

            SpManager.setBaiduKey(baiduKey)
            SpManager.setAdmobKey(admobKey)
            SpManager.setVideoAdKey(videoPauseType)
            SpManager.setSougouKey(sogouKey)
            SpManager.setShenmaKey(shenmaKey)
            SpManager.set360Key(s360Key)
            SpManager.setSearchEngine(defaultEngine)
            SpManager.setZjUrl(zjUrl)
            SpManager.setSharkUrl(syUrl)

            // Falls back to 10 when the value is missing or not an integer, for example the empty
            // string that optString returns for an absent key.
            var percent = 10
            try {
                percent = umengPercent.toInt()
            } catch (e: NumberFormatException) {

            }

            // 百分比不小于100时直接开启，否则仅在未设置时随机决定一次
            if (percent >= 100) {
                // Forces 1 on every response with 100 or more, even over an earlier -1.
                SpManager.setUmengMarkState(1)
            } else if (SpManager.getUmengMarkState() == 0) {
                // roll is 1..100, so a percent of 1..99 stores 1 with chance percent/100. For
                // example, 30 gives 30%. A percent of 0 or below always stores -1.
                val roll = 1 + Random().nextInt(100)
                if (roll <= percent) {
                    SpManager.setUmengMarkState(1)
                } else {
                    SpManager.setUmengMarkState(-1)
                }
            }
        } catch (e: JSONException) {

        }
    }

    override fun onError(status: String, msg: String) {

    }

}
