package com.mingle.twine.utils

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import kotlin.random.Random

/**
 * Helper utils for [ViewPager2] and related issues.
 */
class ViewPager2Util {
    companion object {


        /**
         * Gives the internal RecyclerView of [viewPager2] a random id.
         */
        fun randomizeRecyclerViewId(viewPager2: ViewPager2)
        {
            try {
                // Reads the private "mRecyclerView" field by reflection; any failure, such as a
                // missing field or a failed cast, is caught and printed, leaving the id unchanged.
                val field = viewPager2.javaClass.getDeclaredField("mRecyclerView")
                field.isAccessible = true
                val recyclerView = field.get(viewPager2) as RecyclerView
                // The id is drawn from 9999 to 19998; nothing checks it against other view ids.
                recyclerView.id = Random.nextInt(9999, 19999)

            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }
}
