package com.zendarel.wzdq.data

/** A service answer of the form {error, status, results}: error 0 is success. */
data class RetDataType_2(val error: Int, val status: String, val results: String)
