/*
 * Offers the power account as a card in the meet swipe stack. The nested SwipeViewBinder finds the
 * upgrade and later buttons in bindViews and stores them on the card. resolveView makes the card
 * their click listener, bindSwipeHead marks a session flag and notifies the callback, and unbind
 * clears the stored views. The card and the binder share the two view fields, which hold values
 * only between binding and unbinding.
 */
package com.mingle.twine.views.adapters.viewholder.meetcard;

import android.view.View;

import com.mindorks.placeholderview.BaseResolver;
import com.mindorks.placeholderview.SwipeDecor;
import com.mindorks.placeholderview.SwipePlaceHolderView;
import com.mindorks.placeholderview.annotations.Layout;
import com.mingle.DutchCupid.R;
import com.mingle.twine.activities.poweraccount.PowerAccountActivity;
import com.mingle.twine.utils.TwineSessionManager;

/**
 * A card in the meet stack offering the power account; "later" swipes it away. Once it reached
 * the head it is not offered again this session.
 */
@Layout(R.layout.layout_upgrade_account_card)
public class MeetCardUpgradeAccount extends BaseResolver implements View.OnClickListener {

    private final SwipePlaceHolderView swipePlaceHolderView;
    private final MeetCardCallback callback;

    /**
     * Assigned by bindViews and cleared by unbind; null outside that span, so onResolve checks
     * each before use.
     */
    View btnUpgrade;
    View tvLater;

    public MeetCardUpgradeAccount(SwipePlaceHolderView swipePlaceHolderView, MeetCardCallback callback) {
        this.swipePlaceHolderView = swipePlaceHolderView;
        this.callback = callback;
    }

    /**
     * Registers the card as listener for both buttons; onClick later tells them apart by view
     * identity.
     */
    void onResolve() {
        if (btnUpgrade != null) btnUpgrade.setOnClickListener(this);
        if (tvLater != null) tvLater.setOnClickListener(this);
    }

    void onSwipeHead() {
        // Marked before the callback check, so it holds even when no callback was given. The
        // reward video card sets markSessionFlagOne instead, so the two cards track separate
        // flags.
        TwineSessionManager.getInstance().markSessionFlagTwo();
        if (callback != null) {
            callback.onCardAppeared(null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnUpgrade) {
            // Opens the power account screen from the button's own context, handing createIntent
            // the fixed string meet_card_upgrade along with that context.
            v.getContext().startActivity(PowerAccountActivity.createIntent(v.getContext(), "meet_card_upgrade"));
        } else if (v == tvLater && swipePlaceHolderView != null) {
            // false asks the stack for a swipe-out rather than a swipe-in; with no stack view the
            // tap is ignored.
            swipePlaceHolderView.doSwipe(false);
        }
    }

    public static class SwipeViewBinder extends com.mindorks.placeholderview.SwipeViewBinder<MeetCardUpgradeAccount, SwipePlaceHolderView.FrameView, SwipePlaceHolderView.SwipeOption, SwipeDecor> {

        public SwipeViewBinder(MeetCardUpgradeAccount resolver) {
            super(resolver, R.layout.layout_upgrade_account_card, true);
        }

        /**
         * A missing id leaves its field null, and onResolve then registers no listener on it.
         */
        @Override protected void bindViews(MeetCardUpgradeAccount resolver, SwipePlaceHolderView.FrameView view) {
            resolver.btnUpgrade = view.findViewById(R.id.btn_upgrade);
            resolver.tvLater = view.findViewById(R.id.tv_later);
        }

        @Override protected void resolveView(MeetCardUpgradeAccount resolver) {
            resolver.onResolve();
        }

        @Override protected void bindSwipeHead(MeetCardUpgradeAccount resolver) {
            resolver.onSwipeHead();
        }

        /**
         * Only a nullable binder releases the card's button references and its own link to the
         * card, so the views are not held after unbinding.
         */
        @Override protected void unbind() {
            MeetCardUpgradeAccount resolver = getResolver();
            if (resolver != null && isNullable()) {
                resolver.btnUpgrade = null;
                resolver.tvLater = null;
                setResolver(null);
            }
        }

        /**
         * These hooks do nothing: the card's only interaction is through the two button listeners,
         * not stack clicks or swipe events.
         */
        @Override protected void bindViewPosition(MeetCardUpgradeAccount resolver, int position) {}
        @Override protected void recycleView() {}
        @Override protected void bindClick(MeetCardUpgradeAccount resolver, SwipePlaceHolderView.FrameView view) {}
        @Override protected void bindLongClick(MeetCardUpgradeAccount resolver, SwipePlaceHolderView.FrameView view) {}
        @Override protected void bindSwipeView(SwipePlaceHolderView.FrameView view) {}
        @Override protected void bindSwipeIn(MeetCardUpgradeAccount resolver, boolean byUser) {}
        @Override protected void bindSwipeOut(MeetCardUpgradeAccount resolver, boolean byUser) {}
        @Override protected void bindSwipeInState() {}
        @Override protected void bindSwipeOutState() {}
        @Override protected void bindSwipeCancelState() {}
    }
}
