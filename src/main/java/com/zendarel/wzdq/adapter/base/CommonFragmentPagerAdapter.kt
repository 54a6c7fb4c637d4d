package com.zendarel.wzdq.adapter.base

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/** Pages of fragments with a title each, for a ViewPager joined to a TabLayout. */
class CommonFragmentPagerAdapter(fm: FragmentManager, private val fragments: MutableList<Fragment>,
                                 private val titles: MutableList<String>) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
