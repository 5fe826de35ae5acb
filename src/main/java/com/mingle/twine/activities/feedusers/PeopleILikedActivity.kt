/*
 * Hosts PeopleILikedFragment under a toolbar that shows the current user's credit balance, with
 * back and add-credit buttons. initViews binds the layout, sets up the toolbar and the debounced
 * listener, then reuses the fragment restored by tag or adds a new one. The balance is redrawn
 * from the cached user on every onStart and on each UserCreditsUpdatedEvent.
 */
package com.mingle.twine.activities.feedusers

import android.os.Bundle
import android.view.View

import androidx.databinding.DataBindingUtil

import com.mingle.DutchCupid.R
import com.mingle.twine.activities.BaseTwineActivity
import com.mingle.twine.activities.coin.GetCoinsActivity
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.databinding.ActivityPeopleILikedBinding
import com.mingle.twine.fragments.feedusers.PeopleILikedFragment
import com.mingle.twine.models.eventbus.UserCreditsUpdatedEvent
import com.mingle.twine.utils.DebouncedOnClickListener

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PeopleILikedActivity : BaseTwineActivity() {
    private lateinit var binding: ActivityPeopleILikedBinding
    private var likedFragment: PeopleILikedFragment? = null
    /**
     * The add-credit button opens GetCoinsActivity with "people_i_liked" as the source.
     */
    private val clickListener: View.OnClickListener = object : DebouncedOnClickListener(300L) {
        override fun onDebouncedClick(v: View) {
            if (v === binding.imgAddCredit) {
                startActivity(
                    GetCoinsActivity.newIntent(
                        this@PeopleILikedActivity,
                        "people_i_liked"
                    )
                )
            } else if (v === binding.imgBack) {
                finish()
            }
        }
    }

    /**
     * Title and up arrow are turned off, so the imgBack button is the way back.
     */
    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.let { supportActionBar ->
            supportActionBar.setDisplayHomeAsUpEnabled(false)
            supportActionBar.setDisplayShowTitleEnabled(false)
        }
    }

    private fun setupClickListeners() {
        binding.imgBack.setOnClickListener(clickListener)
        binding.imgAddCredit.setOnClickListener(clickListener)
    }

    /**
     * With no cached user, the text keeps its previous value.
     */
    private fun updateCredits() {
        val cachedUser = UserDataManager.getCachedUser()
        cachedUser?.let {
            binding.maskedTextCredit.text = it.credits.toString()
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_people_i_liked)
        setupToolbar()
        setupClickListeners()

        // After recreation the fragment manager has already restored the fragment. Finding it by
        // the same tag keeps a second copy from being added.
        if (savedInstanceState != null) {
            val fragment =
                supportFragmentManager.findFragmentByTag(PeopleILikedFragment::class.java.simpleName)
            if (fragment is PeopleILikedFragment) {
                likedFragment = fragment
            }
        }

        // Reached on a fresh start, or when no fragment with that tag was found.
        if (likedFragment == null) {
            likedFragment = PeopleILikedFragment()
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.layoutContent,
                    likedFragment!!,
                    PeopleILikedFragment::class.java.simpleName
                ).commit()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserCreditsUpdatedEvent?) {
        updateCredits()
    }

    /**
     * Refreshes the balance each time the screen becomes visible, for example after returning from
     * GetCoinsActivity.
     */
    override fun onStart() {
        super.onStart()
        updateCredits()
    }
}
