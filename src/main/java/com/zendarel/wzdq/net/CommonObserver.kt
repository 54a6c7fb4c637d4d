/*
 * Turns a raw response body into onSuccess or onError calls according to the parse mode chosen at
 * construction. Mode 101 compares the whole body text against the ServerRetCode values and treats
 * any other text as success; modes 102 and 103 parse JSON envelopes with the shared GsonProvider
 * instance and route by their error or code field; mode 105 passes the text straight through.
 * Stream failures reach onError with the default status "-100", while subscription and completion
 * are ignored.
 */
package com.zendarel.wzdq.net

import com.google.gson.JsonSyntaxException
import com.zendarel.wzdq.constant.ServerRetCode
import com.zendarel.wzdq.data.ErrorStatusRetData
import com.zendarel.wzdq.data.CodeMsgRetData
import com.zendarel.wzdq.util.kingLog
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import okhttp3.ResponseBody

/**
 * [dataType] selects how the response body is parsed (one of the DT_ constants).
 */
abstract class CommonObserver(private val dataType: Int = DT_DATA_OR_RET_CODE) : Observer<ResponseBody> {
    companion object {
        val DT_DATA_OR_RET_CODE: Int = 101
        val DT_ERROR_STATUS_RESULTS: Int = 102
        val DT_CODE_MSG_DATA: Int = 103
        val DT_SERVER_TYPE_4: Int = 104
        val DT_STRING : Int = 105
    }
    private val tag = CommonObserver::class.java.simpleName

    override fun onNext(t: ResponseBody) {
        if (dataType == DT_DATA_OR_RET_CODE) {
            // string() consumes the body, so each branch reads it exactly once and then works only
            // from the returned text.
            val str = t.string()
            // The body must equal a code string exactly, not merely contain it; the first match
            // wins, and .also only logs after the callback has run.
            if (str == ServerRetCode.RTCODE_EMPTY) onError(ServerRetCode.RTCODE_EMPTY, "Null or \"\"").also {
                kingLog(tag, "Null or \"\"")
            }
            else if (str == ServerRetCode.RTCODE_PARAMSERROR) onError(ServerRetCode.RTCODE_PARAMSERROR, "missing params").also {
                kingLog(tag, "missing params")
            }
            else if (str == ServerRetCode.RTCODE_NETWORKERROR) onError(ServerRetCode.RTCODE_NETWORKERROR, "network out age").also {
                kingLog(tag, "network out age")
            }
            else if (str == ServerRetCode.RTCODE_SERVERBUSY) onError(ServerRetCode.RTCODE_SERVERBUSY, "server is busy").also {
                kingLog(tag, "server is busy")
            }
            else if (str == ServerRetCode.RTCODE_SERVERRESNOTFOUND) onError(ServerRetCode.RTCODE_SERVERRESNOTFOUND, "server souce res not found").also {
                kingLog(tag, "server souce res not found")
            }
            else if (str == ServerRetCode.RTCODE_ERROR) onError(ServerRetCode.RTCODE_ERROR, "server interface error").also {
                kingLog(tag, "server interface error")
            }
            else onSuccess(str).also {
                kingLog(tag, str)
            }

        }else if (dataType == DT_ERROR_STATUS_RESULTS) {
            val str = t.string()
            try {
                // fromJson returns null for an empty body; throwing here sends that case to the
                // same "-404" path as malformed JSON.
                val entity: ErrorStatusRetData = GsonProvider.gson.fromJson(str, ErrorStatusRetData::class.java) ?: throw JsonSyntaxException("empty body")
                // Only 0 counts as success; e.g. error 3 reports status "3" with the status field
                // as the message.
                if (entity.error != 0) {
                    onError(entity.error.toString(), entity.status).also {
                        kingLog(tag, entity.status)
                    }
                } else {
                    onSuccess(entity.results).also {
                        kingLog(tag, entity.results)
                    }
                }
            } catch (e: JsonSyntaxException) {
                // Only syntax errors are caught here; other exceptions thrown while parsing or
                // inside the callbacks propagate out of onNext.
                onError("-404", "json exception")
            }
        }else if(dataType == DT_STRING){
            val str = t.string()
            onSuccess(str)
        }else if (dataType == DT_CODE_MSG_DATA) {
            val str = t.string()
            try {
                val entity: CodeMsgRetData = GsonProvider.gson.fromJson(str, CodeMsgRetData::class.java) ?: throw JsonSyntaxException("empty body")
                // Only 10000 is success; e.g. code 500 reports status "500" with msg as the
                // message, otherwise data goes to onSuccess.
                if (entity.code != 10000) {
                    onError(entity.code.toString(), entity.msg).also {
                        kingLog(tag, entity.msg)
                    }
                } else {
                    onSuccess(entity.data).also {
                        kingLog(tag, entity.data)
                    }
                }
            } catch (e: JsonSyntaxException) {
                onError("-404", "json exception")
            }

        }
    }

    override fun onSubscribe(d: Disposable) {}


    override fun onComplete() {}

    /**
     * e.message can be null, and toString() then yields the text "null" rather than failing.
     */
    override fun onError(e: Throwable) {
        onError(msg = e.message.toString())
        kingLog(tag + "- interface error",e.message.toString())
    }

    protected abstract fun onSuccess(retString: String)

    protected abstract fun onError(status: String = "-100", msg: String)
}
