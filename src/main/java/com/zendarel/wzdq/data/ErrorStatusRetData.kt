package com.zendarel.wzdq.data

/** A service answer of the form {error, status, results}: error 0 is success. */
data class ErrorStatusRetData(val error: Int, val status: String, val results: String)
