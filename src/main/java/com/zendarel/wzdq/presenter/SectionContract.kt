/*
 * Declares the presenter that loads sections and the view callbacks for start, a section list, or
 * failure.
 */
package com.zendarel.wzdq.presenter

import com.zendarel.wzdq.db.bean.SectionBean

class SectionContract {
    interface Presenter{
        fun getSection()
    }

    interface View{
        fun getSectionSuccess(sectionList: List<SectionBean>)
        fun getSectionFail(status: String, msg: String)
        fun getSectionStart()
    }
}
