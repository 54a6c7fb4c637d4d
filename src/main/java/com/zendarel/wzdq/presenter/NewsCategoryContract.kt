/*
 * Declares the news-category screen's start, success and failure callbacks, plus the presenter
 * call that requests the category data.
 */
package com.zendarel.wzdq.presenter

import com.zendarel.wzdq.db.bean.NewsCategoryBean

class NewsCategoryContract {
    interface View {
        fun getNewsCategorySuccess(newsCategoryBean: NewsCategoryBean)

        fun getNewsCategoryFail(status: String, msg: String)

        fun getNewsCategoryStart()
    }

    interface Presenter {
        fun getNewsCategory()
    }
}
