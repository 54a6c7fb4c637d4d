/*
 * Lazily builds the app's main directory path under external storage and creates that directory on
 * the first read.
 */
package com.zendarel.wzdq.manager

import android.os.Environment
import com.zendarel.wzdq.util.kingLog
import java.io.File

object FileManager {

    var mWzdqFileDir: String? = null // App 文件主目录
        get() {
            // Only a null field starts this; a path assigned beforehand is returned without its
            // directory being created.
            if (field == null) {
                field = "${Environment.getExternalStorageDirectory().absolutePath}/wzdq/"
                kingLog("FileManager", field!!)

                // 创建文件主目录
                val file = File("${field!!}")
                if (!file.exists()) {
                    file.mkdirs()
                }
            }
            return field
        }
        set(value) {
            field = value
        }

}
