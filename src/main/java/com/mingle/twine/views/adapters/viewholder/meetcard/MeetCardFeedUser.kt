/*
 * Drives one profile card in a swipeable card stack. It is the resolver that the placeholder-view
 * library binds to the card layout: it fills the embedded profile view from a FeedUser and turns
 * button taps and swipe outcomes into MeetCardInteractEvent posts on the default EventBus. A
 * nested binder first copies the layout's views into the public @JvmField fields, then resolveView
 * calls onResolve, which binds the profile, sets the like icon and wires click listeners. The
 * swipe callbacks move the card through head, drag state and final swipe. The final swipe stops
 * video and onDestroy detaches the listeners that onResolve attached.
 */
package com.mingle.twine.views.adapters.viewholder.meetcard

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.mindorks.placeholderview.BaseResolver
import com.mindorks.placeholderview.SwipeDirectionalViewBinder
import com.mindorks.placeholderview.SwipePlaceHolderView
import com.mindorks.placeholderview.annotations.Keep
import com.mindorks.placeholderview.annotations.Layout
import com.mindorks.placeholderview.listeners.ItemRemovedListener
import com.mindorks.placeholderview.widget.FrameLayoutWithAnimation
import com.mingle.DutchCupid.R
import com.mingle.global.utils.PixelUtil
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.databinding.FragmentFeedProfileBinding
import com.mingle.twine.models.FeedUser
import com.mingle.twine.repository.AppRepository
import com.mingle.twine.utils.DebouncedOnClickListener
import com.mingle.twine.utils.TwineDialogHelper
import com.mingle.twine.utils.tracking.TrackingUtil
import com.mingle.twine.views.adapters.FeedProfileMediasAdapter
import com.mingle.twine.views.binding.BaseFeedUserProfileInfo
import com.mingle.twine.views.standalonescrollbar.view.OnScrollChangedListener
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import java.util.Locale
import kotlin.jvm.JvmField
import kotlin.math.max
import org.greenrobot.eventbus.EventBus

/**
 * Built with the stack, the user and an optional callback. swipeView must be non-null by the time
 * onResolve runs, because it is dereferenced there with !!. The class also listens for item
 * removals in the stack so it can refresh the rewind icon.
 */
@SuppressLint("NonConstantResourceId")
@Layout(R.layout.layout_meet_card_feed_user)
class MeetCardFeedUser(private val swipeView: SwipePlaceHolderView?, feedUser: FeedUser, private val callback: MeetCardCallback?) : BaseResolver(), View.OnClickListener, BaseFeedUserProfileInfo, ItemRemovedListener {

    /**
     * Nullable copy of the constructor argument. Every action method checks it before posting, and
     * a null user makes onResolve skip all binding except registering the remove listener.
     */
    val feedUser: FeedUser? = feedUser

    /**
     * Filled by a binder's bindViews from R.id.meet_card_content and cleared by unbind. onResolve
     * requires it to be non-null because it searches it for the embedded profile layout.
     */
    @JvmField
    var layoutContent: ViewGroup? = null

    /**
     * Clicking it only hides it; onSwipeHead decides whether it is shown.
     */
    @JvmField
    var layoutRewindHint: android.view.View? = null

    @JvmField
    var layoutControls: android.view.View? = null

    /**
     * Its image switches between the enabled and plain rewind drawables according to the stack's
     * undo state.
     */
    @JvmField
    var btnRewind: ImageView? = null

    @JvmField
    var btnSkip: ImageView? = null

    @JvmField
    var btnMessage: ImageView? = null

    /**
     * Also passed as the heartImageView of every event except REWIND, so subscribers receive it
     * for skip, message, hi and swipe events too.
     */
    @JvmField
    var btnLike: ImageView? = null

    @JvmField
    var btnHi: ImageView? = null

    @JvmField
    var viewHoverBottom: android.view.View? = null

    /**
     * Attached only to HI events, through the event's ivSwipeIn field.
     */
    @JvmField
    var ivSwipeIn: ImageView? = null

    /**
     * This overlay and flAnimSwipeOut are toggled so that at most one is visible during a drag,
     * and a cancelled swipe hides both.
     */
    @JvmField
    var flAnimSwipeIn: FrameLayoutWithAnimation? = null

    @JvmField
    var flAnimSwipeOut: FrameLayoutWithAnimation? = null

    /**
     * Tapping it opens the test-mode dialog, which appears only for a cached user who has test
     * mode enabled.
     */
    @JvmField
    var testModeView: android.view.View? = null

    @JvmField
    var tvMeetScore: TextView? = null

    @JvmField
    var layoutTestMode: android.view.View? = null

    /**
     * Frame view of the card, supplied through bindSwipeView and set to null in unbind.
     */
    @JvmField
    var view: android.view.View? = null

