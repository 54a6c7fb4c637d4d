/*
 * Base fragment that requires each subclass to implement showFullScreen and windowPause;
 * onDestroyView only defers to Fragment.
 */
package com.zendarel.wzdq.fragment

import android.support.v4.app.Fragment

abstract class BaseTabFragment : Fragment() {

    abstract fun showFullScreen(fullScreen: Boolean)

    abstract fun windowPause()


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
