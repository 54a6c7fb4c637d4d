/*
 * Both log helpers have empty bodies, so calls to them produce no output.
 */
package com.zendarel.wzdq.util

fun Any.kingLog(tag: String, message: String) {
}

fun Any.kingLogE(tag: String, message: String) {
}