    /**
     * Binding to the embedded profile layout inside layoutContent. It stays null until onResolve
     * runs with a non-null user.
     */
    private var feedProfileBinding: FragmentFeedProfileBinding? = null
    /**
     * Pager adapter for the user's media. Calls to setCanPlayVideo and clearFragments on it are
     * how this class controls video playback.
     */
    private var mediasPagerAdapter: FeedProfileMediasAdapter? = null
    /**
     * Guards the viewed-profile report so the scroll listener sends it at most once per card
     * instance.
     */
    private var isAlreadyMarkProfileViewed = false
    /**
     * Last value given to setMeetCardsFragmentVisible; one of the three inputs that decide video
     * playback.
     */
    private var isMeetCardsFragmentVisible: Boolean = false
    /**
     * Set to true when the card reaches the head of the stack and back to false after a rewind
     * tap. Video cannot play while it is false.
     */
    private var isSwipedOnHead: Boolean = false


    /**
     * Shows the dialog only when there is a cached user with test mode on, testModeView has a
     * context and feedUser is set. The view's context is cast to FragmentActivity, so the view
     * must be hosted in one.
     */
    private fun openTestModeDialog() {
        UserDataManager.getCachedUser()?.let { currentUser ->
            if (currentUser.isTestModeEnabled) {
                testModeView?.let {
                    if (it.getContext() != null && feedUser != null) {
                        TwineDialogHelper.showTestModeInfoDialog(
                            testModeView!!.getContext() as FragmentActivity,
                            feedUser
                        )
                    }
                }
            }
        }
    }

