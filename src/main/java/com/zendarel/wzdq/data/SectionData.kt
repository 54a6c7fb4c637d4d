package com.zendarel.wzdq.data

import com.zendarel.wzdq.db.bean.SectionBean

/** The service's sections list. */
class SectionData(val wl: List<SectionBean>)
