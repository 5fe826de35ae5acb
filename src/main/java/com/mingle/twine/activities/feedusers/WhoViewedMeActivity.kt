/*
 * Shows ViewedMeFragment in R.id.container and passes it the tracking screen name that its caller
 * put in the starting intent.
 */
package com.mingle.twine.activities.feedusers

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.databinding.DataBindingUtil

import com.mingle.DutchCupid.R
import com.mingle.twine.activities.BaseTwineActivity
import com.mingle.twine.databinding.ActivityWhoViewedMeBinding
import com.mingle.twine.fragments.feedusers.ViewedMeFragment

class WhoViewedMeActivity : BaseTwineActivity() {
    /**
     * The binding is not kept; the layout is inflated only to provide the container.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        DataBindingUtil.setContentView<ActivityWhoViewedMeBinding>(this, R.layout.activity_who_viewed_me)
        // After recreation the fragment manager has already restored the fragment.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.container,
                    ViewedMeFragment.newInstance(intent.getStringExtra(EXTRA_TRACKING_SCREEN_NAME)),
                    ViewedMeFragment::class.java.simpleName
                ).commit()
        }
    }

    companion object {
        private const val EXTRA_TRACKING_SCREEN_NAME = "TRACKING_SCREEN_NAME"

        /**
         * The extra key is private, so this is the way to build a matching intent. A null name is
         * stored as a null extra and reaches newInstance as null.
         */
        @JvmStatic
        fun createIntent(context: Context?, trackingScreenName: String?): Intent {
            return Intent(context, WhoViewedMeActivity::class.java)
                .putExtra(EXTRA_TRACKING_SCREEN_NAME, trackingScreenName)
        }
    }
}
