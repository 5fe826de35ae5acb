/*
 * Shows one feed user's profile full-screen with back, chat, like and say-hi buttons over it.
 * initViews binds the layout, wires the four buttons to one debounced listener and calls
 * loadFeedUser, which fetches the user named by the "user_id" extra and passes the result to
 * showProfileFragment. showProfileFragment adds a FeedProfileFragment and reveals the buttons. The
 * loaded feedUser and trackingScreenName are shared by every handler, and the chat, like and
 * say-hi handlers do nothing while feedUser is null. EventBus handlers restyle the like and chat
 * buttons or close the screen, and launchActivity builds the extras this flow reads.
 */
package com.mingle.twine.activities.feedusers

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle

import com.mingle.DutchCupid.R
import com.mingle.global.utils.ArrayUtil
import com.mingle.inbox.model.eventbus.net.InboxUnblockUserEvent
import com.mingle.twine.activities.BaseTwineActivity
import com.mingle.twine.activities.inbox.InboxConversationActivity
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.data.UserSharedPrefs
import com.mingle.twine.databinding.ActivityFeedProfileBinding
import com.mingle.twine.fragments.dialog.OutOfCoinDialog
import com.mingle.twine.fragments.dialog.SayHiConfirmDialogFragment
import com.mingle.twine.fragments.dialog.report.ReportUserDialogFragment
import com.mingle.twine.fragments.feedusers.FeedProfileBottomSheetFragment
import com.mingle.twine.fragments.feedusers.FeedProfileFragment
import com.mingle.twine.models.FeedUser
import com.mingle.twine.models.eventbus.RemoveFeedUserEvent
import com.mingle.twine.models.eventbus.UserReloadedEvent
import com.mingle.twine.repository.AppRepository
import com.mingle.twine.utils.DebouncedOnClickListener
import com.mingle.twine.utils.TwineDialogHelper
import com.mingle.twine.utils.scheduler.SchedulerUtils
import com.mingle.twine.utils.tracking.TrackingScreenNames
import com.mingle.twine.utils.tracking.TrackingUtil
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import java.util.ArrayList
import java.util.HashMap

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Also receives report and block requests from the profile bottom sheet through onReportRequested
 * and onBlockRequested.
 */
