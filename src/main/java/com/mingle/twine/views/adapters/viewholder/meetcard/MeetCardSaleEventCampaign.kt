/*
 * Shows a sale campaign as one card in a swipe deck driven by the PlaceHolderView library. Each of
 * the four binder classes finds the card's views by id and stores them in the resolver's public
 * fields. It then calls onResolve, which colors the views with the campaign color, loads the
 * banner, starts the countdown, fills the feature list and wires the two buttons. onResolve relies
 * on bindViews having filled those fields first, and a field still null is simply skipped. The
 * swipe binders send head, in and out events back to the resolver, which marks a session flag,
 * notifies the callback and cancels the countdown created during onResolve.
 */
package com.mingle.twine.views.adapters.viewholder.meetcard

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.makeramen.roundedimageview.RoundedImageView
import com.mindorks.placeholderview.BaseResolver
import com.mindorks.placeholderview.SwipeDecor
import com.mindorks.placeholderview.SwipeDirection
import com.mindorks.placeholderview.SwipeDirectionalView
import com.mindorks.placeholderview.SwipeDirectionalViewBinder
import com.mindorks.placeholderview.SwipePlaceHolderView
import com.mindorks.placeholderview.SwipePlaceHolderView.FrameView
import com.mindorks.placeholderview.annotations.Keep
import com.mindorks.placeholderview.annotations.Layout
import com.mingle.DutchCupid.R
import com.mingle.global.utils.GlideUtil
import com.mingle.twine.activities.poweraccount.PowerAccountActivity
import com.mingle.twine.models.SaleEventCampaign
import com.mingle.twine.utils.PowerAccountUtil
import com.mingle.twine.utils.TextCountDownHelper
import com.mingle.twine.utils.TwineSessionManager
import com.mingle.twine.utils.TwineUtils
import com.mingle.twine.views.adapters.SaleEventCampaignFeaturesAdapter
import java.lang.ref.WeakReference
import kotlin.jvm.JvmField

/**
 * The resolver holds the campaign, the deck it sits in and an optional callback. Every context
 * used below comes from swipePlaceHolderView, so most steps are skipped when the deck is null.
 * onResolve is the exception: it forces the context and throws.
 */
