/*
 * Holds fragments for a ViewPager in the order they were added, so position n shows the n-th added
 * fragment, and only the current page is resumed.
 */
package com.mingle.global.widgets

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class FragmentPagerAdapter(fm: FragmentManager) :
    androidx.fragment.app.FragmentPagerAdapter(
        fm,
        androidx.fragment.app.FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
    ) {
    private val fragmentList: MutableList<Fragment> = mutableListOf()
    fun addFragments(fragment: Fragment): Boolean {
        return fragmentList.add(fragment)
    }


    /**
     * List.get throws for any position outside 0 until the number of added fragments.
     */
    override fun getItem(position: Int): Fragment {
        return fragmentList.get(position)
    }

    override fun getCount(): Int {
        return fragmentList.size
    }
}
