/*
 * Formats a float with two decimals and at least one integer digit; for example, 3.5f becomes
 * "3.50".
 */
package com.zendarel.wzdq.util

import java.text.DecimalFormat

fun Float.autoDecimal2():String {
    val df = DecimalFormat("##0.00")
    return df.format(this)
}