@SuppressLint("NonConstantResourceId")
@Layout(R.layout.layout_sale_event_campaign_card)
class MeetCardSaleEventCampaign(
    var swipePlaceHolderView: SwipePlaceHolderView?,
    var saleEventCampaign: SaleEventCampaign,
    var callback: MeetCardCallback?
): BaseResolver(), View.OnClickListener {
    @JvmField
    var tvAllAwesomeFeatures: TextView? = null

    @JvmField
    var rivSaleEvent: RoundedImageView? = null

    @JvmField
    var tvCountDown: TextView? = null

    @JvmField
    var rvFeatures: RecyclerView? = null

    @JvmField
    var btnGetNow: Button? = null

    @JvmField
    var tvLater: TextView? = null

    /**
     * Found under the ids btnLike and btnClose; onResolve hides both every time the card resolves.
     */
    @JvmField
    var swipeLikeImage: ImageView? = null

    @JvmField
    var swipeCloseImage: ImageView? = null

    /**
     * Assigned only in checkToDisplayCountDown, and read by onSwipeIn and onSwipeOut.
     */
    private lateinit var saleEventCountDownHelper: TextCountDownHelper

    /**
     * A new adapter replaces this one on every call to displaySaleEventCampaignFeatures.
     */
    private var mAdapter: SaleEventCampaignFeaturesAdapter? = null


    /**
     * Called from resolveView of every binder, after bindViews has stored the views. It styles and
     * fills them, and only then attaches the click listeners.
     */
    fun onResolve() {
        swipeLikeImage?.visibility = View.GONE
        swipeCloseImage?.visibility = View.GONE

        // The !! throws a NullPointerException before any view is touched if the deck or its
        // context is null. The helpers called later use safe calls instead.
        val context = swipePlaceHolderView?.context!!

        // This fallback is kept whenever the campaign color cannot be parsed.
        val defaultColor = ContextCompat.getColor(context, R.color.tw_primaryColor)
        var color = defaultColor
        // color is parsed with Color.parseColor. A null or unparsable value throws, and the
        // catch keeps the primary theme color. For example, "#FF5722" parses, but "orange!" falls
        // back to tw_primaryColor.
        try {
            color = Color.parseColor(saleEventCampaign.color)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The one resolved color drives the two text colors, the button background and the
        // banner's placeholder and error drawables. This keeps the whole card in one color even
        // when the banner fails.
        tvAllAwesomeFeatures?.setTextColor(color)
        tvLater?.setTextColor(color)

        btnGetNow?.let {
            // The background drawable is fetched from resources on each resolve.
            // TwineUtils.applyBackgroundColor then colors it before it becomes the button
            // background.
            val drawable =
                ContextCompat.getDrawable(it.context, R.drawable.tw_dialog_primary_button_background)
            TwineUtils.applyBackgroundColor(color, drawable)
            it.background = drawable
        }

        rivSaleEvent?.let {
            // While the banner loads, and if it fails, the image shows a flat ColorDrawable in the
            // campaign color. A null bannerUrl is treated by Glide as a failed load and also ends
            // on that color. A finished image fades in over 150 ms.
            GlideUtil.withRequestManager(it.context) { requestManager ->
                requestManager.load(saleEventCampaign.bannerUrl)
                    .placeholder(ColorDrawable(color))
                    .error(ColorDrawable(color))
                    .transition(DrawableTransitionOptions.withCrossFade(150))
                    .into(it)
            }
        }

        // The countdown starts before the feature list is filled and before the buttons react to
        // taps. A countdown that has already run out can therefore skip the card during resolve.
        checkToDisplayCountDown()

        displaySaleEventCampaignFeatures()

        // One listener, this resolver, serves both buttons; onClick tells them apart by comparing
        // the view reference.
        btnGetNow?.setOnClickListener(this)
        tvLater?.setOnClickListener(this)
    }

    /**
     * The helper gets the context through a WeakReference, so it does not keep the context alive.
     * When the countdown reaches endDate the card is skipped, the same way as tapping "later". If
     * swipePlaceHolderView is null, no helper is created, and the later swipe callbacks will fail
     * on the lateinit field.
     */
    private fun checkToDisplayCountDown() {
        // The helper writes into tvCountDown with the tw_sale_event_sale_ends_in text as its
        // prefix. tvCountDown is passed as it is, even when null.
        swipePlaceHolderView?.context?.let { context ->
            saleEventCountDownHelper = TextCountDownHelper(
                WeakReference(context),
                saleEventCampaign.endDate,
                object : TextCountDownHelper.CallBack {
                    override fun onCountDownFinished() {
                        skip()
                    }
                },
                tvCountDown,
                context.getString(R.string.tw_sale_event_sale_ends_in)
            )
            // Each resolve replaces the field with a new helper and starts its timer right away.
            saleEventCountDownHelper.startCountDown()
        }
    }

    /**
     * Fills the feature list from PowerAccountUtil.getPlusSaleDescriptions, using the deck's
     * context. If the deck is null, the list stays empty and mAdapter keeps its previous value.
     */
    private fun displaySaleEventCampaignFeatures() {
        swipePlaceHolderView?.context?.let { context ->
            mAdapter = SaleEventCampaignFeaturesAdapter()
            rvFeatures?.adapter = mAdapter
            mAdapter?.submitList(PowerAccountUtil.getPlusSaleDescriptions(context))
        }
    }

    /**
     * Opens PowerAccountActivity with the source tag "meet_ad_card". The deck is still swiped even
     * when there is no context to start the activity.
     */
    private fun openSaleEventCampaignScreen() {
        swipePlaceHolderView?.context?.let { context ->
            context.startActivity(
                PowerAccountActivity.createIntent(context, "meet_ad_card")
            )
        }
        // The purchase screen opens first. About half a second later this card is removed from the
        // stack with doSwipe(false), the same call skip() makes.
        swipePlaceHolderView?.postDelayed(
            {
                swipePlaceHolderView?.doSwipe(false)
            },
            500
        )
    }

    /**
     * doSwipe(false) swipes the deck's top card out. It is used by the Later button, by the
     * countdown ending and by the delayed step after opening the purchase screen.
     */
    private fun skip() {
        swipePlaceHolderView?.doSwipe(false)
    }

    /**
     * Runs when this card reaches the head of the deck. It sets session flag three and notifies
     * the callback with null rather than a profile, since the card carries no user.
     */
    fun onSwipeHead() {
        TwineSessionManager.getInstance().markSessionFlagThree()
        callback?.onCardAppeared(null)
    }

    /**
     *Triggered when view is swiped in
     */
    fun onSwipeIn(isManual: Boolean) {
        // Whichever way the card leaves, the countdown is cancelled, so onCountDownFinished cannot
        // call skip() later for a card that is already gone. isManual is not used.
        saleEventCountDownHelper.cancelTimer()
    }

    /**
     * Same cancel as onSwipeIn, for a card swiped out.
     */
    fun onSwipeOut(isManual: Boolean) {
        saleEventCountDownHelper.cancelTimer()
    }

    /**
     * The when branches compare the clicked view with the stored fields using equality. A tap on
     * any other view does nothing.
     */
    override fun onClick(v: android.view.View?) {
        when (v) {
            btnGetNow -> openSaleEventCampaignScreen()
            tvLater -> skip()
        }
    }

    /**
     * Binds the card for an expandable list. It uses the same ids as the other binders and calls
     * onResolve, but sends no swipe events, so the countdown here is never cancelled by a swipe.
     */
    @Keep
    class ExpandableViewBinder constructor(resolver: MeetCardSaleEventCampaign) :
        com.mindorks.placeholderview.ExpandableViewBinder<MeetCardSaleEventCampaign, View>(
            resolver,
            R.layout.layout_sale_event_campaign_card,
            true,
            false,
            false
        ) {

        override fun bindViewPosition(resolver: MeetCardSaleEventCampaign?, position: Int) {}

        override fun bindViews(
            resolver: MeetCardSaleEventCampaign,
            expandView: View
        ) {
            resolver.apply {
                tvAllAwesomeFeatures = expandView.findViewById(R.id.tv_all_awesome_features)
                rivSaleEvent = expandView.findViewById(R.id.riv_sale_event)
                tvCountDown = expandView.findViewById(R.id.tv_count_down)
                rvFeatures = expandView.findViewById(R.id.rv_features)
                btnGetNow = expandView.findViewById(R.id.btn_get_now)
                tvLater = expandView.findViewById(R.id.tv_later)
                swipeLikeImage = expandView.findViewById(R.id.btnLike)
                swipeCloseImage = expandView.findViewById(R.id.btnClose)
            }
        }

        /**
         * Tapping the toggle view flips the binder's own state: it collapses when isExpanded is
         * true and expands otherwise. Nothing is forwarded to the resolver.
         */
        override fun bindToggle(resolver: MeetCardSaleEventCampaign?, toggleView: View) {
            toggleView.setOnClickListener(object : android.view.View.OnClickListener {
                override fun onClick(view: android.view.View) {
                    if (isExpanded) {
                        collapse()
                    } else {
                        expand()
                    }
                }
            })
        }

        override fun bindExpand(resolver: MeetCardSaleEventCampaign?) {}

        override fun bindCollapse(resolver: MeetCardSaleEventCampaign?) {}

        /**
         * onResolve needs the fields that bindViews set just above.
         */
        override fun resolveView(resolver: MeetCardSaleEventCampaign) {
            resolver.onResolve()
        }

        @Deprecated("Deprecated in Java")
        override fun bindAnimation(startIndex: Int, endIndex: Int, animationView: View?) {}

        override fun recycleView() {
            val resolver = resolver
        }

        override fun bindClick(resolver: MeetCardSaleEventCampaign?, view: View?) {}

        override fun bindParentPosition(parentPosition: Int) {}

        override fun bindChildPosition(childPosition: Int) {}

        override fun bindLongClick(resolver: MeetCardSaleEventCampaign?, view: View?) {}

        @Deprecated("Deprecated in Java")
        override fun unbind() {
        }
    }

    /**
     * Binds the card in a plain, non-swipe list. Only resolveView does real work, and it leaves
     * the countdown running with no swipe event to stop it.
     */
    @Keep
    class ViewBinder constructor(resolver: MeetCardSaleEventCampaign) :
        com.mindorks.placeholderview.ViewBinder<MeetCardSaleEventCampaign, View>(
            resolver,
            R.layout.layout_sale_event_campaign_card,
            true
        ) {

        override fun bindViewPosition(resolver: MeetCardSaleEventCampaign?, position: Int) {}

        override fun bindViews(resolver: MeetCardSaleEventCampaign, view: View) {
            resolver.apply {
                tvAllAwesomeFeatures = view.findViewById(R.id.tv_all_awesome_features)
                rivSaleEvent = view.findViewById(R.id.riv_sale_event)
                tvCountDown = view.findViewById(R.id.tv_count_down)
                rvFeatures = view.findViewById(R.id.rv_features)
                btnGetNow = view.findViewById(R.id.btn_get_now)
                tvLater = view.findViewById(R.id.tv_later)
                swipeLikeImage = view.findViewById(R.id.btnLike)
                swipeCloseImage = view.findViewById(R.id.btnClose)
            }
        }

        override fun resolveView(resolver: MeetCardSaleEventCampaign) {
            resolver.onResolve()
        }

        override fun recycleView() {
            val resolver = resolver
        }

        override fun bindClick(resolver: MeetCardSaleEventCampaign?, view: View?) {}

        override fun bindLongClick(resolver: MeetCardSaleEventCampaign?, view: View?) {}

        /**
         * Clears the view fields only when a resolver is still attached and the binder was created
         * as nullable. It then detaches the resolver and its animation resolver, so the card keeps
         * no views after unbind.
         */
        override fun unbind() {
            val resolver = resolver
            val nullable = isNullable
            if (resolver != null && nullable) {
                resolver.tvAllAwesomeFeatures = null
                resolver.rivSaleEvent = null
                resolver.tvCountDown = null
                resolver.rvFeatures = null
                resolver.btnGetNow = null
                resolver.tvLater = null
                resolver.swipeLikeImage = null
                resolver.swipeCloseImage = null
                setResolver(null)
                setAnimationResolver(null)
            }
        }
    }


    /**
     * Binder for the standard swipe deck. It stores the same views and resolves them like the
     * others, and is the first of two binders that forward head, in and out events to the
     * resolver.
     */
    @Keep
    class SwipeViewBinder constructor(resolver: MeetCardSaleEventCampaign) :
        com.mindorks.placeholderview.SwipeViewBinder<MeetCardSaleEventCampaign, FrameView,
                SwipePlaceHolderView.SwipeOption, SwipeDecor>(
            resolver,
            R.layout.layout_sale_event_campaign_card,
            true
        ) {

        override fun bindViewPosition(resolver: MeetCardSaleEventCampaign?, position: Int) {}

        override fun bindViews(
            resolver: MeetCardSaleEventCampaign,
            swipeView: FrameView
        ) {
            resolver.apply {
                tvAllAwesomeFeatures = swipeView.findViewById(R.id.tv_all_awesome_features)
                rivSaleEvent = swipeView.findViewById(R.id.riv_sale_event)
                tvCountDown = swipeView.findViewById(R.id.tv_count_down)
                rvFeatures = swipeView.findViewById(R.id.rv_features)
                btnGetNow = swipeView.findViewById(R.id.btn_get_now)
                tvLater = swipeView.findViewById(R.id.tv_later)
                swipeLikeImage = swipeView.findViewById(R.id.btnLike)
                swipeCloseImage = swipeView.findViewById(R.id.btnClose)
            }
        }

        override fun resolveView(resolver: MeetCardSaleEventCampaign) {
            resolver.onResolve()
        }

        override fun recycleView() {
            val resolver = resolver

        }
        override fun bindSwipeCancelState() {}

        override fun bindSwipeInState() {}

        override fun bindSwipeView(swipeView: FrameView?) {}

        override fun bindClick(resolver: MeetCardSaleEventCampaign?, view: FrameView?) {}

        /**
         * Fires once the card becomes the top of the deck; see onSwipeHead.
         */
        override fun bindSwipeHead(resolver: MeetCardSaleEventCampaign) { resolver.onSwipeHead() }

        override fun bindSwipeOutState() {}

        override fun bindLongClick(resolver: MeetCardSaleEventCampaign?, view: FrameView?) {}

        /**
         * The Boolean the library passes here arrives in onSwipeIn as isManual. Both swipe-in and
         * swipe-out cancel the countdown.
         */
        override fun bindSwipeIn(resolver: MeetCardSaleEventCampaign, swipePx: Boolean) { resolver.onSwipeIn(swipePx) }

        override fun bindSwipeOut(resolver: MeetCardSaleEventCampaign, swipePx: Boolean) { resolver.onSwipeOut(swipePx) }

        /**
         * Same clearing rule as ViewBinder.unbind: fields are reset only for a nullable binder
         * with a resolver still attached.
         */
        override fun unbind() {
            val resolver = resolver
            val nullable = isNullable
            if (resolver != null && nullable) {
                resolver.tvAllAwesomeFeatures = null
                resolver.rivSaleEvent = null
                resolver.tvCountDown = null
                resolver.rvFeatures = null
                resolver.btnGetNow = null
                resolver.tvLater = null
                resolver.swipeLikeImage = null
                resolver.swipeCloseImage = null
                setResolver(null)
                setAnimationResolver(null)
            }
        }
    }

    /**
     * Binder for the directional swipe deck. Every direction and touch callback is empty, so the
     * card behaves the same whichever way it is swiped. Only head, in and out reach the resolver,
     * as in SwipeViewBinder.
     */
    @Keep
    class DirectionalViewBinder constructor(resolver: MeetCardSaleEventCampaign) :
        SwipeDirectionalViewBinder<MeetCardSaleEventCampaign, FrameView,
                SwipeDirectionalView.SwipeDirectionalOption, SwipeDecor>(
            resolver,
            R.layout.layout_sale_event_campaign_card,
            true
        ) {

        override fun bindSwipeCancelState() {}

        override fun bindSwipeTouch(x: Float, y: Float, cx: Float, cy: Float) {}

        override fun bindSwipeView(swipeView: FrameView?) {}

        override fun bindViewPosition(resolver: MeetCardSaleEventCampaign?, position: Int) {}

        override fun bindViews(
            resolver: MeetCardSaleEventCampaign,
            swipeView: FrameView
        ) {
            resolver.apply {
                tvAllAwesomeFeatures = swipeView.findViewById(R.id.tv_all_awesome_features)
                rivSaleEvent = swipeView.findViewById(R.id.riv_sale_event)
                tvCountDown = swipeView.findViewById(R.id.tv_count_down)
                rvFeatures = swipeView.findViewById(R.id.rv_features)
                btnGetNow = swipeView.findViewById(R.id.btn_get_now)
                tvLater = swipeView.findViewById(R.id.tv_later)
                swipeLikeImage = swipeView.findViewById(R.id.btnLike)
                swipeCloseImage = swipeView.findViewById(R.id.btnClose)
            }
        }

        override fun bindSwipingDirection(swipeDirection: SwipeDirection?) {}

        override fun bindSwipeInDirectional(swipeDirection: SwipeDirection?) {}

        override fun bindSwipeInState() {}

        override fun resolveView(resolver: MeetCardSaleEventCampaign) {
            resolver.onResolve()
        }

        override fun recycleView() {
            val resolver = resolver

        }

        override fun bindClick(resolver: MeetCardSaleEventCampaign?, view: FrameView?) {}

        override fun bindLongClick(resolver: MeetCardSaleEventCampaign?, view: FrameView?) {}

        /**
         * Marks the session flag and notifies the callback when this card heads the directional
         * deck.
         */
        override fun bindSwipeHead(resolver: MeetCardSaleEventCampaign) { resolver.onSwipeHead() }

        override fun bindSwipeOutDirectional(swipeDirection: SwipeDirection?) {}

        override fun bindSwipeOutState() {}

        /**
         * swipePxRemaining is passed on as isManual. The resolver ignores it and just cancels the
         * countdown.
         */
        override fun bindSwipeIn(
            resolver: MeetCardSaleEventCampaign,
            swipePxRemaining: Boolean
        ) { resolver.onSwipeIn(swipePxRemaining) }

        override fun bindSwipeOut(resolver: MeetCardSaleEventCampaign, swipePx: Boolean) {resolver.onSwipeOut(swipePx) }

        /**
         * Clears the resolver's views under the same nullable and attached-resolver condition as
         * the other swipe binder.
         */
        override fun unbind() {
            val resolver = resolver
            val nullable = isNullable
            if (resolver != null && nullable) {
                resolver.tvAllAwesomeFeatures = null
                resolver.rivSaleEvent = null
                resolver.tvCountDown = null
                resolver.rvFeatures = null
                resolver.btnGetNow = null
                resolver.tvLater = null
                resolver.swipeLikeImage = null
                resolver.swipeCloseImage = null
                setResolver(null)
                setAnimationResolver(null)
            }
        }

    }
}
