/*
 * Base fragment for a grid of feed users in a RecyclerView. It turns card taps (like, remind,
 * say-hi, open profile) into calls on the hosting BaseTwineActivity, after checking the cached
 * main user's approved media, credits and block list. It keeps rows current by handling EventBus
 * events: each handler finds the affected user's adapter position and calls notifyItemChanged so
 * that row rebinds. Subclasses supply the adapter through getFeedAdapter and a tracking screen
 * name. While data loads, a shimmer skeleton covers the list; onCreate builds the shimmer before
 * the skeleton is first created.
 */
package com.mingle.twine.fragments.feedusers.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.Shimmer;
import com.mingle.DutchCupid.R;
import com.mingle.global.utils.ArrayUtil;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxUser;
import com.mingle.inbox.model.eventbus.net.InboxDeleteConversationEvent;
import com.mingle.inbox.model.eventbus.net.InboxUnblockUserEvent;
import com.mingle.inbox.model.eventbus.net.NewConversationEvent;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.activities.inbox.InboxConversationActivity;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.data.UserSharedPrefs;
import com.mingle.twine.fragments.BaseUpdateUserFragment;
import com.mingle.twine.fragments.dialog.OutOfCoinDialog;
import com.mingle.twine.fragments.dialog.RemindInfoDialog;
import com.mingle.twine.fragments.dialog.SayHiConfirmDialogFragment;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.NativeAdWrapper;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.FeedUserChangeEvent;
import com.mingle.twine.models.eventbus.FeedUsersLikedEvent;
import com.mingle.twine.models.eventbus.NewMatchEvent;
import com.mingle.twine.utils.TwineDialogHelper;
import com.mingle.twine.utils.tracking.TrackingScreenNames;
import com.mingle.twine.views.adapters.feed.BaseFeedsRecyclerViewAdapter;
import com.mingle.twine.views.adapters.viewholder.feed.FeedViewHolder;
import com.mingle.twine.views.adapters.viewholder.feed.PeopleILikedViewHolder;
import com.mingle.twine.views.skeleton.Skeleton;
import com.mingle.twine.views.skeleton.SkeletonScreen;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered as the adapter's interaction listener, so every card tap in the grid arrives at one
 * of the on*Click methods below.
 */
public abstract class GridAutoPlayFragment extends BaseUpdateUserFragment implements BaseFeedsRecyclerViewAdapter.OnFeedInteractionListener {

    protected GridLayoutManager layoutManager;
    protected int spanCount = 2;
    /**
     * Must be assigned by the subclass before showSkeleton or refreshUserItem run, since both use
     * it without a null check.
     */
    protected RecyclerView recyclerView;
    /**
     * Built once in onCreate and handed to the skeleton when it is first created.
     */
    protected Shimmer shimmer;
    /**
     * Stays null until showSkeleton first runs; showFeedContent uses that to choose between hiding
     * the skeleton and attaching the adapter itself.
     */
    protected SkeletonScreen skeletonScreen;

    /**
     * Static bridge that lets the anonymous say-hi confirm listener reach the private
     * runWithActivity on the enclosing fragment.
     */
    static void proceedWithSayHi(GridAutoPlayFragment gridAutoPlayFragment, RecyclerView.ViewHolder holder, FeedUser user) {
        gridAutoPlayFragment.runWithActivity(holder, user);
    }

    /**
     * Binds a placeholder layout to recyclerView with a count of 8, and gives the builder the real
     * adapter and the shared shimmer.
     */
    private SkeletonScreen createSkeletonScreen() {
        return Skeleton.bind(recyclerView, R.layout.meet_skeleton_view)
                .adapter(getFeedAdapter())
                .shimmer(shimmer)
                .count(8)
                .build();
    }

    /**
     * Results of settings updates are ignored by this fragment.
     */
    @Override
    protected void onSettingResult(boolean isSuccess, String message) {

    }

    /**
     * Results of user updates are ignored by this fragment.
     */
    @Override
    protected void onUserResult(boolean isSuccess, String message) {

    }

