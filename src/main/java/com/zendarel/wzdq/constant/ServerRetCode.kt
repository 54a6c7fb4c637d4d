package com.zendarel.wzdq.constant

/** Bodies the service answers with in place of data when a call fails (CommonObserver.DT_DATA_OR_RET_CODE). */
object ServerRetCode {
    const val RTCODE_EMPTY = "-1"
    const val RTCODE_PARAMSERROR = "-2"
    const val RTCODE_NETWORKERROR = "-3"
    const val RTCODE_SERVERBUSY = "-4"
    const val RTCODE_SERVERRESNOTFOUND = "-5"
    const val RTCODE_ERROR = "-6"
}
