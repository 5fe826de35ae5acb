/*
 * Shows a three-column grid of users that the signed-in user can select and send likes to, along
 * with a checkbox whose value is saved per user in shared preferences. initViews registers the
 * screen with the dialog queue, inflates the binding, injects dependencies and gets the view
 * model, then calls setUpViews. setUpViews wires the adapter, the observers for loading, user list
 * and like result, and the click handling, and only then asks the view model to load users. Back
 * press and the dismiss button both record a "close" reaction before finishing.
 */
package com.mingle.twine.activities.feedusers

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mingle.DutchCupid.R
import com.mingle.global.utils.ToastUtil
import com.mingle.twine.TwineApplication
import com.mingle.twine.activities.BaseTwineActivity
import com.mingle.twine.data.AppSharedPrefs
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.databinding.ActivityDailySetOfLikesBinding
import com.mingle.twine.injection.component.DaggerConfigPersistentComponent
import com.mingle.twine.injection.module.ActivityModule
import com.mingle.twine.utils.DebouncedOnClickListener
import com.mingle.twine.utils.DialogQueueManager
import com.mingle.twine.utils.TwineUtils
import com.mingle.twine.utils.ads.callbacks.AppodealInterstitialCallbacks
import com.mingle.twine.utils.tracking.TrackingUtil
import com.mingle.twine.viewmodels.DailySetOfLikeViewModel
import com.mingle.twine.views.adapters.DailySetOfLikeAdapter
import javax.inject.Inject

class DailySetOfLikeActivity : BaseTwineActivity() {

    private lateinit var mBinding: ActivityDailySetOfLikesBinding
    private lateinit var viewModel: DailySetOfLikeViewModel
    private lateinit var mAdapter: DailySetOfLikeAdapter

    /**
     * Filled by the Dagger injection in initViews, so it must not be read before that call.
     */
    @Inject
    lateinit var viewModelProvider: ViewModelProvider

    /**
     * Needs mBinding and viewModel to be assigned already; loadUsers is called last so every
     * observer is attached before data arrives.
     */
    private fun setUpViews() {
        val layoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        mBinding.rvUsers.layoutManager = layoutManager

        // The adapter reports a boolean that enables the send button and switches its background
        // between the primary and gray rounded shapes.
        mAdapter = DailySetOfLikeAdapter { checked ->
            mBinding.btnSend.isEnabled = checked
            if (checked) {
                mBinding.btnSend.setBackgroundResource(R.drawable.tw_shape_round_primary_color_8dp)
            } else {
                mBinding.btnSend.setBackgroundResource(R.drawable.tw_shape_round_gray_color_8dp)
            }
        }
        mBinding.rvUsers.adapter = mAdapter

        // The double-bang throws if no user is cached; the checkbox listener captures this same
        // user, so later toggles are saved under that id.
        val ownedUser = UserDataManager.getCachedUser()
        mBinding.cbShowOnDaily.isChecked = AppSharedPrefs.getInstance()
                .isLikeShowOnDaily(this, ownedUser!!.id)
        mBinding.cbShowOnDaily.setOnCheckedChangeListener { _, isChecked ->
            AppSharedPrefs.getInstance().setLikeShowOnDaily(this, ownedUser.id, isChecked)
        }

        // While loading, both the empty and content layouts are hidden, so neither shows until the
        // user list is emitted.
        viewModel.getLoadingState().observe(this) {
            if (!it) {
                dismissProgress()
            } else {
                showBlockingProgress(true)
                mBinding.layoutEmpty.visibility = View.GONE
                mBinding.layoutContent.visibility = View.GONE
            }
        }

        // An empty list shows the empty layout. If filters are synced, adjust-filter is hidden and
        // continue becomes the primary-styled button. Otherwise adjust-filter is shown and
        // continue loses its background (resource 0) and uses primary-colored text.
        viewModel.getUsersLiveData().observe(this) {
            if (it.isEmpty()) {
                mBinding.layoutEmpty.visibility = View.VISIBLE
                mBinding.layoutContent.visibility = View.GONE

                if (UserDataManager.isFilterSynced()) {
                    mBinding.btnAdjustFilter.visibility = View.GONE
                    mBinding.btnContinue.setBackgroundResource(R.drawable.tw_shape_round_primary_color_8dp)
                    mBinding.btnContinue.setTextColor(ContextCompat.getColor(mBinding.btnContinue.context, R.color.tw_white_color))

                } else {
                    mBinding.btnAdjustFilter.visibility = View.VISIBLE
                    mBinding.btnContinue.setBackgroundResource(0)
                    mBinding.btnContinue.setTextColor(ContextCompat.getColor(mBinding.btnContinue.context, R.color.tw_primaryColor))
                }
            } else {
                mBinding.layoutEmpty.visibility = View.GONE
                mBinding.layoutContent.visibility = View.VISIBLE
                mAdapter.setUsers(it)
            }
        }

        // The result is a pair: a true first value shows a success toast and closes the screen.
        // Otherwise a non-null second value is shown as an HTTP error, and a false/null pair does
        // nothing.
        viewModel.getLikeResult().observe(this) {
            if (it.first) {
                dismissProgress()
                ToastUtil.showToast(applicationContext, applicationContext.getString(R.string.tw_success))
                finish()
            } else if (it.second != null) {
                TwineUtils.showHttpError(this, it.second!!)
            }
        }
        // All four buttons share one debounced listener, which dispatches on view identity.
        mBinding.btnDismiss.setOnClickListener(debouncedOnClickListener)
        mBinding.btnSend.setOnClickListener(debouncedOnClickListener)
        mBinding.btnAdjustFilter.setOnClickListener(debouncedOnClickListener)
        mBinding.btnContinue.setOnClickListener(debouncedOnClickListener)

        viewModel.loadUsers()
    }

