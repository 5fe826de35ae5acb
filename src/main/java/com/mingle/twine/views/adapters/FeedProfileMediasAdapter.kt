/*
 * Supplies ViewPager2 pages, one FeedProfileMediaItemFragment per user media, up to nine pages.
 * Fragments are cached by position, so createFragment returns the same instance for a position
 * until clearFragments empties the cache. The video flag is given to each fragment as it is made,
 * and setCanPlayVideo can change it later on the cached ones.
 */
package com.mingle.twine.views.adapters

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.mingle.twine.fragments.feedusers.FeedProfileMediaItemFragment
import com.mingle.twine.models.UserMedia
import kotlin.math.min

class FeedProfileMediasAdapter(private var fm: FragmentManager,
                               lifecycle: Lifecycle,
                               feedUserMedias: List<UserMedia>?,
                               canPlayVideo: Boolean?)
    : FragmentStateAdapter(fm, lifecycle) {

    private val userMedias: ArrayList<UserMedia> = ArrayList()
    private val fragments: HashMap<Int, FeedProfileMediaItemFragment>
    private val canPlayVideo: Boolean

    init {
        feedUserMedias?.let {
            this.userMedias.addAll(it)
        }
        this.fragments = HashMap()
        // A null flag counts as false.
        this.canPlayVideo = canPlayVideo == true
    }

    /**
     * The removal is committed, then the view and destroy callbacks are called directly; any
     * exception is printed and swallowed.
     */
    private fun destroyFragment(fragment: FeedProfileMediaItemFragment) {
        try {
            fm.beginTransaction()
                    .remove(fragment)
                    .commit()
            fragment.onDestroyView()
            fragment.onDestroy()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun createFragment(position: Int): FeedProfileMediaItemFragment {
        // The first call for a position builds and caches the fragment, so the !! below always
        // finds an entry.
        if (!fragments.containsKey(position)) {
            val fragment = FeedProfileMediaItemFragment.newInstance(userMedias[position])
            fragment.setCanPlayVideo(canPlayVideo)
            fragments[position] = fragment
        }

        return fragments[position]!!
    }

    fun clearFragments() {
        try {
            // Each fragment gets its own try inside destroyFragment, so one failure does not stop
            // the rest.
            fragments.forEach {
                destroyFragment(it.value)
            }
            fragments.clear()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        // Example: 12 medias give 9 pages and media 9 to 11 are never shown; no medias give 0.
        return min(userMedias.size, 9)
    }

    fun setCanPlayVideo(canPlayVideo: Boolean) {
        // Only fragments already in the cache receive the new value.
        fragments.entries.forEach {
            it.value.setCanPlayVideo(canPlayVideo)
        }
    }
}
