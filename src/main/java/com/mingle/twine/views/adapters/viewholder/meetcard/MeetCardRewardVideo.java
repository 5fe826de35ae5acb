/*
 * Shows a rewarded-video offer as a card in the meet swipe stack, with the coin amount in its text
 * and two buttons. The nested SwipeViewBinder finds the reward text and both buttons in bindViews
 * and stores them on the card. resolveView fills the text and registers the card as the click
 * listener. bindSwipeHead records a session flag and notifies the callback. A tap on the watch
 * button starts an Appodeal rewarded video, a tap on the later button swipes the stack, and unbind
 * drops the stored views again.
 */
package com.mingle.twine.views.adapters.viewholder.meetcard;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.mindorks.placeholderview.BaseResolver;
import com.mindorks.placeholderview.SwipeDecor;
import com.mindorks.placeholderview.SwipePlaceHolderView;
import com.mindorks.placeholderview.annotations.Layout;
import com.mingle.DutchCupid.R;
import com.mingle.global.utils.ToastUtil;
import com.mingle.twine.models.eventbus.ReloadRewardVideoEvent;
import com.mingle.twine.utils.TwineSessionManager;
import com.mingle.twine.utils.ads.AppodealHelper;
import com.mingle.twine.utils.ads.callbacks.AppodealRewardedVideoCallbacks;

import org.greenrobot.eventbus.EventBus;

/**
 * A card in the meet stack offering coins for watching a rewarded video; "later" swipes it away.
 * Once it reached the head it is not offered again this session.
 */
@Layout(R.layout.layout_reward_video_meet)
public class MeetCardRewardVideo extends BaseResolver implements View.OnClickListener {

    private final SwipePlaceHolderView swipePlaceHolderView;
    /**
     * Fills the single format argument of tw_reward_video_meet_card; an amount of 20 puts 20 into
     * that string.
     */
    private final int rewardAmount;
    private final MeetCardCallback callback;

    /**
     * Filled by bindViews and cleared by unbind; null outside that span, which is why onResolve
     * checks each one.
     */
    TextView tvReward;
    View btnWatch;
    View tvLater;

    public MeetCardRewardVideo(SwipePlaceHolderView swipePlaceHolderView, int rewardAmount, MeetCardCallback callback) {
        this.swipePlaceHolderView = swipePlaceHolderView;
        this.rewardAmount = rewardAmount;
        this.callback = callback;
    }

    void onResolve() {
        if (tvReward != null) {
            // The context is taken from the text view itself, so the card needs no context of its
            // own to format the string.
            tvReward.setText(tvReward.getContext().getString(R.string.tw_reward_video_meet_card, rewardAmount));
        }
        // The card is the listener for both buttons, and onClick tells them apart by comparing the
        // tapped view's identity.
        if (btnWatch != null) btnWatch.setOnClickListener(this);
        if (tvLater != null) tvLater.setOnClickListener(this);
    }

    void onSwipeHead() {
        // Runs before the callback check, so the flag is set even when the card was built without
        // a callback.
        TwineSessionManager.getInstance().markSessionFlagOne();
        if (callback != null) {
            callback.onCardAppeared(null);
        }
    }

    @Override
    public void onClick(View v) {
        // The watch tap does something only when the button's context is itself an Activity; any
        // other context makes the tap a no-op.
        if (v == btnWatch && v.getContext() instanceof Activity) {
            Activity activity = (Activity) v.getContext();
            AppodealHelper.showRewardedVideo(activity, new AppodealRewardedVideoCallbacks() {
                @Override
                public void onRewardedVideoNotReady() {
                    // Gives the user feedback when no video can be shown yet, instead of ignoring
                    // the tap.
                    ToastUtil.showToast(activity, activity.getString(R.string.tw_reward_video_is_initializing));
                }

                @Override
                public void onRewardedVideoClosed(boolean finished) {
                    // finished is not read, so the event is posted on every close, whether or not
                    // the video played to the end.
                    EventBus.getDefault().post(new ReloadRewardVideoEvent());
                }
            });
        } else if (v == tvLater && swipePlaceHolderView != null) {
            // The false argument requests a swipe-out rather than a swipe-in; without a stack view
            // the later button does nothing.
            swipePlaceHolderView.doSwipe(false);
        }
    }

    public static class SwipeViewBinder extends com.mindorks.placeholderview.SwipeViewBinder<MeetCardRewardVideo, SwipePlaceHolderView.FrameView, SwipePlaceHolderView.SwipeOption, SwipeDecor> {

        public SwipeViewBinder(MeetCardRewardVideo resolver) {
            super(resolver, R.layout.layout_reward_video_meet, true);
        }

        /**
         * An id missing from the layout leaves its field null, and onResolve then skips that view.
         */
        @Override protected void bindViews(MeetCardRewardVideo resolver, SwipePlaceHolderView.FrameView view) {
            resolver.tvReward = view.findViewById(R.id.tv_reward);
            resolver.btnWatch = view.findViewById(R.id.btn_watch);
            resolver.tvLater = view.findViewById(R.id.tv_later);
        }

        @Override protected void resolveView(MeetCardRewardVideo resolver) {
            resolver.onResolve();
        }

        @Override protected void bindSwipeHead(MeetCardRewardVideo resolver) {
            resolver.onSwipeHead();
        }

        /**
         * Only a nullable binder clears the card's view references and its own link to the card;
         * otherwise both stay set.
         */
        @Override protected void unbind() {
            MeetCardRewardVideo resolver = getResolver();
            if (resolver != null && isNullable()) {
                resolver.tvReward = null;
                resolver.btnWatch = null;
                resolver.tvLater = null;
                setResolver(null);
            }
        }

        /**
         * Empty hooks: all interaction comes from the two button listeners set in onResolve, not
         * from the stack's click or swipe events.
         */
        @Override protected void bindViewPosition(MeetCardRewardVideo resolver, int position) {}
        @Override protected void recycleView() {}
        @Override protected void bindClick(MeetCardRewardVideo resolver, SwipePlaceHolderView.FrameView view) {}
        @Override protected void bindLongClick(MeetCardRewardVideo resolver, SwipePlaceHolderView.FrameView view) {}
        @Override protected void bindSwipeView(SwipePlaceHolderView.FrameView view) {}
        @Override protected void bindSwipeIn(MeetCardRewardVideo resolver, boolean byUser) {}
        @Override protected void bindSwipeOut(MeetCardRewardVideo resolver, boolean byUser) {}
        @Override protected void bindSwipeInState() {}
        @Override protected void bindSwipeOutState() {}
        @Override protected void bindSwipeCancelState() {}
    }
}