    /**
     * Runs after the binder has filled the view fields. It registers for item removals first.
     * Then, for a non-null user, it binds the embedded profile with a new media adapter, sets the
     * like icon, wires clicks and shows or hides the test-mode score. The listeners added here are
     * the ones onDestroy removes.
     */
    fun onResolve() {
        swipeView!!.addItemRemoveListener(this)
        feedUser?.let { feedUser ->
            val activity = swipeView.context as FragmentActivity
            val fragmentManager = activity.supportFragmentManager
            // layoutContent is required here (!!) and must contain the cl_feed_profile view.
            feedProfileBinding = FragmentFeedProfileBinding.bind(layoutContent!!.findViewById(R.id.cl_feed_profile))
            feedProfileBinding?.let {
                // Created before bindProfile so that the same adapter is handed to it and is later
                // controlled by setCanPlayFeedProfileVideo and onDestroy.
                mediasPagerAdapter = FeedProfileMediasAdapter(fragmentManager, activity.lifecycle, feedUser.mediaList, false)
                setupRecyclerViews(activity, it)
                bindProfile(activity, (swipeView.context as FragmentActivity).supportFragmentManager, it, feedUser, mediasPagerAdapter, feedProfileClickListener, feedProfileScrollChangedListener)
                // Sizing the full card waits for a layout pass in which the root has real
                // dimensions; see globalLayoutListener.
                it.getRoot().getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener)
            }

            btnLike?.let {
                // The plain heart appears only when there is no match, no like and no hi yet; any
                // one of the three shows the liked heart. For example, a matched user who has not
                // been liked still gets tw_meet_heart_liked.
                if (!feedUser.isMatched && !feedUser.isLiked() && !feedUser.hasSaidHi()) {
                    it.setImageResource(R.drawable.tw_meet_heart)
                } else {
                    it.setImageResource(R.drawable.tw_meet_heart_liked)
                }
            }

            bindViewClicks()

            // The score row needs all three: the score TextView, its container and test-mode info
            // on the user. If any is missing, the container is hidden.
            if (tvMeetScore != null && feedUser.testModeInfo != null && layoutTestMode != null) {
                layoutTestMode?.visibility = View.VISIBLE
                with(tvMeetScore!!) {
                    tvMeetScore!!.visibility = android.view.View.VISIBLE
                    // Formats with Locale.US so the decimal separator is a dot, using five
                    // decimals and a minimum width of 2. A score of 0.5 prints as "Score :
                    // 0.50000".
                    text = java.lang.String.format(
                            Locale.US,
                            "Score : %2.5f",
                            feedUser.testModeInfo?.meetPageScore
                    )
                }
            } else {
                layoutTestMode?.visibility = View.GONE
            }
        }
    }

    /**
     * Called when this card becomes the top card. It marks the card as head before enabling video,
     * because setCanPlayFeedProfileVideo reads isSwipedOnHead, and then reports the card to the
     * callback.
     */
    fun onSwipeHead() {
        isSwipedOnHead = true
        if (feedUser != null) {
            if (swipeView != null && layoutRewindHint != null) {
                // The stack's shouldShowUndoLastSwipeHint acts as a three-state flag in this
                // class. It is null until a user swipe-out or skip sets it to true, and it is set
                // to false here once the pending hint is shown. As a result, the hint appears on
                // one head card and is then consumed.
                if (swipeView.shouldShowUndoLastSwipeHint == true) {
                    swipeView.shouldShowUndoLastSwipeHint = false
                    layoutRewindHint?.visibility = android.view.View.VISIBLE
                } else {
                    layoutRewindHint?.visibility = android.view.View.GONE
                }
            }
            // Still requires isMeetCardsFragmentVisible to be true. A card that reaches the head
            // while the fragment is hidden stays silent until setMeetCardsFragmentVisible(true) is
            // called.
            setCanPlayFeedProfileVideo(true)
            callback?.onCardAppeared(feedUser)
        }
    }

    /**
     * Final swipe-in. Video stops, an event is posted only when byUser is true, and the card then
     * releases its listeners.
     */
    fun onSwipeIn(byUser: Boolean) {
        setCanPlayFeedProfileVideo(false)

        if (byUser) {
            EventBus.getDefault().post(MeetCardInteractEvent(btnLike, feedUser, MeetCardInteractEvent.ACTION.SWIPED_IN))
        }
        onDestroy()
    }

    /**
     * Drag feedback: the state methods below show the overlay for the direction being dragged and
     * hide the other one, and cancel hides both.
     */
    fun onSwipeCancelState() {
        flAnimSwipeIn?.setVisibilityWithAnimation(android.view.View.GONE)
        flAnimSwipeOut?.setVisibilityWithAnimation(android.view.View.GONE)
    }

    fun onSwipeInState() {
        flAnimSwipeIn?.setVisibilityWithAnimation(android.view.View.VISIBLE)
        flAnimSwipeOut?.setVisibilityWithAnimation(android.view.View.GONE)
    }

    fun onSwipeOutState() {
        flAnimSwipeIn?.setVisibilityWithAnimation(android.view.View.GONE)
        flAnimSwipeOut?.setVisibilityWithAnimation(android.view.View.VISIBLE)
    }

    /**
     * Final swipe-out. When byUser is true, it posts SWIPED_OUT and arms the rewind hint if the
     * hint was never armed, so the next head card can show it. In every case video stops and the
     * listeners are released.
     */
    fun onSwipeOut(byUser: Boolean) {
        setCanPlayFeedProfileVideo(false)

        if (byUser) {
            EventBus.getDefault().post(MeetCardInteractEvent(btnLike, feedUser, MeetCardInteractEvent.ACTION.SWIPED_OUT))

            if (swipeView != null && swipeView.shouldShowUndoLastSwipeHint == null) {
                swipeView.shouldShowUndoLastSwipeHint = true
            }
        }
        onDestroy()
    }

    /**
     * All controls share this class as their listener, so onClick tells them apart by identity.
     */
    private fun bindViewClicks() {
        layoutRewindHint?.setOnClickListener(this)
        btnRewind?.setOnClickListener(this)
        btnSkip?.setOnClickListener(this)
        btnMessage?.setOnClickListener(this)
        btnLike?.setOnClickListener(this)
        btnHi?.setOnClickListener(this)
        testModeView?.setOnClickListener(this)
    }

    /**
     * Compares the clicked view with === against the stored fields, so a view not held in any
     * field is ignored. The rewind hint is handled inline by hiding it.
     */
    override fun onClick(v: android.view.View) {
        if (v === layoutRewindHint) {
            layoutRewindHint?.visibility = android.view.View.GONE
        } else if (v === btnRewind) {
            btnRewindClick()
        } else if (v === btnSkip) {
            btnSkipClick()
        } else if (v === btnMessage) {
            btnMessageClick()
        } else if (v === btnLike) {
            btnLikeClick()
        } else if (v === btnHi) {
            btnHiClick()
        } else if (v === testModeView) {
            openTestModeDialog()
        }
    }

    /**
     * Clears the head flag before stopping video, so a later setMeetCardsFragmentVisible(true)
     * cannot restart playback on this card until onSwipeHead runs again. The icon returns to plain
     * rewind only for a user whose power account has not expired. The REWIND event carries
     * btnRewind instead of btnLike.
     */
    private fun btnRewindClick() {
        if (swipeView != null && feedUser != null && btnRewind != null) {
            isSwipedOnHead = false
            setCanPlayFeedProfileVideo(false)

            UserDataManager.getCachedUser()?.let { user ->
                if (!user.isPowerAccountExpired) {
                    btnRewind!!.setImageResource(R.drawable.tw_meet_rewind)
                }
            }

            EventBus.getDefault().post(MeetCardInteractEvent(btnRewind, feedUser, MeetCardInteractEvent.ACTION.REWIND))
        }
    }

    /**
     * Posts SKIP and, like a user swipe-out, arms the rewind hint only while it is still null, so
     * a hint that was already shown (false) is not armed again.
     */
    private fun btnSkipClick() {
        if (swipeView != null && feedUser != null && btnLike != null) {
            EventBus.getDefault().post(MeetCardInteractEvent(btnLike, feedUser, MeetCardInteractEvent.ACTION.SKIP))

            if (swipeView.shouldShowUndoLastSwipeHint == null) {
                swipeView.shouldShowUndoLastSwipeHint = true
            }
        }
    }

    /**
     * Message and like only post events; the action itself is carried out by whoever subscribes to
     * MeetCardInteractEvent.
     */
    private fun btnMessageClick() {
        if (swipeView != null && btnLike != null && feedUser != null) {
            EventBus.getDefault().post(MeetCardInteractEvent(btnLike, feedUser, MeetCardInteractEvent.ACTION.MESSAGE))
        }
    }

    private fun btnLikeClick() {
        if (swipeView != null && btnLike != null && feedUser != null) {
            EventBus.getDefault().post(MeetCardInteractEvent(btnLike, feedUser, MeetCardInteractEvent.ACTION.LIKE))
        }
    }

    /**
     * Also requires ivSwipeIn, because HI is the one event that carries it alongside the heart
     * view.
     */
    private fun btnHiClick() {
        if (feedUser != null && btnLike != null && swipeView != null && ivSwipeIn != null) {
            val event = MeetCardInteractEvent(btnLike, feedUser, MeetCardInteractEvent.ACTION.HI)
            event.ivSwipeIn = ivSwipeIn
            EventBus.getDefault().post(event)
        }
    }

    /**
     * The profile's say-hi button is only usable while no hi was sent to this user.
     */
    override fun updateHiStatus(binding: FragmentFeedProfileBinding, isSaidHi: Boolean) {
        binding.btnSayHi.isEnabled = !isSaidHi
    }

    /**
     * Any removal from the stack can change whether undo is possible, so the rewind icon is
     * refreshed; the removed count does not affect the result.
     */
    override fun onItemRemoved(count: Int) {
        updateRewindStatus()
    }


    /**
     * Shows the enabled rewind icon exactly when the stack reports undo as enabled, and the plain
     * icon otherwise.
     */
    fun updateRewindStatus() {
        swipeView?.let { swipeView ->
            btnRewind?.setImageResource(if (swipeView.isUndoEnabled) R.drawable.tw_meet_rewind_enabled else R.drawable.tw_meet_rewind)
        }
    }

    /**
     * Video may play only if the fragment is visible, the card is at the head and the caller
     * allows it. For example, a visible fragment with the caller allowing it, but a card not yet
     * at the head, gives false.
     */
    private fun setCanPlayFeedProfileVideo(isCanPlayFeedProfileVideo: Boolean) {
        mediasPagerAdapter?.setCanPlayVideo(isMeetCardsFragmentVisible && isSwipedOnHead && isCanPlayFeedProfileVideo)
    }

    /**
     * Releases what onResolve attached: the media fragments, the item-remove listener and the
     * layout listener, which may already have removed itself. Any exception is printed and
     * swallowed, so teardown errors do not propagate into the swipe callback.
     */
    private fun onDestroy() {
        try {
            mediasPagerAdapter?.clearFragments()
            swipeView?.removeItemRemoveListener(this)

            feedProfileBinding?.also {
                it.getRoot()?.getViewTreeObserver()?.removeOnGlobalLayoutListener(globalLayoutListener)
            }
        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    /**
     * Stores the visibility and also passes it as the caller's permission. Hiding the fragment
     * therefore always stops video, and showing it resumes video only on the head card.
     */
    fun setMeetCardsFragmentVisible(meetCardsFragmentVisible: Boolean) {
        this.isMeetCardsFragmentVisible = meetCardsFragmentVisible
        setCanPlayFeedProfileVideo(meetCardsFragmentVisible)
    }

    /**
     * Only the profile's action button reacts; other views routed to this listener are ignored.
     */
    private val feedProfileClickListener = object : DebouncedOnClickListener(300) {
        override fun onDebouncedClick(view: android.view.View) {
            feedProfileBinding?.let {
                if (view === it.btnProfileAction) {
                    callback?.onProfileActionClick(feedUser)
                }
            }
        }
    }

    // Fades the top header out while scrolling; once it is hidden the profile is marked as viewed.
    private val feedProfileScrollChangedListener = OnScrollChangedListener { _, t, _, _ ->
        swipeView?.let {
            feedProfileBinding?.let { feedProfileBinding ->
                val activity = it.getContext() as FragmentActivity
                // Fade distance: 125 dp converted to pixels for this activity.
                val height = PixelUtil.dpToPx(activity, 125).toFloat()
                // Linear fade clamped at zero. If the distance is 250 px, a scroll of t = 100
                // gives 150/250 = 0.6, and any t of 250 or more gives 0.
                val alpha = max(0f, height - t) / height
                feedProfileBinding.layoutTopHeader.alpha = alpha
                // Reports only the first time the header is fully hidden; scrolling back up and
                // down again does not send a second report.
                if (alpha == 0f && !isAlreadyMarkProfileViewed) {
                    isAlreadyMarkProfileViewed = true
                    // The request is bound to the activity's ON_DESTROY through AutoDispose and
                    // subscribed without handlers. Tracking is recorded straight after, without
                    // waiting for the result.
                    AppRepository.getInstance().markProfileViewed(feedUser.id, "meet")
                            .`as`(AutoDispose.autoDisposable<Any>(AndroidLifecycleScopeProvider.from(activity, Lifecycle.Event.ON_DESTROY)))
                            .subscribe()
                    TrackingUtil.trackViewProfile("meet")
                }
            }
        }
    }

    /**
     * Waits for a layout pass in which the profile root has non-zero size, then gives
     * layoutFullCard exactly that size, reveals layoutProfileContent and unregisters itself. For a
     * root laid out at 1080 by 1920 px, the full card becomes 1080 by 1920. Passes with zero width
     * or height leave the listener in place for the next pass.
     */
    private val globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {

            try {
                feedProfileBinding?.let { binding ->
                    if (binding.getRoot().width > 0 && binding.getRoot().height > 0) {
                        val layoutParams = binding.layoutFullCard.layoutParams
                        layoutParams.width = binding.getRoot().width
                        layoutParams.height = binding.getRoot().height
                        binding.layoutFullCard.layoutParams = layoutParams

                        binding.layoutProfileContent.visibility = android.view.View.VISIBLE
                        // Removed only after the sizing succeeds, so the work happens once.
                        // onDestroy also removes it in case this point is never reached.
                        binding.getRoot().viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                }
            } catch (th: Throwable) {
                th.printStackTrace()
            }

        }
    }

    /**
     * Payload posted on the default EventBus for every card action. heartImageView holds btnLike
     * for every action except REWIND, which sends btnRewind.
     */
    class MeetCardInteractEvent(val heartImageView: ImageView?, val feedUser: FeedUser?, val action: ACTION) {
        @JvmField
        var ivSwipeIn: ImageView? = null

        enum class ACTION {
            REWIND, SKIP, MESSAGE, LIKE, HI, SWIPED_OUT, SWIPED_IN
        }
    }

    /**
     * Binder for the directional swipe stack. It copies the card's views into the resolver's
     * fields, runs onResolve, and forwards head, drag-state and final-swipe callbacks to the
     * resolver. Its direction, touch, click and position callbacks do nothing.
     */
    @Keep
    class DirectionalViewBinder(user: MeetCardFeedUser?) : SwipeDirectionalViewBinder<MeetCardFeedUser, com.mindorks.placeholderview.SwipePlaceHolderView.FrameView, com.mindorks.placeholderview.SwipeDirectionalView.SwipeDirectionalOption, com.mindorks.placeholderview.SwipeDecor>(user, R.layout.layout_meet_card_feed_user, true) {
        protected override fun bindClick(user: MeetCardFeedUser?, view: com.mindorks.placeholderview.SwipePlaceHolderView.FrameView) {
            
        }

        protected override fun bindLongClick(user: MeetCardFeedUser?, view: com.mindorks.placeholderview.SwipePlaceHolderView.FrameView) {
            
        }

        protected override fun bindSwipeCancelState() {
            
            resolver.onSwipeCancelState()
        }

        protected override fun bindSwipeInDirectional(direction: com.mindorks.placeholderview.SwipeDirection?) {
            
        }

        protected override fun bindSwipeInState() {
            
            resolver.onSwipeInState()
        }

        protected override fun bindSwipeOutDirectional(direction: com.mindorks.placeholderview.SwipeDirection?) {
            
        }

        protected override fun bindSwipeOutState() {
            
            resolver.onSwipeOutState()
        }

        protected override fun bindSwipeTouch(xStart: kotlin.Float, yStart: kotlin.Float, xCurrent: kotlin.Float, yCurrent: kotlin.Float) {
            
        }

        protected override fun bindSwipeView(view: com.mindorks.placeholderview.SwipePlaceHolderView.FrameView) {
            
            resolver.view = view
        }

        protected override fun bindSwipingDirection(direction: com.mindorks.placeholderview.SwipeDirection?) {
            
        }

        protected override fun bindViewPosition(user: MeetCardFeedUser?, position: kotlin.Int) {
            
        }

        /**
         * Looks up each view by id in the inflated card and writes it into the resolver's public
         * field. A missing id leaves that field null; the null-checked code tolerates this
         * everywhere except for layoutContent in onResolve.
         */
        protected override fun bindViews(user: MeetCardFeedUser, view: com.mindorks.placeholderview.SwipePlaceHolderView.FrameView) {
            
            user.layoutContent = view.findViewById<ViewGroup?>(R.id.meet_card_content);
            user.layoutRewindHint = view.findViewById<android.view.View?>(R.id.layoutRewindHint);
            user.layoutControls = view.findViewById<android.view.View?>(R.id.layout_controls);
            user.btnRewind = view.findViewById<ImageView?>(R.id.btnRewind);
            user.btnSkip = view.findViewById<ImageView?>(R.id.btnSkip);
            user.btnMessage = view.findViewById<ImageView?>(R.id.btnMessage);
            user.btnLike = view.findViewById<ImageView?>(R.id.btnLike);
            user.btnHi = view.findViewById<ImageView?>(R.id.btnHi);
            user.viewHoverBottom = view.findViewById<android.view.View?>(R.id.viewHoverBottom);
            user.ivSwipeIn = view.findViewById<ImageView?>(R.id.ivSwipeIn);
            user.flAnimSwipeIn = view.findViewById<FrameLayoutWithAnimation?>(R.id.swipeInView);
            user.flAnimSwipeOut = view.findViewById<FrameLayoutWithAnimation?>(R.id.swipeOutView);
            user.testModeView = view.findViewById<android.view.View?>(R.id.view_test_mode);
            user.tvMeetScore = view.findViewById<android.widget.TextView?>(R.id.tvMeetScore);
            user.layoutTestMode = view.findViewById<android.view.View?>(R.id.layoutTestMode);
        }

        protected override fun recycleView() {
            
        }

        /**
         * Assumes a non-null user. This call triggers onResolve and, with it, all profile binding.
         */
        protected override fun resolveView(user: MeetCardFeedUser?) {
            
            user!!.onResolve()
        }

        @java.lang.Override
        protected override fun unbind() {
            
            // Runs only when the binder is nullable. It clears every view field on the resolver,
            // then detaches the resolver and the animation resolver, so the resolver no longer
            // holds the card's views.
            if(resolver != null && isNullable()) {
                resolver.layoutContent = (null);
                resolver.layoutRewindHint = (null);
                resolver.layoutControls = (null);
                resolver.btnRewind = (null);
                resolver.btnSkip = (null);
                resolver.btnMessage = (null);
                resolver.btnLike = (null);
                resolver.btnHi = (null);
                resolver.viewHoverBottom = (null);
                resolver.view = (null);
                resolver.ivSwipeIn = (null);
                resolver.flAnimSwipeIn = (null);
                resolver.flAnimSwipeOut = (null);
                resolver.testModeView = (null);
                resolver.tvMeetScore = (null);
                resolver.layoutTestMode = (null);
                setResolver(null);
                setAnimationResolver(null);
            }
        }

        /**
         * Forwards to onSwipeHead, the only place where isSwipedOnHead becomes true.
         */
        protected override fun bindSwipeHead(user: MeetCardFeedUser?) {
            
            user!!.onSwipeHead()
        }

        protected override fun bindSwipeIn(user: MeetCardFeedUser?, byUser: kotlin.Boolean) {
            
            user!!.onSwipeIn(byUser)
        }

        protected override fun bindSwipeOut(user: MeetCardFeedUser?, byUser: kotlin.Boolean) {
            
            user!!.onSwipeOut(byUser)
        }
    }

    /**
     * Binder for expandable lists. It binds views and runs onResolve like the others, but forwards
     * no swipe callbacks, and its unbind leaves the resolver's fields in place.
     */
    @Keep
    class ExpandableViewBinder(user: MeetCardFeedUser?) : com.mindorks.placeholderview.ExpandableViewBinder<MeetCardFeedUser, android.view.View>(user, R.layout.layout_meet_card_feed_user, true, false, false) {
        @java.lang.Deprecated
        protected override fun bindAnimation(startValue: kotlin.Int, endValue: kotlin.Int, view: android.view.View?) {
            
        }

        protected override fun bindChildPosition(childPosition: kotlin.Int) {
            
        }

        protected override fun bindClick(user: MeetCardFeedUser?, view: android.view.View) {
            
        }

        protected override fun bindCollapse(user: MeetCardFeedUser?) {
            
        }

        protected override fun bindExpand(user: MeetCardFeedUser?) {
            
        }

        protected override fun bindLongClick(user: MeetCardFeedUser?, view: android.view.View) {
            
        }

        protected override fun bindParentPosition(parentPosition: kotlin.Int) {
            
        }

        /**
         * Makes the card view switch between expanded and collapsed on each click.
         */
        protected override fun bindToggle(user: MeetCardFeedUser?, view: android.view.View) {
            
            view.setOnClickListener(object: android.view.View.OnClickListener {
                override fun onClick(view: android.view.View) {
                    if(isExpanded()) {
                        collapse()
                    } else {
                        expand()
                    }
                }
            })
        }

        protected override fun bindViewPosition(user: MeetCardFeedUser?, position: kotlin.Int) {
            
        }

        protected override fun bindViews(user: MeetCardFeedUser, view: android.view.View) {
            
            user.layoutContent = view.findViewById<ViewGroup?>(R.id.meet_card_content);
            user.layoutRewindHint = view.findViewById<android.view.View?>(R.id.layoutRewindHint);
            user.layoutControls = view.findViewById<android.view.View?>(R.id.layout_controls);
            user.btnRewind = view.findViewById<ImageView?>(R.id.btnRewind);
            user.btnSkip = view.findViewById<ImageView?>(R.id.btnSkip);
            user.btnMessage = view.findViewById<ImageView?>(R.id.btnMessage);
            user.btnLike = view.findViewById<ImageView?>(R.id.btnLike);
            user.btnHi = view.findViewById<ImageView?>(R.id.btnHi);
            user.viewHoverBottom = view.findViewById<android.view.View?>(R.id.viewHoverBottom);
            user.ivSwipeIn = view.findViewById<ImageView?>(R.id.ivSwipeIn);
            user.flAnimSwipeIn = view.findViewById<FrameLayoutWithAnimation?>(R.id.swipeInView);
            user.flAnimSwipeOut = view.findViewById<FrameLayoutWithAnimation?>(R.id.swipeOutView);
            user.testModeView = view.findViewById<android.view.View?>(R.id.view_test_mode);
            user.tvMeetScore = view.findViewById<android.widget.TextView?>(R.id.tvMeetScore);
            user.layoutTestMode = view.findViewById<android.view.View?>(R.id.layoutTestMode);
        }

        protected override fun recycleView() {
            
        }

        protected override fun resolveView(user: MeetCardFeedUser?) {
            
            user!!.onResolve()
        }

        @java.lang.Override
        @java.lang.Deprecated
        protected override fun unbind() {
            
        }
    }

    /**
     * Binder for the non-directional swipe stack. It handles views, resolve, unbind and swipe
     * callbacks the same way as DirectionalViewBinder.
     */
    @Keep
    class SwipeViewBinder(user: MeetCardFeedUser?) : com.mindorks.placeholderview.SwipeViewBinder<MeetCardFeedUser, com.mindorks.placeholderview.SwipePlaceHolderView.FrameView, com.mindorks.placeholderview.SwipePlaceHolderView.SwipeOption, com.mindorks.placeholderview.SwipeDecor>(user, R.layout.layout_meet_card_feed_user, true) {
        protected override fun bindClick(user: MeetCardFeedUser?, view: com.mindorks.placeholderview.SwipePlaceHolderView.FrameView) {
            
        }

        protected override fun bindLongClick(user: MeetCardFeedUser?, view: com.mindorks.placeholderview.SwipePlaceHolderView.FrameView) {
            
        }

        protected override fun bindSwipeCancelState() {
            
            resolver.onSwipeCancelState()
        }

        protected override fun bindSwipeInState() {
            
            resolver.onSwipeInState()
        }

        protected override fun bindSwipeOutState() {
            
            resolver.onSwipeOutState()
        }

        protected override fun bindSwipeView(view: com.mindorks.placeholderview.SwipePlaceHolderView.FrameView) {
            
            resolver.view = view
        }

        protected override fun bindViewPosition(user: MeetCardFeedUser?, position: kotlin.Int) {
            
        }

        protected override fun bindViews(user: MeetCardFeedUser, view: com.mindorks.placeholderview.SwipePlaceHolderView.FrameView) {
            
            user.layoutContent = view.findViewById<ViewGroup?>(R.id.meet_card_content);
            user.layoutRewindHint = view.findViewById<android.view.View?>(R.id.layoutRewindHint);
            user.layoutControls = view.findViewById<android.view.View?>(R.id.layout_controls);
            user.btnRewind = view.findViewById<ImageView?>(R.id.btnRewind);
            user.btnSkip = view.findViewById<ImageView?>(R.id.btnSkip);
            user.btnMessage = view.findViewById<ImageView?>(R.id.btnMessage);
            user.btnLike = view.findViewById<ImageView?>(R.id.btnLike);
            user.btnHi = view.findViewById<ImageView?>(R.id.btnHi);
            user.viewHoverBottom = view.findViewById<android.view.View?>(R.id.viewHoverBottom);
            user.ivSwipeIn = view.findViewById<ImageView?>(R.id.ivSwipeIn);
            user.flAnimSwipeIn = view.findViewById<FrameLayoutWithAnimation?>(R.id.swipeInView);
            user.flAnimSwipeOut = view.findViewById<FrameLayoutWithAnimation?>(R.id.swipeOutView);
            user.testModeView = view.findViewById<android.view.View?>(R.id.view_test_mode);
            user.tvMeetScore = view.findViewById<android.widget.TextView?>(R.id.tvMeetScore);
            user.layoutTestMode = view.findViewById<android.view.View?>(R.id.layoutTestMode);
        }

        protected override fun recycleView() {
            
        }

        protected override fun resolveView(user: MeetCardFeedUser?) {
            
            user!!.onResolve()
        }

        @java.lang.Override
        protected override fun unbind() {
            
            if(resolver != null && isNullable()) {
                resolver.layoutContent = (null);
                resolver.layoutRewindHint = (null);
                resolver.layoutControls = (null);
                resolver.btnRewind = (null);
                resolver.btnSkip = (null);
                resolver.btnMessage = (null);
                resolver.btnLike = (null);
                resolver.btnHi = (null);
                resolver.viewHoverBottom = (null);
                resolver.view = (null);
                resolver.ivSwipeIn = (null);
                resolver.flAnimSwipeIn = (null);
                resolver.flAnimSwipeOut = (null);
                resolver.testModeView = (null);
                resolver.tvMeetScore = (null);
                resolver.layoutTestMode = (null);
                setResolver(null);
                setAnimationResolver(null);
            }
        }

        protected override fun bindSwipeHead(user: MeetCardFeedUser?) {
            
            user!!.onSwipeHead()
        }

        protected override fun bindSwipeIn(user: MeetCardFeedUser?, byUser: kotlin.Boolean) {
            
            user!!.onSwipeIn(byUser)
        }

        protected override fun bindSwipeOut(user: MeetCardFeedUser?, byUser: kotlin.Boolean) {
            
            user!!.onSwipeOut(byUser)
        }
    }

    /**
     * Plain list binder: it binds views, runs onResolve and clears fields on unbind. It has no
     * swipe callbacks, so onSwipeHead is never called in this mode.
     */
    @Keep
    class ViewBinder(user: MeetCardFeedUser?) : com.mindorks.placeholderview.ViewBinder<MeetCardFeedUser, android.view.View>(user, R.layout.layout_meet_card_feed_user, true) {
        protected override fun bindClick(user: MeetCardFeedUser?, view: android.view.View) {
            
        }

        protected override fun bindLongClick(user: MeetCardFeedUser?, view: android.view.View) {
            
        }

        protected override fun bindViewPosition(user: MeetCardFeedUser?, position: kotlin.Int) {
            
        }

        protected override fun bindViews(user: MeetCardFeedUser, view: android.view.View) {
            
            user.layoutContent = view.findViewById<ViewGroup?>(R.id.meet_card_content);
            user.layoutRewindHint = view.findViewById<android.view.View?>(R.id.layoutRewindHint);
            user.layoutControls = view.findViewById<android.view.View?>(R.id.layout_controls);
            user.btnRewind = view.findViewById<ImageView?>(R.id.btnRewind);
            user.btnSkip = view.findViewById<ImageView?>(R.id.btnSkip);
            user.btnMessage = view.findViewById<ImageView?>(R.id.btnMessage);
            user.btnLike = view.findViewById<ImageView?>(R.id.btnLike);
            user.btnHi = view.findViewById<ImageView?>(R.id.btnHi);
            user.viewHoverBottom = view.findViewById<android.view.View?>(R.id.viewHoverBottom);
            user.ivSwipeIn = view.findViewById<ImageView?>(R.id.ivSwipeIn);
            user.flAnimSwipeIn = view.findViewById<FrameLayoutWithAnimation?>(R.id.swipeInView);
            user.flAnimSwipeOut = view.findViewById<FrameLayoutWithAnimation?>(R.id.swipeOutView);
            user.testModeView = view.findViewById<android.view.View?>(R.id.view_test_mode);
            user.tvMeetScore = view.findViewById<android.widget.TextView?>(R.id.tvMeetScore);
            user.layoutTestMode = view.findViewById<android.view.View?>(R.id.layoutTestMode);
        }

        protected override fun recycleView() {
            
        }

        protected override fun resolveView(user: MeetCardFeedUser?) {
            
            user!!.onResolve()
        }

        @java.lang.Override
        protected override fun unbind() {
            
            if(resolver != null && isNullable()) {
                resolver.layoutContent = (null);
                resolver.layoutRewindHint = (null);
                resolver.layoutControls = (null);
                resolver.btnRewind = (null);
                resolver.btnSkip = (null);
                resolver.btnMessage = (null);
                resolver.btnLike = (null);
                resolver.btnHi = (null);
                resolver.viewHoverBottom = (null);
                resolver.view = (null);
                resolver.ivSwipeIn = (null);
                resolver.flAnimSwipeIn = (null);
                resolver.flAnimSwipeOut = (null);
                resolver.testModeView = (null);
                resolver.tvMeetScore = (null);
                resolver.layoutTestMode = (null);
                setResolver(null);
                setAnimationResolver(null);
            }
        }
    }

    /**
     * Marks the card as undoable for the swipe stack, which the rewind button relies on.
     */
    init {
        this.isEnableForUndo = true
    }
}
