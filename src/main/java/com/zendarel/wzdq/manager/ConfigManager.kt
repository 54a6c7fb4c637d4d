/*
 * Reads the install channel through Walle, using "baidu" when none is found.
 */
package com.zendarel.wzdq.manager

import android.content.Context
import com.meituan.android.walle.WalleChannelReader

object ConfigManager {

    /**
     * 获取渠道
     */
    fun getChannel(context: Context): String {
        return WalleChannelReader.getChannel(context) ?: "baidu"
    }

}