class FeedProfileActivity : BaseTwineActivity(),
    FeedProfileBottomSheetFragment.ProfileBottomSheetInteractionListener {

    private var feedProfileFragment: FeedProfileFragment? = null
    private lateinit var binding: ActivityFeedProfileBinding
    private var feedUser: FeedUser? = null
    /**
     * One listener serves all four buttons. It picks the action by comparing the clicked view's
     * identity with the bound views, so any other view does nothing.
     */
    private val clickListener: DebouncedOnClickListener = object : DebouncedOnClickListener(300L) {
        override fun onDebouncedClick(v: View) {
            if (v === binding.imgGoback) {
                finish()
            } else if (v === binding.imgViewProfile) {
                startConversation()
            } else if (v === binding.imgLike) {
                onLikeClicked()
            } else if (v === binding.imgSayhi) {
                onSayHiClicked()
            }
        }
    }

    /**
     * feedUser can be null here when no id was passed, the fetch failed or it returned nothing.
     * The fragment is still added with null data, but the option buttons are made visible only in
     * this branch.
     */
    private fun showProfileFragment(feedUser: FeedUser?) {
        if (feedUser != null) {
            binding.layoutOptionButtons.visibility = View.VISIBLE
            // On the first load feedProfileFragment is still null at this point. So
            // refreshLikeButton only restyles the like icon, and its setSaidHi call is skipped by
            // the safe call.
            refreshLikeButton()
        }

        feedProfileFragment = FeedProfileFragment()
        feedProfileFragment?.setProfileData(feedUser, trackingScreenName)
        feedProfileFragment?.let { fragment ->
            fragment.setCanPlayVideo(true)
            // Only the hidden callback does anything. It clears the loading overlay that
            // loadFeedUser shows.
            fragment.setVisibilityListener(object : FeedProfileFragment.FragmentVisibilityListener {
                override fun onFragmentShown() {
                }

                override fun onFragmentHidden() {
                    binding.layoutLoading.visibility = View.GONE
                }
            })

            // Tagged with the class simple name. Each call to this method adds another fragment to
            // R.id.container.
            val fragmentTransaction = supportFragmentManager
                .beginTransaction()
                .add(R.id.container, fragment, FeedProfileFragment::class.java.simpleName)
            fragmentTransaction.commit()
        }

    }

    // Loads the user by the id passed in the intent, otherwise shows the current one.
    private fun loadFeedUser() {
        // This overlay stays up until the fragment reports itself hidden.
        binding.layoutLoading.visibility = View.VISIBLE
        // -1 marks a missing id. launchActivity stores an Int under this key, so only a launch
        // without it skips the fetch.
        val userId = intent.getIntExtra("user_id", -1)
        // Read before the fetch starts, so the fragment, the conversation and the tracking calls
        // in the click handlers all get the same value.
        trackingScreenName = intent.getStringExtra("TRACKING_SCREEN_NAME")
        if (userId != -1) {
            // Requests a one-element id list. AutoDispose ends the subscription at ON_DESTROY, so
            // neither callback runs against a destroyed activity.
            AppRepository.getInstance()
                .getFeedUsers(listOf(userId.toString()), true)
                .compose(SchedulerUtils.applySchedulers())
                .`as`(
                    AutoDispose.autoDisposable(
                        AndroidLifecycleScopeProvider.from(
                            this,
                            Lifecycle.Event.ON_DESTROY
                        )
                    )
                )
                .subscribe({ feedUsers: ArrayList<FeedUser> ->
                    if (feedUsers.isNotEmpty()) {
                        // Only the first user is used. An empty list leaves feedUser unchanged.
                        feedUser = feedUsers[0]
                    }

                    // Success and error both end in showProfileFragment, so the loading flow
                    // always adds a fragment. After an error feedUser keeps its previous value,
                    // which is null on the first load.
                    showProfileFragment(feedUser)
                }) { showProfileFragment(feedUser) }
        } else {
            showProfileFragment(feedUser)
        }
    }

    /**
     * Needs both a cached current user and a loaded feedUser, otherwise the tap is ignored.
     */
    private fun startConversation() {
        val cachedUser = UserDataManager.getCachedUser()
        if (cachedUser != null && feedUser != null) {
            InboxConversationActivity.openConversationWithTarget(
                this,
                feedUser!!.id,
                feedUser!!.inboxUserId,
                feedUser!!.name,
                feedUser!!.primaryPhotoOrVideoUrl,
                feedUser!!.gender,
                feedUser!!.isVerified,
                true,
                trackingScreenName
            )
        }
    }

    /**
     * Set in loadFeedUser. It is passed to the fragment and the conversation, and copied into
     * TrackingScreenNames.screenName before a like or a hi is sent.
     */
    private var trackingScreenName: String? = null

    /**
     * Confirm callback for the like flow. It only unblocks, so the user has to tap like again
     * afterwards.
     */
    private fun onUnblockRequiredClicked(
        view: View
    ) {
        unblockUser(feedUser!!.id, feedUser!!.inboxUserId)
    }

    /**
     * Same as the like variant, but reached from the say-hi flow.
     */
    private fun onUnblockRequiredSayHiClicked(
        view: View
    ) {
        unblockUser(feedUser!!.id, feedUser!!.inboxUserId)
    }

    /**
     * sendHiBy is "coin" or "ads", depending on which path in onSayHiClicked called this. The
     * global screen name is set before sendCharm runs. The animation, the fragment's said-hi flag
     * and the filled like icon are applied only when isBelowLimit(feedUser.id) is true.
     */
    fun sendHi(feedUser: FeedUser, sendHiBy: String) {
        TrackingScreenNames.screenName = trackingScreenName!!
        sendCharm(feedUser, sendHiBy, "ALL_SCREEN")
        if (UserDataManager.isBelowLimit(feedUser.id)) {
            binding.animSayhi.playAnimation()
            feedProfileFragment?.setSaidHi(true)
            binding.imgLike.setImageResource(R.drawable.ic_tw_like)
        }
    }

    /**
     * The white icon shows only when the user is neither matched nor liked. Having said hi then
     * forces the filled icon. Example: not matched, not liked, said hi → white is set, then
     * overwritten with filled.
     */
    private fun refreshLikeButton() {
        feedUser?.let { feedUser ->
            if (!feedUser.isMatched && !feedUser.isLiked()) {
                binding.imgLike.setImageResource(R.drawable.ic_tw_like_white)
            } else {
                binding.imgLike.setImageResource(
                    R.drawable.ic_tw_like
                )
            }

            if (feedUser.hasSaidHi()) {
                binding.imgLike.setImageResource(R.drawable.ic_tw_like)
            }
            feedProfileFragment?.setSaidHi(feedUser.hasSaidHi())
        }
    }

    /**
     * The binding must exist before the listeners are attached and before loadFeedUser touches
     * layoutLoading.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_feed_profile)
        binding.imgGoback.setOnClickListener(clickListener)
        binding.imgViewProfile.setOnClickListener(clickListener)
        binding.imgLike.setOnClickListener(clickListener)
        binding.imgSayhi.setOnClickListener(clickListener)
        loadFeedUser()
    }

    /**
     * Opens the report dialog for the shown user when the bottom sheet asks for it.
     */
    override fun onReportRequested() {
        ReportUserDialogFragment.show(
            this, feedUser!!.id,
            feedUser!!.inboxUserId, feedUser!!.name
        )
    }

    /**
     * The transition is set right after super.finish, so closing plays the slide-down exit, paired
     * with the slide-up used in launchActivity.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.dialog_slide_down)
    }

    /**
     * Returns -1 while no user is loaded, the same sentinel used for the intent extra.
     */
    val feedUserId: Int
        get() = feedUser?.id ?: -1

    /**
     * Both ids must match the shown user, so a match with anyone else is ignored. The flag is set
     * on the shared feedUser object before the button is redrawn.
     */
    fun markMatched(matchedId: Int, matchedInboxUserId: Int) {
        feedUser?.let {
            if (it.id == matchedId && it.inboxUserId == matchedInboxUserId) {
                it.isMatched = true
                refreshLikeButton()
            }
        }
    }

    /**
     * Only ever switches the icon to chat, and only when the reloaded cached user can chat
     * directly. It never switches it back.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserReloadedEvent?) {
        val cachedUser = UserDataManager.getCachedUser()
        if (cachedUser != null && cachedUser.canDirectChat()) {
            binding.imgViewProfile.setImageResource(R.drawable.ic_tw_chat)
        }
    }

    /**
     * Does nothing if the user is already liked. Without approved media, the required-media sheet
     * stops the like when the channel setting is missing or forces primary media. A blocked target
     * gets the unblock prompt instead. Otherwise the like is sent with like_source "like", and the
     * icon is filled without waiting for a result.
     */
    fun onLikeClicked() {
        val cachedUser = UserDataManager.getCachedUser()
        if (cachedUser != null && feedUser != null) {
            if (!feedUser!!.isLiked()) {
                if (!cachedUser.hasApprovedMedia()) {
                    val channelSetting = cachedUser.channelSetting
                    if (channelSetting == null || channelSetting.isForcePrimaryMediaToLike) {
                        showRequiredMediaSheet()
                        return
                    }
                }
                val blockedUserIds = cachedUser.blockedUserIds
                val required = ArrayUtil.contains(
                    blockedUserIds,
                    feedUser!!.id
                )
                if (required) {
                    TwineDialogHelper.showConfirmDialog(
                        this,
                        "",
                        getString(R.string.tw_unblock_required),
                        { view: View ->
                            onUnblockRequiredClicked(
                                view
                            )
                        },
                        null
                    )
                } else {
                    TrackingScreenNames.screenName = trackingScreenName!!
                    val extraData: MutableMap<String, String> = HashMap()
                    extraData["like_source"] = "like"
                    sendInteraction(feedUser, extraData, "ALL_SCREEN")
                    binding.imgLike.setImageResource(R.drawable.ic_tw_like)
                }
            }
        }
    }

    /**
     * Say-hi always requires approved media, with no channel-setting exception as in
     * onLikeClicked. It then checks credits, then whether the target is blocked, then whether to
     * show the one-time confirmation.
     */
    fun onSayHiClicked() {
        val cachedUser = UserDataManager.getCachedUser()
        if (cachedUser != null && feedUser != null) {
            if (cachedUser.hasApprovedMedia()) {
                val credits = cachedUser.credits
                val channelSetting = cachedUser.channelSetting
                // The cost defaults to 0 when the setting or rule is missing. Example: credits 0
                // and no rule gives 0 >= 0, so the hi proceeds. With a rule cost of 5 and 3
                // credits, the out-of-coin dialog shows.
                val requiredCredit = channelSetting?.spendCreditRules?.sendCharm ?: 0
                if (credits >= requiredCredit) {
                    val blockedUserIds = cachedUser.blockedUserIds
                    val required = ArrayUtil.contains(
                        blockedUserIds,
                        feedUser!!.id
                    )
                    if (required) {
                        TwineDialogHelper.showConfirmDialog(
                            this,
                            "",
                            getString(R.string.tw_unblock_required),
                            { view: View ->
                                onUnblockRequiredSayHiClicked(
                                    view
                                )
                            },
                            null
                        )
                    } else {
                        // The confirmation is shown only before the first say-hi.
                        if (UserSharedPrefs.getInstance()
                                .getDisplaySayHiConfirmDialogTime(applicationContext) < 1
                        ) {
                            // The counter is raised before the dialog appears, so cancelling still
                            // uses up the one confirmation. The next tap goes straight to sendHi.
                            UserSharedPrefs.getInstance().setDisplaySayHiConfirmDialogTime(
                                applicationContext,
                                UserSharedPrefs.getInstance()
                                    .getDisplaySayHiConfirmDialogTime(applicationContext) + 1
                            )
                            TwineDialogHelper.showSayHiConfirmDialog(
                                this,
                                object :
                                    SayHiConfirmDialogFragment.SayHiConfirmDialogFragmentInteraction {
                                    override fun onCancel() {}
                                    override fun onConfirm() {
                                        sendHi(feedUser!!, "coin")
                                    }
                                })
                        } else {
                            sendHi(feedUser!!, "coin")
                        }
                    }
                } else {
                    // Shown when credits are short. Earning the reward sends the hi with "ads" as
                    // its source.
                    TwineDialogHelper.showOutOfCoinDialog(
                        this,
                        "say_hi",
                        object : OutOfCoinDialog.Callback {
                            override fun onRewardEarned() {
                                sendHi(feedUser!!, "ads")
                            }
                        })
                }
            } else {
                showRequiredMediaSheet()
            }
        }
    }

    /**
     * Without a loaded user the request is ignored. Otherwise the block state is toggled.
     */
    override fun onBlockRequested() {
        feedUser?.let { feedUser ->
            toggleBlock(feedUser)
        }
    }

    /**
     * Closes only when the removed id equals the shown user's id. With no user loaded, the null
     * comparison never matches.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RemoveFeedUserEvent) {
        if (feedUser?.id == event.feedUserId) {
            finish()
        }
    }

    /**
     * Only a "success" status redraws the like button, using the current feedUser state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: InboxUnblockUserEvent) {
        if ("success" == event.status) {
            refreshLikeButton()
        }
    }

    companion object {
        @JvmStatic
        fun launchActivity(context: Context, feedUserId: Int, trackingScreenName: String?) {
            val intent = Intent(context, FeedProfileActivity::class.java)
            intent.putExtra("user_id", feedUserId)
            intent.putExtra("TRACKING_SCREEN_NAME", trackingScreenName)
            try {
                ContextCompat.startActivity(
                    context,
                    intent,
                    ActivityOptionsCompat.makeCustomAnimation(
                        context,
                        R.anim.dialog_slide_up,
                        0
                    ).toBundle()
                )
            } catch (e: Exception) {
                context.startActivity(intent)
            }
            TrackingUtil.trackViewProfile(trackingScreenName)
        }
    }
}
