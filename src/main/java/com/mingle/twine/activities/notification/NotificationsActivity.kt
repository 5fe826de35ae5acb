/*
 * Shows the notification list fragment under a toolbar whose read-all button follows the view
 * model's hasUnread value. Dagger injects viewModelProvider first, then the view model is fetched
 * and observed, and only after that is the list fragment restored or added. Tapping read-all calls
 * refresh on the view model, and each new non-null hasUnread value enables the button or greys it
 * out.
 */
package com.mingle.twine.activities.notification

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.mingle.DutchCupid.R
import com.mingle.twine.TwineApplication
import com.mingle.twine.activities.BaseTwineActivity
import com.mingle.twine.databinding.ActivityNotificationsBinding
import com.mingle.twine.fragments.notification.NotificationsFragment
import com.mingle.twine.injection.component.DaggerConfigPersistentComponent
import com.mingle.twine.injection.module.ActivityModule
import com.mingle.twine.utils.DebouncedOnClickListener
import com.mingle.twine.viewmodels.NotificationsViewModel
import io.plaidapp.util.ColorUtils
import javax.inject.Inject

class NotificationsActivity : BaseTwineActivity() {

    /**
     * Kept as the same list fragment across recreation, found again by its class-name tag.
     */
    private var fragment: NotificationsFragment? = null
    private var viewModel: NotificationsViewModel? = null

    private lateinit var binding: ActivityNotificationsBinding
    /**
     * Set by the injection call in initViews; reading it before that throws because it is
     * lateinit.
     */
    @Inject
    lateinit var viewModelProvider: ViewModelProvider

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }
    }

    /**
     * Both states tint the icon from the same colour resource. The disabled state differs only by
     * passing that colour through ColorUtils.modifyAlpha with 0.40f.
     */
    private fun setNavigationEnabled(enabled: Boolean) {
        if (enabled) {
            binding.readAllButton.isEnabled = true
            binding.readAllButton.setColorFilter(ContextCompat.getColor(this,
                    R.color.tw_navigationIconColor), PorterDuff.Mode.SRC_IN)
        } else {
            // Disabling also blocks clicks, so read-all cannot be pressed while hasUnread is
            // false.
            binding.readAllButton.isEnabled = false
            binding.readAllButton.setColorFilter(ColorUtils.modifyAlpha(ContextCompat.getColor(this,
                    R.color.tw_navigationIconColor), 0.40f), PorterDuff.Mode.SRC_IN)
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_notifications)

        setupToolbar()

        // Must run before the view model lookup below, which reads the injected viewModelProvider.
        DaggerConfigPersistentComponent.builder()
                .setAppComponent(TwineApplication.getApp().appComponent)
                .build()
                .createActivityComponent(ActivityModule(this@NotificationsActivity))
                .injectNotificationsActivity(this@NotificationsActivity)

        viewModel = viewModelProvider.get(NotificationsViewModel::class.java)
        // Null emissions are skipped, so the button keeps its last state.
        viewModel?.hasUnread?.observe(this) { isEnabled: Boolean? ->
            if (isEnabled != null) {
                setNavigationEnabled(isEnabled)
            }
        }

        if (savedInstanceState != null) {
            val fragment = supportFragmentManager
                    .findFragmentByTag(NotificationsFragment::class.java.simpleName)
            if (fragment is NotificationsFragment) {
                this.fragment = fragment
            }
        }
        // Covers both a fresh start and a restore where no fragment with the tag, or only one of
        // another type, was found.
        if (this.fragment == null) {
            this.fragment = NotificationsFragment()
            supportFragmentManager.beginTransaction()
                    .add(R.id.layoutContent, this.fragment!!,
                            NotificationsFragment::class.java.simpleName)
                    .commit()
        }

        binding.readAllButton.setOnClickListener(debounceClickListener)
    }

    /**
     * Built during construction, before initViews runs; it reads binding only when a click
     * arrives, and by then initViews has set it.
     */
    private val debounceClickListener: DebouncedOnClickListener = object : DebouncedOnClickListener(300L) {

        override fun onDebouncedClick(v: View) {
            when (v) {
                // The read-all button only asks the view model to refresh. The enabled state of
                // the button comes back through hasUnread.
                binding.readAllButton -> {
                    viewModel?.run {
                        refresh()
                    }
                }
            }
        }
    }

}
