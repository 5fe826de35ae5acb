/*
 * Shows the user's notifications in a vertical RecyclerView, with an optional sale-event banner
 * and live countdown above the list. onCreateContentView builds the binding and adapter first.
 * onViewCreated then injects dependencies, gets NotificationsViewModel and observes its list,
 * empty, loading and read-notification streams, so the view model decides what the adapter and
 * empty view show. A debounced click listener sends each tapped notification, by its data type, to
 * a conversation, a profile or a list screen, most of them behind an interstitial, then marks it
 * read, which returns through readNotification to redraw that row.
 */
package com.mingle.twine.fragments.notification

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.mingle.DutchCupid.R
import com.mingle.global.utils.ArrayUtil
import com.mingle.global.utils.GlideUtil
import com.mingle.global.utils.PixelUtil
import com.mingle.twine.TwineApplication
import com.mingle.twine.activities.BaseTwineActivity
import com.mingle.twine.activities.feedusers.FeedProfileActivity
import com.mingle.twine.activities.feedusers.MyFansActivity
import com.mingle.twine.activities.feedusers.WhoViewedMeActivity
import com.mingle.twine.activities.inbox.InboxConversationActivity
import com.mingle.twine.activities.poweraccount.PowerAccountActivity
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.databinding.FragmentNotificationsBinding
import com.mingle.twine.databinding.ViewNotificationSaleEventItemBinding
import com.mingle.twine.delegates.Debounceable
import com.mingle.twine.fragments.BaseFragment
import com.mingle.twine.injection.component.DaggerConfigPersistentComponent
import com.mingle.twine.injection.module.FragmentModule
import com.mingle.twine.models.Notification
import com.mingle.twine.models.SaleEventCampaign
import com.mingle.twine.models.User
import com.mingle.twine.utils.TextCountDownHelper
import com.mingle.twine.utils.TwineDialogHelper
import com.mingle.twine.utils.TwineUtils
import com.mingle.twine.utils.ads.callbacks.AppodealInterstitialCallbacks
import com.mingle.twine.viewmodels.NotificationsViewModel
import com.mingle.twine.views.adapters.NotificationsAdapter
import io.plaidapp.util.ColorUtils
import java.lang.ref.WeakReference
import javax.inject.Inject

/**
 * Setup is split across two callbacks: onCreateContentView must run first, because the observers
 * registered in onViewCreated write into notificationsAdapter and binding, both lateinit.
 */
class NotificationsFragment : BaseFragment() {
    
    private lateinit var binding: FragmentNotificationsBinding
    
    private lateinit var notificationsViewModel: NotificationsViewModel
    
    private lateinit var notificationsAdapter: NotificationsAdapter
    
    /**
     * Held so onDestroyView can cancel the running timer; null until a banner with a campaign is
     * first shown, and replaced each time startCountDown runs.
     */
    private var countDownHelper: TextCountDownHelper? = null
    
    /**
     * Set by the Dagger injection in onViewCreated; reading it before that throws, as it is
     * lateinit.
     */
    @Inject
    lateinit var viewModelProvider: ViewModelProvider
    
    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentNotificationsBinding.inflate(inflater, container, false)
        
        // The adapter receives the fragment's debounced listener, so every row tap goes through
        // onItemClick.
        notificationsAdapter = NotificationsAdapter(onClickListener)
        
        // Every row, the first included, gets a top gap of 1 dp converted to pixels, which shows
        // as a thin divider between items.
        binding.rvNotifications.addItemDecoration(SpacesItemDecoration(PixelUtil.dpToPx(context, 1)))
        binding.rvNotifications.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        binding.rvNotifications.adapter = notificationsAdapter
        
        return binding.root
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the banner countdown together with the view it writes into.
        countDownHelper?.cancelTimer()
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Injection has to finish before the next statement, since viewModelProvider is only set
        // by injectNotificationsFragment.
        DaggerConfigPersistentComponent.builder()
            .setAppComponent(TwineApplication.getApp().appComponent)
            .build()
            .createFragmentComponent(FragmentModule(this))
            .injectNotificationsFragment(this)
        
        notificationsViewModel = viewModelProvider.get(NotificationsViewModel::class.java)
        