    private val debouncedOnClickListener = object : DebouncedOnClickListener() {
        override fun onDebouncedClick(v: View) {
            when (v) {
                mBinding.btnDismiss -> {
                    TrackingUtil.trackDailySetOfLikeReaction("close", mBinding.cbShowOnDaily.isChecked)
                    finish()
                }
                mBinding.btnSend -> {
                    // The click is ignored when no user is cached.
                    val ownedUser = UserDataManager.getCachedUser() ?: return
                    // A user with no approved media is blocked when there is no channel setting or
                    // it forces primary media. The required-media sheet is shown and no likes are
                    // sent.
                    if (!ownedUser.hasApprovedMedia() && (ownedUser.channelSetting == null ||
                                    ownedUser.channelSetting!!.isForcePrimaryMediaToLike)) {

                        showRequiredMediaSheet()
                        return
                    }
                    // The label carries the selection count, e.g. three selected ids give
                    // "send_3".
                    TrackingUtil.trackDailySetOfLikeReaction("send_${mAdapter.selectedUserIds.size}", mBinding.cbShowOnDaily.isChecked)
                    viewModel.likeUsers(mAdapter.selectedUserIds)
                }
                mBinding.btnAdjustFilter -> {
                    // Syncing runs only when filters are not yet synced; otherwise the click does
                    // nothing.
                    if (!UserDataManager.isFilterSynced()) {
                        UserDataManager.syncUserPreferences(this@DailySetOfLikeActivity)
                    }
                }
                mBinding.btnContinue -> {
                    // Finishing waits until the interstitial reports that it was closed.
                    runInterstitial(object : AppodealInterstitialCallbacks() {
                        override fun notifyClosed() {
                            this@DailySetOfLikeActivity.finish()
                        }
                    })
                }
            }
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        DialogQueueManager.getInstance().enqueue(this, false)
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_daily_set_of_likes)

        DaggerConfigPersistentComponent.builder()
                .setAppComponent(TwineApplication.instance.appComponent)
                .build().createActivityComponent(ActivityModule(this)).injectDailySetOfLikeActivity(this)

        // This relies on the injection above having set viewModelProvider.
        viewModel = viewModelProvider[DailySetOfLikeViewModel::class.java]

        setUpViews()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back press mirrors the dismiss button: it tracks "close" with the checkbox state and
        // finishes.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                TrackingUtil.trackDailySetOfLikeReaction("close", mBinding.cbShowOnDaily.isChecked)
                finish()
            }
        })
    }

    override fun onDestroy() {
        // Removes the entry enqueued in initViews before the base teardown runs.
        DialogQueueManager.getInstance().remove(this)
        super.onDestroy()
    }
}
