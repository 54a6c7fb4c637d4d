package com.zendarel.wzdq.data

/** A service answer of the form {code, msg, data}: code 10000 is success. */
data class CodeMsgRetData(val code: Int, val msg: String, val data: String)