    /**
     * Confirm callback of RemindInfoDialog; it does the same as the don't-ask path in
     * onPhotoClick, which only gets here for a PeopleILikedViewHolder, so the cast holds.
     */
    private void sendRemindedLike(BaseTwineActivity baseTwineActivity, FeedUser user, RecyclerView.ViewHolder holder, View dialogButtonView) {
        baseTwineActivity.remindUser(user, GridAutoPlayFragment.this.getClass().getName());
        ((PeopleILikedViewHolder) holder).showRemindedState();
    }

    /**
     * Any running loading animation is stopped first, so each call starts fresh. Only a
     * FeedViewHolder whose user is still below the UserDataManager limit gets the animation.
     */
    private void playFeedAnimation(RecyclerView.ViewHolder holder, FeedUser user, FragmentActivity activity) {
        stopFeedAnimation(holder);
        if (holder instanceof FeedViewHolder && UserDataManager.INSTANCE.isBelowLimit(user.id)) {
            // While the preference still asks for the multi say-hi dialog, the dialog waits until
            // the loading animation ends; the preference is then cleared so it shows once.
            if (UserSharedPrefs.getInstance().isDisplayMultiSayHiDialog(activity)) {
                ((FeedViewHolder) holder).addLoadingListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The animation can end after the fragment has left its activity, so the
                        // dialog and preference write are skipped then.
                        if (getActivity() != null) {
                            TwineDialogHelper.showMultiSayHiDialog();
                            UserSharedPrefs.getInstance().setDisplayMultiSayHiDialog(getActivity(), false);
                            ((FeedViewHolder) holder).resetLikeIcon();
                        }
                    }
                });
            } else {
                ((FeedViewHolder) holder).resetLikeIcon();
            }
            ((FeedViewHolder) holder).startLoading();
        }
    }

    /**
     * Only FeedViewHolder cards have a loading animation; other holders are left as they are.
     */
    private void stopFeedAnimation(RecyclerView.ViewHolder holder) {
        if (holder instanceof FeedViewHolder) {
            ((FeedViewHolder) holder).stopLoading();
        }
    }

    /**
     * Likes are not handled here; onVideoClick sends the like interaction.
     */
    @Override
    public void onLikeClick(FeedUser user) {

    }

    /**
     * Sends a like for a user not yet liked. The checks run in order: missing approved media (when
     * the channel forces it) shows the media sheet, a blocked target asks to unblock first, and
     * only otherwise is the like sent.
     */
    @Override
    public void onVideoClick(final FeedUser user, RecyclerView.ViewHolder holder) {
        if (user != null && getActivity() != null && getActivity() instanceof BaseTwineActivity) {
            final BaseTwineActivity activity = (BaseTwineActivity) getActivity();
            User mainUser = UserDataManager.INSTANCE.getCachedUser();
            if (mainUser != null && !user.isLiked()) {
                if (!mainUser.hasApprovedMedia() && mainUser.channelSetting.isForcePrimaryMediaToLike()) {
                    activity.showRequiredMediaSheet();
                } else if (ArrayUtil.contains(mainUser.blockedUserIds, user.id)) {
                    // with unblock
                    TwineDialogHelper.showConfirmDialog(activity, "", getString(R.string.tw_unblock_required), view -> activity.unblockUser(user.id, user.inboxUserId), null);
                } else {
                    // The screen name is set just before sending so that tracking tags the
                    // interaction with this screen.
                    TrackingScreenNames.screenName = getTrackingScreenName();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("like_source", "like");
                    activity.sendInteraction(user, params, getClass().getName());
                    // The card's loading animation is stopped once the like is sent.
                    if (holder instanceof FeedViewHolder) {
                        ((FeedViewHolder) holder).stopLoading();
                    }
                }
            }
        }
    }

    /**
     * Default adapter is null; subclasses override it. Several handlers below cast the result to
     * BaseFeedsRecyclerViewAdapter, so overrides return that type.
     */
    protected RecyclerView.Adapter getFeedAdapter() {
        return null;
    }

    protected abstract String getTrackingScreenName();

    /**
     * Reminds a liked user. It only acts for a PeopleILikedViewHolder whose user is not already in
     * remindedUserIds. Unlike the like and say-hi paths, approved media is required whatever the
     * channel setting is.
     */
    @Override
    public void onPhotoClick(final FeedUser user, final RecyclerView.ViewHolder holder) {
        final User mainUser = UserDataManager.INSTANCE.getCachedUser();
        if (mainUser != null && user != null && getActivity() != null && getActivity() instanceof BaseTwineActivity) {
            final BaseTwineActivity activity = (BaseTwineActivity) getActivity();
            if (!ArrayUtil.contains(mainUser.remindedUserIds, user.id)) {
                if (holder instanceof PeopleILikedViewHolder) {
                    if (!mainUser.hasApprovedMedia()) {
                        activity.showRequiredMediaSheet();
                    } else if (mainUser.getCredits() >= mainUser.channelSetting.spendCreditRules.remindUser) {
                        if (ArrayUtil.contains(mainUser.blockedUserIds, user.id)) {
                            // with unblock
                            TwineDialogHelper.showConfirmDialog(activity, "", getString(R.string.tw_unblock_required), view -> activity.unblockUser(user.id, user.inboxUserId), null);
                        } else {
                            // The info dialog appears until the user enables don't-ask; confirming
                            // it runs sendRemindedLike, while the else branch sends straight away.
                            if (!UserSharedPrefs.getInstance().isRemindInfoDontAskEnabled(activity)) {
                                RemindInfoDialog dialogFragment = RemindInfoDialog.newInstance(user.gender);
                                dialogFragment.setConfirmListener(view -> sendRemindedLike(activity, user, holder, view));
                                dialogFragment.show(activity.getSupportFragmentManager(), RemindInfoDialog.class.getSimpleName());
                            } else {
                                activity.remindUser(user, GridAutoPlayFragment.this.getClass().getName());
                                ((PeopleILikedViewHolder) holder).showRemindedState();
                            }
                        }
                    } else {
                        TwineDialogHelper.showOutOfCoinDialog(activity, "remind", null);
                    }
                }
            }
        }
    }

    /**
     * Sends a say-hi charm paid with coins. Media is checked first, then credits against the
     * sendCharm cost, then the block list, then whether this is the first say-hi.
     */
    @Override
    public void onMessageClick(final FeedUser user, RecyclerView.ViewHolder holder) {
        final User mainUser = UserDataManager.INSTANCE.getCachedUser();
        if (mainUser != null && user != null && getActivity() != null && getActivity() instanceof BaseTwineActivity) {
            final BaseTwineActivity activity = (BaseTwineActivity) getActivity();
            if (!mainUser.hasApprovedMedia() && mainUser.channelSetting.isForcePrimaryMediaToLike()) {
                activity.showRequiredMediaSheet();
            } else if (mainUser.getCredits() >= mainUser.channelSetting.spendCreditRules.sendCharm) {
                if (ArrayUtil.contains(mainUser.blockedUserIds, user.id)) {
                    // with unblock
                    TwineDialogHelper.showConfirmDialog(activity, "", getString(R.string.tw_unblock_required), view -> {
                        activity.unblockUser(user.id, user.inboxUserId);
                    }, null);
                } else if (UserSharedPrefs.getInstance().getDisplaySayHiConfirmDialogTime(activity) < 1) {
                    UserSharedPrefs.getInstance().setDisplaySayHiConfirmDialogTime(activity,
                            UserSharedPrefs.getInstance().getDisplaySayHiConfirmDialogTime(activity) + 1);
                    TwineDialogHelper.showSayHiConfirmDialog(activity, new SayHiConfirmDialogFragment.SayHiConfirmDialogFragmentInteraction() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onConfirm() {
                            TrackingScreenNames.screenName = getTrackingScreenName();
                            activity.sendCharm(user, "coin", getClass().getName());
                            // Confirming both sends the charm and plays the card's loading
                            // animation.
                            proceedWithSayHi(GridAutoPlayFragment.this, holder, user);
                        }

                    });
                } else {
                    // Sends the charm with the "coin" source and starts the card's loading
                    // animation through runWithActivity.
                    TrackingScreenNames.screenName = getTrackingScreenName();
                    activity.sendCharm(user, "coin", GridAutoPlayFragment.this.getClass().getName());
                    runWithActivity(holder, user);
                }
            } else {
                // Without enough credits, a rewarded ad can still pay: when the reward is earned
                // the charm is sent with the "ads" source. No card animation plays on this path.
                TwineDialogHelper.showOutOfCoinDialog(activity, "say_hi", new OutOfCoinDialog.Callback() {
                    @Override
                    public void onRewardEarned() {
                        TrackingScreenNames.screenName = getTrackingScreenName();
                        activity.sendCharm(user, "ads", getClass().getName());
                    }
                });
            }
        }
    }

    /**
     * Hands playFeedAnimation to the base class's withActivity, which passes in the activity.
     */
    private void runWithActivity(RecyclerView.ViewHolder holder, FeedUser user) {
        GridAutoPlayFragment.this.withActivity(activity -> playFeedAnimation(holder, user, activity));
    }

    /**
     * Opens the conversation screen with the tapped user's identity, photo or video URL, gender
     * and verified flag, tagged with this screen's tracking name.
     */
    @Override
    public void onProfileClick(FeedUser user) {
        if (user != null && getActivity() != null) {
            if (getActivity() instanceof BaseTwineActivity) {
                BaseTwineActivity baseTwineActivity = (BaseTwineActivity) getActivity();
                InboxConversationActivity.openConversationWithTarget(baseTwineActivity, user.id, user.inboxUserId,
                        user.name, user.getPrimaryPhotoOrVideoUrl(), user.gender, user.isVerified(),
                        true, getTrackingScreenName());
            }
        }
    }

    /**
     * The shimmer must exist before showSkeleton first builds the skeleton.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shimmer = new Shimmer.AlphaHighlightBuilder()
                .setDuration(1500)
                .setRepeatMode(-1)
                .build();
    }

    /**
     * Once a skeleton has been shown, hiding it is enough; without one, the adapter is attached to
     * the list directly.
     */
    protected void showFeedContent() {
        if (skeletonScreen != null) {
            skeletonScreen.hide();
        } else {
            if (recyclerView != null) {
                recyclerView.setAdapter(getFeedAdapter());
            }
        }
    }

    /**
     * The skeleton is created on the first call and reused after that, so repeated loads share one
     * instance.
     */
    protected void showSkeleton() {
        recyclerView.setVisibility(View.VISIBLE);
        if (skeletonScreen == null) {
            skeletonScreen = createSkeletonScreen();
        }
        skeletonScreen.show();
    }

    /**
     * Refreshes one row, but only when the event says this fragment should refresh and the adapter
     * already has items.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FeedUserChangeEvent event) {
        if (event.shouldRefresh(this)) {
            RecyclerView.Adapter adapter = getFeedAdapter();
            if (adapter instanceof BaseFeedsRecyclerViewAdapter && getFeedAdapter().getItemCount() > 0) {
                refreshUserItem(event.getUserId());
            }
        }
    }

    /**
     * Rebinds every row whose user is in the liked list. It scans all positions, not just the
     * visible ones, and skips ad rows with no user content.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FeedUsersLikedEvent event) {
        List<Integer> userIds = event.getFeedUserIds();
        final BaseFeedsRecyclerViewAdapter feedAdapter = (BaseFeedsRecyclerViewAdapter) getFeedAdapter();
        if (feedAdapter.getItemCount() > 0) {
            for (int i = 0; i < feedAdapter.getItemCount(); i++) {
                NativeAdWrapper<FeedUser> wrapper = feedAdapter.getItem(i);
                if (wrapper.getItemContent() != null && userIds.contains(wrapper.getItemContent().id)) {
                    feedAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Rebinds the unblocked user's row if it is currently visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxUnblockUserEvent event) {
        int userId = event.getFeedUserId();
        refreshUserItem(userId);
    }

    /**
     * The row of the first participant who is not the main user is refreshed; the loop stops
     * there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxDeleteConversationEvent event) {
        InboxConversation conversation = event.getConversation();
        User user = UserDataManager.INSTANCE.getCachedUser();

        if (user != null && conversation != null && conversation.users != null) {
            for (InboxUser inboxUser : conversation.users) {
                if (inboxUser != null && inboxUser.id != user.id) {
                    refreshUserItem(inboxUser.id);
                    break;
                }
            }
        }
    }

    /**
     * On a successful new conversation, finds the first feed user whose inbox conversation has the
     * event's id and rebinds that row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NewConversationEvent event) {
        if ("success".equalsIgnoreCase(event.getStatus()) && getFeedAdapter() instanceof BaseFeedsRecyclerViewAdapter) {
            int conversationId = event.getConversationId();
            BaseFeedsRecyclerViewAdapter adapter = (BaseFeedsRecyclerViewAdapter) getFeedAdapter();
            if (adapter != null) {
                int addedIndex = -1;
                int itemCount = adapter.getItemCount();
                for (int i = 0; i < itemCount; i++) {
                    NativeAdWrapper wrapper = adapter.getItem(i);
                    // The inbox service is looked up for each item; if it is null, every item is
                    // skipped and nothing is rebound.
                    if (wrapper != null && wrapper.getItemContent() != null && TwineApplication.instance.getInboxServiceOrConnect() != null) {
                        FeedUser feedUser = (FeedUser) wrapper.getItemContent();
                        InboxConversation conversation = TwineApplication.instance.getInboxServiceOrConnect().getConversationByInboxUserId(feedUser.inboxUserId);
                        // With a conversation id of 42 and the user at position 3 holding
                        // conversation 42, addedIndex becomes 3 and only row 3 is notified; with
                        // no match it stays -1.
                        if (conversation != null && conversation.id == conversationId) {
                            addedIndex = i;
                            break;
                        }
                    }
                }
                if (addedIndex > -1) {
                    getFeedAdapter().notifyItemChanged(addedIndex);
                }
            }
        }
    }

    /**
     * Either id in the event may be the main user, so only the other side's row matches. With main
     * user 5, matched user 9 and user 5, only the row for user 9 qualifies. mainUserId stays 0
     * when no user is cached.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NewMatchEvent event) {
        int userId1 = event.getMatchedUserId();
        int userId2 = event.getUserId();
        if (getFeedAdapter() instanceof BaseFeedsRecyclerViewAdapter) {
            int feedAdapterCount = getFeedAdapter().getItemCount();
            User mainUser = UserDataManager.INSTANCE.getCachedUser();
            int mainUserId = 0;
            if (mainUser != null) {
                mainUserId = mainUser.id;
            }
            for (int i = 0; i < feedAdapterCount; i++) {
                NativeAdWrapper<FeedUser> wrapper = ((BaseFeedsRecyclerViewAdapter) getFeedAdapter()).getItem(i);
                if (wrapper.getItemContent() != null && ((mainUserId != userId1 && wrapper.getItemContent().id == userId1)
                        || (mainUserId != userId2 && wrapper.getItemContent().id == userId2))) {
                    // The flag is set on the model before notifying, so the rebind shows the
                    // matched state.
                    wrapper.getItemContent().isMatched = true;
                    getFeedAdapter().notifyItemChanged(i);
                    // The holder is null when the row is off screen, so the remind animation plays
                    // only on a visible PeopleILikedViewHolder still bound to that user. The loop
                    // then stops at the first match.
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                    if (holder instanceof PeopleILikedViewHolder && ((PeopleILikedViewHolder) holder).getUserId() == wrapper.getItemContent().id) {
                        ((PeopleILikedViewHolder) holder).showRemindAnimation();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Rebinds the first row holding userId, searching only the visible range. The layout manager
     * must be a GridLayoutManager, or the cast fails.
     */
    private void refreshUserItem(int userId) {
        BaseFeedsRecyclerViewAdapter feedAdapter = (BaseFeedsRecyclerViewAdapter) getFeedAdapter();
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            int lastPosition = layoutManager.findLastVisibleItemPosition();
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            // findFirstVisibleItemPosition returns -1 when nothing is laid out, so the start is
            // clamped to 0.
            firstPosition = Math.max(firstPosition, 0);
            // A bad end is replaced by the last adapter index. With nothing visible, first becomes
            // 0 and last -1 falls below it, so the whole list is scanned. With an empty adapter,
            // last is -1 and the loop does not run.
            if (lastPosition > feedAdapter.getItemCount() - 1 || lastPosition < firstPosition) {
                lastPosition = feedAdapter.getItemCount() - 1;
            }

            for (int i = firstPosition; i <= lastPosition; i++) {
                NativeAdWrapper<FeedUser> wrapper = feedAdapter.getItem(i);
                if (wrapper.getItemContent() != null && wrapper.getItemContent().id == userId) {
                    feedAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }
}
