package com.zendarel.wzdq.widget

/** One entry of the home menu (HomeMenuAdapter): its name and icon, whether it can be used, a switch's state, a red dot. */
class MenuBean(val text: CharSequence, val drawableResId: Int, val enable: Boolean = true, val checked: Boolean = false,
               val notify: Boolean = false)
