package com.zendarel.wzdq.widget.recyclerviewdraghelper

/** An adapter whose items ItemTouchHelperCallback moves (drag) and dismisses. */
interface ItemTouchHelperAdapter {
    /** Moves the item at fromPosition to toPosition; false refuses the move. */
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean

    fun onItemDismiss(position: Int)
}
