/*
 * Loads injectable JavaScript from the app's assets on first read and keeps it in memory: video
 * handling, ad blocking, form finding and form filling. Each getter reads its asset only while the
 * field is null, so assigning null forces a fresh read. Unlike AdBlockManager, an empty string is
 * kept as it is. Assets come from WzdqApp.instance.
 */
package com.zendarel.wzdq.manager

import com.zendarel.wzdq.app.WzdqApp
import com.zendarel.wzdq.util.kingLog

object JsManager {

    var mVideoJs: String? = null  // 视频处理JS
        get() {
            if (field == null) {
                // use closes the reader and the buffered stream beneath it even if readText
                // throws; a missing asset makes open throw instead.
                field = WzdqApp.instance.assets.open("video.js").buffered().reader().use {
                    it.readText()
                }
                // Logs the full script text after each load.
                kingLog("video js read finished", field!!)
            }
            return field
        }
        set(value) {
            field = value
        }

    var mBlockAdJs: String? = null // 广告屏蔽JS
        get() {
            if (field == null) {
                field = WzdqApp.instance.assets.open("adblock.js").buffered().reader().use {
                    it.readText()
                }
                kingLog("ad blocker js read finished", field!!)
            }
            return field
        }
        set(value) {
            field = value
        }

    var mFormFinderJs: String? = null // 表单识别JS
        get() {
            if (field == null) {
                field = WzdqApp.instance.assets.open("formfinder.js").buffered().reader().use {
                    it.readText()
                }
                kingLog("form finder js read finished", field!!)
            }
            return field
        }
        set(value) {
            field = value
        }

    var mFormFillJs: String? = null // 表单填充JS
        get() {
            if (field == null) {
                field = WzdqApp.instance.assets.open("formfill.js").buffered().reader().use {
                    it.readText()
                }
                kingLog("form fill js read finished", field!!)
            }
            return field
        }
        set(value) {
            field = value
        }

}
