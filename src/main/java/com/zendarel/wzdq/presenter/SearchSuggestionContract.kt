/*
 * Pairs a presenter that looks up suggestions for a keyword with a view told of start, success or
 * failure.
 */
package com.zendarel.wzdq.presenter

class SearchSuggestionContract {
    interface Presenter{
        fun getSearchSuggestion(keyword: String)
    }

    interface View {

        fun getSearchSuggestionStart()
        fun getSearchSuggestionSuccess(data: List<String>)
        fun getSearchSuggestionFail(status: String, msg: String)
    }
}
