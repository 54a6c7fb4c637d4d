package com.zendarel.wzdq.widget.recyclerviewdraghelper

/** A view holder told when a drag picks it up and when it is put down. */
interface ItemTouchHelperViewHolder {
    fun onItemSelected()

    fun onItemClear()
}
