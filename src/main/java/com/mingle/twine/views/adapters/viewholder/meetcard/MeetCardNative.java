/*
 * Renders an Appodeal native ad as a card in a PlaceHolderView swipe stack. The nested
 * SwipeViewBinder drives the card. bindViews finds the title, description and call-to-action views
 * and stores them on the card. resolveView fills them from the ad through onResolve. bindSwipeHead
 * tells the callback when the card reaches the head, and unbind clears the stored views. The card
 * and its binder share those view fields, which hold values only between binding and unbinding.
 */
package com.mingle.twine.views.adapters.viewholder.meetcard;

import android.widget.TextView;

import com.appodeal.ads.NativeAd;
import com.mindorks.placeholderview.BaseResolver;
import com.mindorks.placeholderview.SwipeDecor;
import com.mindorks.placeholderview.SwipePlaceHolderView;
import com.mindorks.placeholderview.annotations.Layout;
import com.mingle.DutchCupid.R;

/**
 * A native ad shown as a card in the meet stack.
 */
@Layout(R.layout.layout_meet_card_native)
public class MeetCardNative extends BaseResolver {

    private final NativeAd nativeAd;
    private final MeetCardCallback callback;

    /**
     * Set by the binder's bindViews and cleared by its unbind, so they are null outside that span;
     * every use checks them first.
     */
    TextView adTitle;
    TextView adDescription;
    TextView callToAction;

    public MeetCardNative(NativeAd nativeAd, MeetCardCallback callback) {
        this.nativeAd = nativeAd;
        this.callback = callback;
    }

    void onResolve() {
        // With no ad, the views are left untouched.
        if (nativeAd == null) return;
        if (adTitle != null) adTitle.setText(nativeAd.getTitle());
        if (adDescription != null) adDescription.setText(nativeAd.getDescription());
        if (callToAction != null) callToAction.setText(nativeAd.getCallToAction());
    }

    /**
     * Passes null because the card has no profile to report; a missing callback makes reaching the
     * head silent.
     */
    void onSwipeHead() {
        if (callback != null) {
            callback.onCardAppeared(null);
        }
    }

    public static class SwipeViewBinder extends com.mindorks.placeholderview.SwipeViewBinder<MeetCardNative, SwipePlaceHolderView.FrameView, SwipePlaceHolderView.SwipeOption, SwipeDecor> {

        public SwipeViewBinder(MeetCardNative resolver) {
            super(resolver, R.layout.layout_meet_card_native, true);
        }

        /**
         * An id missing from the layout leaves its field null, and onResolve then skips that view.
         */
        @Override protected void bindViews(MeetCardNative resolver, SwipePlaceHolderView.FrameView view) {
            resolver.adTitle = view.findViewById(R.id.ad_title);
            resolver.adDescription = view.findViewById(R.id.ad_description);
            resolver.callToAction = view.findViewById(R.id.call_to_action);
        }

        @Override protected void resolveView(MeetCardNative resolver) {
            resolver.onResolve();
        }

        @Override protected void bindSwipeHead(MeetCardNative resolver) {
            resolver.onSwipeHead();
        }

        /**
         * Only a nullable binder releases anything. It drops the card's view references and its
         * own link to the card, so neither keeps the inflated views reachable after unbinding.
         */
        @Override protected void unbind() {
            MeetCardNative resolver = getResolver();
            if (resolver != null && isNullable()) {
                resolver.adTitle = null;
                resolver.adDescription = null;
                resolver.callToAction = null;
                setResolver(null);
            }
        }

        /**
         * The remaining hooks are empty, so this card reacts to no clicks, long clicks or swipe
         * events beyond reaching the head.
         */
        @Override protected void bindViewPosition(MeetCardNative resolver, int position) {}
        @Override protected void recycleView() {}
        @Override protected void bindClick(MeetCardNative resolver, SwipePlaceHolderView.FrameView view) {}
        @Override protected void bindLongClick(MeetCardNative resolver, SwipePlaceHolderView.FrameView view) {}
        @Override protected void bindSwipeView(SwipePlaceHolderView.FrameView view) {}
        @Override protected void bindSwipeIn(MeetCardNative resolver, boolean byUser) {}
        @Override protected void bindSwipeOut(MeetCardNative resolver, boolean byUser) {}
        @Override protected void bindSwipeInState() {}
        @Override protected void bindSwipeOutState() {}
        @Override protected void bindSwipeCancelState() {}
    }
}
