/*
 * Supplies a ViewPager2 with fragments that were registered beforehand. The position passed to
 * createFragment indexes the list in the order addFragment was called, and the page count is the
 * list size.
 */
package com.mingle.twine.views.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class ReportUserPagerAdapter(
    fm: FragmentManager,
    lifecycle: Lifecycle
) : FragmentStateAdapter(fm, lifecycle) {

    private val fragments = mutableListOf<Fragment>()

    fun addFragment(fragment: Fragment): Boolean {
        return fragments.add(fragment)
    }

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    /**
     * Calls onDestroyView and then onDestroy on each stored fragment, then empties the list. If
     * any call throws, the exception is printed and the list is left uncleared.
     */
    fun destroyFragments() {
        try {
            fragments.forEach { fragment ->
                fragment.onDestroyView()
                fragment.onDestroy()
            }

            fragments.clear()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }
}
