/*
 * Keeps the ad-blocking data in memory: a third-party blacklist and whitelist, a site ad JS
 * string, and per-site element and page entries. Each getter reloads from SpManager while its
 * value is null or empty. A setter changes only memory, and assigning null makes the next read
 * load again.
 */
package com.zendarel.wzdq.manager

import com.zendarel.wzdq.data.WebForbiddenData

object AdBlockManager {

    var mWebAdBlackList: List<String>? = null // 第三方广告黑名单
        get() {
            // An empty list counts as missing too, so an empty stored result is fetched from
            // SpManager again on every read.
            if (field.isNullOrEmpty()) {
                field = SpManager.getWebAdBlackList()
            }
            return field
        }
        set(value) {
            field = value
        }

    var mWebAdWhiteList: List<String>? = null // 第三方广告白名单
        get() {
            if (field.isNullOrEmpty()) {
                field = SpManager.getWebAdWhiteList()
            }
            return field
        }
        set(value) {
            field = value
        }

    var mWebAdJsString: String? = null // 网站二方广告JS串
        get() {
            if (field.isNullOrEmpty()) {
                field = SpManager.getWebAdJsString()
            }
            return field
        }
        set(value) {
            field = value
        }

    var mWebForbiddenList: List<WebForbiddenData>? = null // 网址指定元素和页面标识集合
        get() {
            if (field.isNullOrEmpty()) {
                field = SpManager.getWebForbiddenList()
            }
            return field
        }
        set(value) {
            field = value
        }

}