        // Observers use viewLifecycleOwner so they detach with the view and are registered again
        // when the view is recreated; each one ignores null emissions.
        notificationsViewModel.notifications.observe(viewLifecycleOwner, Observer {
            it?.let { notifications ->
                notificationsAdapter.setNotifications(notifications)
            }
        })
        
        // True shows the empty view; false removes it from layout with GONE.
        notificationsViewModel.empty.observe(viewLifecycleOwner, Observer {
            it?.let {
                binding.emptyView.visibility = if (it) View.VISIBLE else View.GONE
            }
        })
        
        notificationsViewModel.loading.observe(viewLifecycleOwner, Observer {
            it?.let {
                if (it) {
                    // While loading, the activity shows its progress, which cannot be cancelled;
                    // when loading ends the activity is told to refresh.
                    setActivityLoading(false)
                } else {
                    notifyActivityUpdate()
                }
            }
        })
        
        // Fires after markAsRead reports back; only that one row is rebound instead of the whole
        // list.
        notificationsViewModel.readNotification.observe(viewLifecycleOwner, Observer {
            it?.let { readNotification ->
                val index = notificationsAdapter.indexOfNotification(readNotification)
                // -1 means the notification is no longer in the adapter's list, so there is no row
                // to refresh.
                if (index != -1) {
                    notificationsAdapter.notifyItemChanged(index)
                }
            }
        })
        
        // The view model decides whether a fetch is needed; its results arrive through the
        // observers above.
        notificationsViewModel.loadIfNeeded()
        
        // Runs once per view creation; after that the banner is rebuilt only when its countdown
        // finishes.
        updateSaleEventBanner()
    }
    
    /**
     * Built on Debounceable(300L); a tap while isDebounced() reports true returns before any
     * navigation and before markAsRead.
     */
    private val onClickListener: NotificationsAdapter.OnItemClickListener =
        object : Debounceable(300L), NotificationsAdapter.OnItemClickListener {
            override fun onItemClick(v: View, notification: Notification) {
                if (isDebounced()) {
                    return
                }
                
                // A notification with null data, or with an info type not listed below, still
                // reaches markAsRead.
                notification.data?.let { info ->
                    when (info) {
                        is Notification.ReceivedMessageInfo -> {
                            val cachedUser = UserDataManager.getCachedUser()
                            val activity = activity
                            // Nothing opens unless a cached user exists and the host is a
                            // BaseTwineActivity; the item is still marked read.
                            if (cachedUser != null && activity is BaseTwineActivity) {
                                val blockedUserIds = cachedUser.blockedUserIds
                                // The checks are ordered: a blocked sender must first be unblocked
                                // through a confirm dialog. Otherwise the user needs approved
                                // media to open the conversation, and without it the
                                // required-media sheet is shown instead.
                                if (ArrayUtil.contains(blockedUserIds, info.feedUserId)) {
                                    TwineDialogHelper.showConfirmDialog(
                                        activity,
                                        "",
                                        getString(R.string.tw_unblock_required),
                                        { unblockSender(activity, info, it) },
                                        null
                                    )
                                } else if (cachedUser.hasApprovedMedia()) {
                                    InboxConversationActivity.openConversation(
                                        activity, info.conversationId
                                    )
                                } else {
                                    activity.showRequiredMediaSheet()
                                }
                            }
                        }
                        is Notification.MatchedInfo -> {
                            // Without a cached user a match tap only marks the item read, since
                            // the profile to open depends on who the current user is.
                            UserDataManager.getCachedUser()?.let { cachedUser ->
                                withActivity {
                                    openMatchProfile(
                                        cachedUser,
                                        info,
                                        it
                                    )
                                }
                            }
                        }
                        is Notification.LikeInfo -> {
                            // Like and who-liked-me notifications both lead to MyFansActivity;
                            // who-viewed-me leads to WhoViewedMeActivity.
                            withActivity { openLikesList(this@NotificationsFragment, it) }
                        }
                        is Notification.HiInfo -> {
                            withActivity { openHiProfile(info, it) }
                        }
                        is Notification.WhoLikedMeInfo -> {
                            withActivity { openWhoLikedMeList(this@NotificationsFragment, it) }
                        }
                        is Notification.WhoViewedMeInfo -> {
                            withActivity { openWhoViewedMeList(this@NotificationsFragment, it) }
                        }
                        else -> {
                            // Nothing to do here
                        }
                    }
                }
                
                // Runs for every tap that passed the debounce, whichever branch ran above.
                notificationsViewModel.markAsRead(notification)
            }
            
            // Only reached from the ReceivedMessageInfo branch with a BaseTwineActivity host, so
            // both casts hold.
            private fun unblockSender(activity: FragmentActivity, info: Notification.NotificationInfo, view: View) {
                val info: Notification.ReceivedMessageInfo = info as Notification.ReceivedMessageInfo
                (activity as BaseTwineActivity).unblockUser(info.feedUserId, info.inboxUserId)
            }
            
            // Each open helper below does nothing unless the host is a BaseTwineActivity. It
            // starts its screen only in notifyClosed, after the interstitial run by
            // runInterstitial has closed.
            private fun openMatchProfile(
                me: User,
                info: Notification.NotificationInfo,
                activity: FragmentActivity
            ) {
                if (activity is BaseTwineActivity) {
                    activity.runInterstitial(object : AppodealInterstitialCallbacks() {
                        override fun notifyClosed() {
                            // The cast holds because openMatchProfile is called only from the
                            // MatchedInfo branch.
                            val info: Notification.MatchedInfo = info as Notification.MatchedInfo
                            // Open the other side of the match
                            if (me.id == info.fromUserId && me.inboxUserId == info.fromInboxUserId) {
                                // Example: if me.id is 7, fromUserId is 7 and the two inbox user
                                // ids match, the current user sent the match and toUserId's
                                // profile opens. If either id differs, fromUserId's profile opens.
                                FeedProfileActivity.launchActivity(
                                    activity,
                                    info.toUserId,
                                    "meet_notification"
                                )
                            } else {
                                FeedProfileActivity.launchActivity(
                                    activity,
                                    info.fromUserId,
                                    "meet_notification"
                                )
                            }
                        }
                    })
                }
            }
            
            private fun openLikesList(fragment: NotificationsFragment, activity: FragmentActivity) {
                if (activity is BaseTwineActivity) {
                    activity.runInterstitial(object : AppodealInterstitialCallbacks() {
                        override fun notifyClosed() {
                            // Started through the fragment rather than the activity;
                            // openWhoLikedMeList builds the same MyFansActivity intent.
                            fragment.startActivity(
                                MyFansActivity.createIntent(
                                    activity,
                                    "meet_notification"
                                )
                            )
                        }
                    })
                }
            }
            
            private fun openHiProfile(info: Notification.NotificationInfo, activity: FragmentActivity) {
                if (activity is BaseTwineActivity) {
                    activity.runInterstitial(object : AppodealInterstitialCallbacks() {
                        override fun notifyClosed() {
                            // The HiInfo cast holds because this helper is only called from the
                            // HiInfo branch; it opens the sender's profile.
                            FeedProfileActivity.launchActivity(
                                activity,
                                (info as Notification.HiInfo).sendUserId,
                                "meet_notification"
                            )
                        }
                    })
                }
            }
            
            private fun openWhoLikedMeList(fragment: NotificationsFragment, activity: FragmentActivity) {
                if (activity is BaseTwineActivity) {
                    activity.runInterstitial(object : AppodealInterstitialCallbacks() {
                        override fun notifyClosed() {
                            fragment.startActivity(
                                MyFansActivity.createIntent(
                                    activity,
                                    "meet_notification"
                                )
                            )
                        }
                    })
                }
            }
            
            private fun openWhoViewedMeList(fragment: NotificationsFragment, activity: FragmentActivity) {
                if (activity is BaseTwineActivity) {
                    activity.runInterstitial(object : AppodealInterstitialCallbacks() {
                        override fun notifyClosed() {
                            // Same shape as openLikesList, but builds a WhoViewedMeActivity
                            // intent.
                            fragment.startActivity(
                                WhoViewedMeActivity.createIntent(
                                    activity,
                                    "meet_notification"
                                )
                            )
                        }
                    })
                }
            }
        }
    
    /**
     * Creates a new TextCountDownHelper that counts to the campaign's endDate and writes into
     * tvCountDown with the sale-ends-in text; does nothing when the fragment has no context.
     */
    private fun startCountDown(saleEventCampaign : SaleEventCampaign,
                               tvCountDown: TextView) {
        context?.let { context ->
            countDownHelper = TextCountDownHelper(
                WeakReference(context),
                saleEventCampaign.endDate,
                object : TextCountDownHelper.CallBack {
                    // When the countdown ends, the banner state is worked out again, which hides
                    // it once the campaign no longer reports itself as not expired.
                    override fun onCountDownFinished() {
                        updateSaleEventBanner()
                    }
                },
                tvCountDown,
                getString(R.string.tw_sale_event_sale_ends_in)
                                             )
            countDownHelper?.startCountDown()
        }
    }
    
    /**
     * The banner shows only when the cached user's power account is expired and that user's sale
     * campaign exists and isNotExpired() is true. For example, an active power account gives a
     * null saleCampaign, so the banner is hidden even if a campaign is set. Without a context or a
     * cached user, nothing changes.
     */
    private fun updateSaleEventBanner(){
        context?.let { context ->
        
            val cachedUser = UserDataManager.getCachedUser()
            if (cachedUser != null) {
                val isPowerAccountExpired = cachedUser.isPowerAccountExpired
                val saleCampaign = if (isPowerAccountExpired) cachedUser.saleEventCampaign else null
                if (saleCampaign == null || !saleCampaign.isNotExpired()) {
                    // Hidden only if it was inflated earlier; a stub that was never inflated shows
                    // nothing anyway.
                    if (binding.saleEventStub.isInflated) {
                        binding.saleEventStub.root.visibility = View.GONE
                    }
                } else {
                    // Inflate the banner stub on first use
                    if(!binding.saleEventStub.isInflated){
                        // Inflated at most once; later calls reuse the inflated root and its
                        // binding.
                        binding.saleEventStub.viewStub?.inflate()
                    }
    
                    binding.saleEventStub.root.visibility = View.VISIBLE
    
                    // The cast relies on the stub's layout being the sale event item.
                    val viewNotificationSaleEventItemBinding =
                        binding.saleEventStub.binding as ViewNotificationSaleEventItemBinding
                    // The background is the primary color with alpha set from 0.2, giving a light
                    // tint.
                    viewNotificationSaleEventItemBinding.root.setBackgroundColor(
                        ColorUtils.modifyAlpha(ContextCompat.getColor(context,R.color.tw_primaryColor), 0.2F)
                    )
    
                    // In this branch saleCampaign was read from this same property, so the value
                    // is normally non-null here.
                    val campaign = cachedUser.saleEventCampaign
                    if (campaign != null) {
                        // Loads the campaign icon through loadSaleEventImage, with the app icon as
                        // placeholder and error image.
                        GlideUtil.withRequestManager(requireContext()) {
                            loadSaleEventImage(campaign, viewNotificationSaleEventItemBinding, it)
                        }
    
                        // The description is parsed as HTML rather than shown as plain text.
                        viewNotificationSaleEventItemBinding.tvMessage.text =
                            TwineUtils.fromHtml(campaign.description)
    
                        // Each banner update starts a fresh countdown and stores it in
                        // countDownHelper.
                        startCountDown(campaign, viewNotificationSaleEventItemBinding.tvCountDown)
                    }
    
                    // Tapping anywhere on the banner opens PowerAccountActivity; the listener is
                    // set again on every update.
                    viewNotificationSaleEventItemBinding.root.setOnClickListener { view -> openPowerAccount(this, context, view) }
                }
            }
        }
    }
    
    private fun loadSaleEventImage(campaign: SaleEventCampaign,
                                   binding: ViewNotificationSaleEventItemBinding,
                                   action: RequestManager) {
        // dontAnimate turns off Glide's transition when the loaded icon replaces the placeholder.
        action.load(campaign.iconUrl)
            .placeholder(R.mipmap.tw_app_icon)
            .error(R.mipmap.tw_app_icon)
            .dontAnimate().into(binding.ivIcon)
    }
    
    /**
     * Launches the power account screen with the same source tag that the notification routes use.
     */
    private fun openPowerAccount(fragment: NotificationsFragment, context: Context,view: View) {
        fragment.startActivity(
            PowerAccountActivity.createIntent(
                context,
                "meet_notification"
            )
        )
    }
    
    /**
     * Only the top offset is set; left, right and bottom stay at zero.
     */
    private class SpacesItemDecoration(private val spaceTop: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            outRect.top = spaceTop
        }
    }
}
