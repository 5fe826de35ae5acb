/*
 * Shows the user's inbox as a vertical list of conversations under a horizontal strip of new
 * members. Two kinds of synthetic rows are built as InboxConversation subclasses and handed to the
 * adapter through updateAds: a power-account ad showing one eligible fan, and a random reward. The
 * list, its layout manager, adapter and scroll listener are built once, when the inbox service
 * LiveData first delivers a non-null service. After that, EventBus events on the main thread and
 * LiveData changes call refreshContent or rebind single rows. refreshContent recomputes both
 * synthetic rows, switches between the list and the empty layout, and may schedule the one-time
 * swipe-menu tutorial.
 */
package com.mingle.twine.fragments.inbox;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.mingle.DutchCupid.R;
import com.mingle.global.utils.ArrayUtil;
import com.mingle.global.utils.PixelUtil;
import com.mingle.global.widgets.swipelayout.view.SwipeHorizontalLayout;
import com.mingle.global.widgets.swipelayout.view.SwipeLayout;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxUser;
import com.mingle.inbox.model.eventbus.net.InboxDeleteConversationEvent;
import com.mingle.inbox.model.eventbus.net.InboxGetLatestMessageEvent;
import com.mingle.inbox.model.eventbus.net.InboxGetNewConversationsEvent;
import com.mingle.inbox.model.eventbus.net.InboxGetOlderConversationsEvent;
import com.mingle.inbox.model.eventbus.net.InboxSendReadFlashMessageEvent;
import com.mingle.inbox.model.eventbus.net.InboxUnblockUserEvent;
import com.mingle.inbox.model.eventbus.net.InboxUpdateConversationStatusEvent;
import com.mingle.inbox.model.eventbus.net.InboxUpdateProfileForConversationEvent;
import com.mingle.inbox.model.eventbus.net.InboxUpdateProfileForConversationsEvent;
import com.mingle.inbox.model.eventbus.pusher.InboxMessageCreatedEvent;
import com.mingle.inbox.model.eventbus.pusher.InboxMessageDeletedEvent;
import com.mingle.inbox.services.InboxService;
import com.mingle.sticker.utils.Utils;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.activities.MainActivity;
import com.mingle.twine.activities.feedusers.FeedProfileActivity;
import com.mingle.twine.activities.inbox.InboxConversationActivity;
import com.mingle.twine.activities.inbox.RandomRewardActivity;
import com.mingle.twine.activities.poweraccount.PowerAccountActivity;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.data.UserSharedPrefs;
import com.mingle.twine.databinding.FragmentInboxConversationsBinding;
import com.mingle.twine.delegates.Debounceable;
import com.mingle.twine.fragments.BaseFragment;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.RandomRewardStatus;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.DiscountPackageUpdateEvent;
import com.mingle.twine.models.eventbus.DiscountRandomRewardUpdateEvent;
import com.mingle.twine.models.eventbus.FeedUsersLikedEvent;
import com.mingle.twine.models.eventbus.InteractedUserEvent;
import com.mingle.twine.models.eventbus.LeaveConversationEvent;
import com.mingle.twine.models.eventbus.MyFanUnlockedEvent;
import com.mingle.twine.models.eventbus.MyFansUnlockedEvent;
import com.mingle.twine.models.eventbus.MyFansUpdatedEvent;
import com.mingle.twine.models.eventbus.OpenWhoOnlineEvent;
import com.mingle.twine.models.eventbus.PowerAccountUpdatedEvent;
import com.mingle.twine.models.eventbus.RemoveFeedUserEvent;
import com.mingle.twine.models.eventbus.UnblockUserEvent;
import com.mingle.twine.utils.DebouncedOnClickListener;
import com.mingle.twine.utils.TwineDialogHelper;
import com.mingle.twine.utils.TwineSessionManager;
import com.mingle.twine.utils.TwineTutorialHelper;
import com.mingle.twine.utils.TwineUtils;
import com.mingle.twine.utils.ads.callbacks.AppodealInterstitialCallbacks;
import com.mingle.twine.utils.tracking.TrackingUtil;
import com.mingle.twine.views.adapters.EndlessRecyclerViewScrollListener;
import com.mingle.twine.views.adapters.InboxConversationsRecyclerViewAdapter;
import com.mingle.twine.views.adapters.NewMembersAdapter;
import com.mingle.twine.views.recyclerview.TwineLinearLayoutManager;
import com.mingle.twine.views.tooltip.ToolTip;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment for displaying inbox conversations
 */

public class InboxConversationsFragment extends BaseFragment {

    /**
     * Set in onAttach by casting the host context, so attaching this fragment to any activity
     * other than MainActivity throws ClassCastException.
     */
    private MainActivity mainActivity;
    private FragmentInboxConversationsBinding binding;
    /**
     * The adapter, layoutManager, scrollListener and conversations fields all stay null until the
     * inbox service observer in observeInboxService first receives a non-null service.
     */
    private InboxConversationsRecyclerViewAdapter adapter;
    private NewMembersAdapter newMembersAdapter;
    private EndlessRecyclerViewScrollListener scrollListener;
    private TwineLinearLayoutManager layoutManager;
    /**
     * The ad row currently passed to the adapter, or null for no ad row. Events clear it when the
     * user gets a power account, unlocks fans, or likes or says hi to the fan it shows.
     * refreshContent then rebuilds it through getOrCreatePowerAccountAdWrapper.
     */
    private PowerAccountAdWrapper powerAccountAdWrapper;
    /**
     * Once this is non-null it is kept: getOrCreateRandomRewardWrapper returns the existing
     * instance, and that method's result is the only value ever assigned here.
     */
    private RandomRewardWrapper randomRewardWrapper;
    /**
     * A new Handler is made on each scheduleTutorial call, after the previous one's pending
     * tutorialRunnable has been removed. onDestroyView cancels whatever is still pending.
     */
    private Handler handler;
    /**
     * The most recently created swipe tutorial tooltip. hideToolTip hides it and reports whether
     * it was showing.
     */
    private ToolTip toolTip;
    // Opens the swipe menu of the first visible conversation and shows the swipe tutorial tooltip
    private final Runnable tutorialRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The tutorial only runs while the inbox tab is selected and this fragment type is
                // the inbox's current page. Otherwise it restores the scrolling that
                // scheduleTutorial disabled and stops.
                if (mainActivity == null
                        || mainActivity.getBottomNavigation() == null
                        || mainActivity.getBottomNavigation().getSelectedItemId() != R.id.tab_action_inbox
                        || mainActivity.getInboxFragmentPublic() == null
                        || !(mainActivity.getInboxFragmentPublic().getCurrentFragment() instanceof InboxConversationsFragment)) {
                    InboxConversationsFragment.this.layoutManager.setScrollEnabled(true);
                    return;
                }
                // Bottom navigation is disabled while the menu opens and the tooltip is created.
                // It is turned back on in both the normal path and the catch block.
                mainActivity.getBottomNavigation().setEnabled(false);
                // getChildAt indexes only the laid-out child views, so indexes beyond the visible
                // rows return null and are skipped. Only the first child that has a swipe layout
                // is opened, and the preference is cleared so the tutorial is not scheduled again.
                for (int i = 0; i < InboxConversationsFragment.this.conversations.size(); i++) {
                    View childAt = InboxConversationsFragment.this.binding.rvConversations.getChildAt(i);
                    if (childAt != null) {
                        // If the view found is not a SwipeHorizontalLayout, the cast throws. The
                        // catch below handles that and still re-enables scrolling and navigation.
                        SwipeLayout swipeLayout = (SwipeHorizontalLayout) childAt.findViewById(R.id.swipe_layout);
                        if (swipeLayout != null) {
                            swipeLayout.smoothOpenEndMenu();
                            toolTip = TwineTutorialHelper.createBlockDeleteTooltip(mainActivity, childAt, null);
                            toolTip.show();
                            UserSharedPrefs.getInstance().setNeedToShowInboxSwipeMenuTutorial(TwineApplication.instance, false);
                            break;
                        }
                    }
                }
                InboxConversationsFragment.this.layoutManager.setScrollEnabled(true);
                mainActivity.getBottomNavigation().setEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
                InboxConversationsFragment.this.layoutManager.setScrollEnabled(true);
                mainActivity.getBottomNavigation().setEnabled(true);
            }
        }
    };
    /**
     * Obtained from inboxService.getConversations() and passed to the adapter constructor. The
     * fragment reads it for the empty state and the tutorial checks, and it is null until the
     * service arrives.
     */
    private ArrayList<InboxConversation> conversations;

    /**
     * Routes row actions by row type. Every handler first ignores positions outside the adapter's
     * current item range.
     */
    private final InboxConversationsRecyclerViewAdapter.OnItemClickListener itemClickListener = new InboxConversationsRecyclerViewAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position, InboxConversation inboxConversation) {
            if (position < 0 || position >= adapter.getItemCount()) {
                return;
            }
            // The wrapper checks must come before the plain case. Both wrappers are
            // InboxConversation subclasses, so otherwise a wrapper row would open a conversation
            // using the wrapper's id.
            if (inboxConversation instanceof PowerAccountAdWrapper) {
                withActivity(this::openPowerAccount);
            } else if (inboxConversation instanceof RandomRewardWrapper) {
                if (randomRewardWrapper != null) {
                    withActivity(this::openRandomRewardActivity);
                }
            } else {
                InboxConversationActivity.openConversation(mainActivity, inboxConversation.id);
            }
        }

        @Override
        public void onDeleteClick(View v, int position, InboxConversation inboxConversation) {
            if (position < 0 || position >= adapter.getItemCount()) {
                return;
            }
            // On the random reward row the swipe action claims the reward instead of deleting
            // anything. Real conversations are deleted only after the user confirms in a dialog.
            if (inboxConversation instanceof RandomRewardWrapper) {
                withActivity(this::claimRandomReward);
            } else {
                TwineDialogHelper.showConfirmDialog(mainActivity, null, getString(R.string.inbox_message_conversation_delete_confirm), vieww -> {
                    confirmDeleteConversation(inboxConversation, vieww);
                }, null);
            }
        }

        @Override
        public void onAvatarClick(View v, int position, InboxConversation conversation) {
            if (position < 0 || position >= adapter.getItemCount()) {
                return;
            }
            openProfileForConversation(conversation);
        }

        @Override
        public void onUnmatchClick(View v, int position, InboxConversation inboxConversation) {
            // The same swipe action toggles behaviour. If the partner is already in the cached
            // user's blockedUserIds, it offers to unblock; otherwise it offers to unmatch.
            // requireNonNull throws if there is no cached user.
            final InboxService inboxService = TwineApplication.instance.getInboxServiceOrConnect();
            if (inboxService == null || inboxConversation == null || position < 0 || position >= adapter.getItemCount()) {
                return;
            }
            InboxUser inboxUser = inboxService.getPartnerInboxUser(inboxConversation);
            if (inboxUser != null) {
                User user = UserDataManager.INSTANCE.getCachedUser();
                Objects.requireNonNull(user);
                if (ArrayUtil.contains(user.blockedUserIds, inboxUser.id)) {
                    TwineDialogHelper.showConfirmDialog(mainActivity, null, getString(R.string.tw_confirm_unblock_user), vieww -> {
                        unblockUser(inboxUser, vieww);
                    }, null);
                } else {
                    TwineDialogHelper.showConfirmDialog(mainActivity, null, getString(R.string.unmatch_confirm), vieww -> {
                        unmatchUser(inboxUser, vieww);
                    }, null);
                }
            }
        }

        private void unmatchUser(InboxUser inboxUser, View vieww) {
            // Unmatching goes through MainActivity.performBlock, passing the partner's user id,
            // the partner's inbox user id and true.
            mainActivity.performBlock(inboxUser.id, inboxUser.inboxUserId, true);
        }

        private void unblockUser(InboxUser inboxUser, View vieww) {
            mainActivity.unblockUser(inboxUser.id, inboxUser.inboxUserId);
        }

        // An interstitial runs first. RandomRewardActivity starts, and the reward is marked
        // viewed, only when the interstitial's notifyClosed callback fires.
        private void openRandomRewardActivity(FragmentActivity activity) {
            if (activity instanceof BaseTwineActivity) {
                ((BaseTwineActivity) activity).runInterstitial(new AppodealInterstitialCallbacks() {
                    @Override
                    public void notifyClosed() {
                        startActivity(new Intent(activity, RandomRewardActivity.class));
                        TwineSessionManager.getInstance().markRandomRewardViewed();
                    }
                });
            }
        }

        private void confirmDeleteConversation(InboxConversation inboxConversation, View vieww) {
            if (inboxConversation != null) {
                deleteConversation(inboxConversation.id);
            }
        }

        // Claiming only marks the reward as claimed in TwineSessionManager, and does nothing when
        // there is no reward row.
        private void claimRandomReward(FragmentActivity activity) {
            if (randomRewardWrapper != null) {
                TwineSessionManager.getInstance().markRandomRewardClaimed();
            }
        }

        private void openPowerAccount(FragmentActivity activity) {
            if (powerAccountAdWrapper != null) {
                // Opens the power account screen, tagging the source as "inbox_msg".
                Intent intent = PowerAccountActivity.createIntent(activity, "inbox_msg");
                startActivity(intent);
            }
        }
    };

    public static InboxConversationsFragment newInstance() {
        return new InboxConversationsFragment();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding must be inflated before the setup calls, because each of them reads views
        // from it.
        binding = FragmentInboxConversationsBinding.inflate(inflater, container, false);
        setupInboxObservers();
        setupNewMembers();
        setupListeners();
        return binding.getRoot();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mainActivity = (MainActivity) context;
    }

    @Override
    public void onDestroyView() {
        if (handler != null) {
            handler.removeCallbacks(tutorialRunnable);
        }
        super.onDestroyView();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PowerAccountUpdatedEvent event) {
        // The ad row is dropped only when the cached user's power account is not expired.
        // refreshContent then runs in every case.
        final User user = UserDataManager.INSTANCE.getCachedUser();
        if (user != null && !user.isPowerAccountExpired()) {
            powerAccountAdWrapper = null;
        }
        withActivity(this::onPowerAccountChanged);
    }

    private void setupNewMembers() {
        withActivity(this::initNewMembersList);
    }

    private void setupInboxObservers() {
        withActivity(this::observeInboxService);
    }

    
    private void setupListeners() {
        // Pull-to-refresh calls loadConversations. The spinner is stopped by the get-new,
        // get-older or no-service paths.
        binding.swipeRefreshLayout.setOnRefreshListener(this::loadConversations);
        // Clicks are debounced with a value of 300, and each accepted click posts
        // OpenWhoOnlineEvent on the default EventBus.
        binding.btnWhoOnline.setOnClickListener(new DebouncedOnClickListener(300) {
            @Override
            public void onDebouncedClick(View v) {
                final EventBus bus = EventBus.getDefault();
                bus.post(new OpenWhoOnlineEvent());
            }
        });
    }

    public void scheduleTutorial() {
        // Three conditions must hold: at least one conversation exists, at least one of them has
        // messages, and the preference flag still asks for the tutorial.
        if (conversations == null || conversations.isEmpty()) {
            return;
        }
        if (hasConversationMessages() && UserSharedPrefs.getInstance().isNeedToShowInboxSwipeMenuTutorial(TwineApplication.instance)) {
            // Scrolling is locked now and unlocked by tutorialRunnable on every path, so the first
            // child views stay in place until the delayed run.
            layoutManager.setScrollEnabled(false);
            if (toolTip != null) {
                toolTip.dismiss();
            }
            if (handler != null) {
                handler.removeCallbacks(tutorialRunnable);
            }
            // new Handler() binds to the calling thread's looper, and the runnable is posted after
            // 900 ms. Cancelling the previous post and dismissing the old tooltip ensures that
            // repeated refreshes leave only one tutorial pending.
            handler = new Handler();
            handler.postDelayed(tutorialRunnable, 900);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MyFansUnlockedEvent event) {
        final User user = UserDataManager.INSTANCE.getCachedUser();
        // The ad row is dropped only if the fans unlock is actually active for the cached user.
        if (user != null && user.isFansUnlockActive()) {
            powerAccountAdWrapper = null;
            withActivity(this::onMyFansUnlocked);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MyFanUnlockedEvent event) {
        // Acts only when the single unlocked fan is the one shown in the current ad row.
        if (powerAccountAdWrapper != null && powerAccountAdWrapper.getFeedUser().id == event.getUserId()) {
            powerAccountAdWrapper = null;
            withActivity(this::onMyFanUnlocked);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxUpdateProfileForConversationEvent event) {
        if (event == null) return;
        // refreshContent runs first. Then, if the updated conversation is present, just that row
        // is rebound. A negative position from findPositionById is filtered out by the range
        // check.
        if (event.getStatus().equalsIgnoreCase("success")) {
            refreshContent();
            if (adapter != null) {
                int index = adapter.findPositionById(event.getConversationId());
                if (index >= 0 && index < adapter.getItemCount()) {
                    adapter.notifyItemChanged(index);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxUpdateProfileForConversationsEvent event) {
        if (event.getStatus().equalsIgnoreCase("success")) {
            refreshContent();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxMessageCreatedEvent event) {
        // Every adapter row whose content is a conversation with this id is rebound.
        // getItemContent is cast to InboxConversation for each row, including the synthetic ones.
        mainActivity.dismissProgress();
        int conversationId = event.getConversationId();
        if (adapter != null) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                InboxConversation msgObj = (InboxConversation) adapter.getItem(i).getItemContent();
                if (msgObj != null && msgObj.id == conversationId) {
                    adapter.notifyItemChanged(i);
                }
            }
        }
        refreshContent();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxMessageDeletedEvent event) {
        mainActivity.dismissProgress();
        // A conversation id of 0 is treated as "no conversation", and nothing beyond dismissing
        // the progress happens.
        if (event == null || event.getConversationId() == 0) {
            return;
        }
        refreshConversationItem(event.getConversationId());
        updateEmptyState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxUpdateConversationStatusEvent event) {
        if (event.getStatus().equalsIgnoreCase("success")) {
            refreshContent();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxSendReadFlashMessageEvent event) {
        refreshContent();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxGetLatestMessageEvent event) {
        if (event == null || event.getConversationId() == 0) {
            return;
        }
        if (event.getStatus().equalsIgnoreCase("success")) {
            refreshConversationItem(event.getConversationId());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxGetNewConversationsEvent event) {
        // The refresh spinner is stopped before the status is checked, so a failed load also
        // clears it.
        binding.swipeRefreshLayout.setRefreshing(false);
        if (event.getStatus().equalsIgnoreCase("success")) {
            refreshContent();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxGetOlderConversationsEvent event) {
        // As with new conversations, the spinner stops on any status, and content refreshes only
        // on success.
        binding.swipeRefreshLayout.setRefreshing(false);
        if (event.getStatus().equalsIgnoreCase("success")) {
            refreshContent();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxDeleteConversationEvent event) {
        // Dismisses the blocking progress that deleteConversation showed, whatever the outcome.
        mainActivity.dismissProgress();
        if (event.getStatus().equalsIgnoreCase("success")) {
            refreshContent();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxUnblockUserEvent event) {
        if (event.getStatus().equalsIgnoreCase("success")) {
            refreshContent();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RemoveFeedUserEvent event) {
        refreshContent();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LeaveConversationEvent event) {
        // This handler and the UnblockUserEvent handler match their own status strings rather than
        // "success".
        if ("leave_conversation_success".equalsIgnoreCase(event.getStatus())) {
            refreshContent();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UnblockUserEvent event) {
        if (event.getStatus().equalsIgnoreCase("unblock_user_success")) {
            refreshContent();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MyFansUpdatedEvent event) {
        // Refreshes only when there is no ad row, because getOrCreatePowerAccountAdWrapper keeps
        // an existing row. A refresh can then build one from the updated fan list.
        if (powerAccountAdWrapper == null) {
            refreshContent();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InteractedUserEvent event) {
        // Liking or saying hi to the fan in the ad row removes that row. The rebuild then skips
        // that fan, because liked and said-hi fans are filtered out.
        if (powerAccountAdWrapper != null && powerAccountAdWrapper.getFeedUser().id == event.getUserId()) {
            if (event.getInteractionInfo().getLiked() || event.getInteractionInfo().getSaidHi()) {
                powerAccountAdWrapper = null;
                refreshContent();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FeedUsersLikedEvent event) {
        List<Integer> output = event.getFeedUserIds();
        // Rebinds each new-member card whose user id is in the liked list. newMembersAdapter is
        // created in initNewMembersList during view creation.
        if (newMembersAdapter.getItemCount() > 0) {
            for (int i = 0; i < newMembersAdapter.getItemCount(); i++) {
                FeedUser feedUser = newMembersAdapter.getItem(i);
                if (output.contains(feedUser.id)) {
                    newMembersAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DiscountPackageUpdateEvent event) {
        if (randomRewardWrapper == null) {
            refreshContent();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DiscountRandomRewardUpdateEvent event) {
        refreshContent();
    }

    private void onPowerAccountChanged(FragmentActivity activity) {
        refreshContent();
    }

    private void onMyFansUnlocked(FragmentActivity activity) {
        refreshContent();
    }

    private void onMyFanUnlocked(FragmentActivity activity) {
        refreshContent();
    }

    // Grows the avatar until the last partly visible item shows between 30% and 70% of its width
    private int computeAvatarSize(FragmentActivity activity, int desireAvatarSize, int decoration) {
        int screenWidth = PixelUtil.getScreenWidth(activity);
        int step = PixelUtil.dpToPx(activity, 1);
        boolean willFitToWidth = false;
        do {
            // The remainder after whole (avatar + decoration) slots, minus one decoration, is the
            // width left for a partly visible avatar. Example with 1080 px width, 30 px decoration
            // and a 3 px step: 150 leaves -30, 153 leaves 135, 156 leaves 120, and 159 leaves 105,
            // which is inside 47.7 to 111.3, so 159 is returned. The loop ends only once such a
            // size is found.
            double rem = (screenWidth % (desireAvatarSize + decoration)) - decoration;
            if (rem < desireAvatarSize * 0.3 || rem > desireAvatarSize * 0.7) {
                desireAvatarSize += step;
            } else {
                willFitToWidth = true;
            }
        } while (!willFitToWidth);
        return desireAvatarSize;
    }

    private void initNewMembersList(FragmentActivity activity) {
        final int padding = PixelUtil.dpToPx(activity, 10);
        final int avatarSize = getResources().getDimensionPixelSize(R.dimen.new_faces_avatar_size);
        final int fittedAvatarSize = computeAvatarSize(activity, avatarSize, padding);
        // The strip's height is the fitted avatar size plus two paddings, matching the top and
        // bottom offsets that SpaceNewMembersItemDecoration adds around each item.
        TwineUtils.updateLayoutParams(binding.rvNewMembers, layoutParams -> layoutParams.height = fittedAvatarSize + 2 * padding);
        binding.rvNewMembers.setHasFixedSize(true);
        binding.rvNewMembers.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        binding.rvNewMembers.addItemDecoration(new SpaceNewMembersItemDecoration(padding));
        binding.rvNewMembers.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(activity, R.anim.new_member_layout_anim));
        newMembersAdapter = new NewMembersAdapter();
        newMembersAdapter.setOnItemClickListener(new InboxConversationsFragment.OnMemberClickListener(300));
        binding.rvNewMembers.setAdapter(newMembersAdapter);
        // Feed users are observed with the fragment itself as lifecycle owner. Each emission goes
        // through updateNewMembers.
        TwineSessionManager.getInstance().getFeedUsersLiveData().observe(this, this::updateNewMembers);
    }

    private void updateNewMembers(List<FeedUser> feedUsers) {
        // A null list triggers fetchPeopleILiked(false). An empty list hides the strip in
        // showNewMembers.
        if (feedUsers != null) {
            showNewMembers(feedUsers);
        } else {
            TwineSessionManager.getInstance().fetchPeopleILiked(false);
        }
    }

    private RandomRewardWrapper getOrCreateRandomRewardWrapper() {
        // Returns the existing wrapper if there is one. Otherwise it wraps the session's current
        // RandomRewardStatus, or returns null when there is none. The field itself is assigned by
        // refreshContent.
        RandomRewardWrapper randomRewardWrapper = this.randomRewardWrapper;
        if (randomRewardWrapper == null) {
            if (TwineSessionManager.getInstance().getRandomRewardStatus() != null) {
                randomRewardWrapper = new RandomRewardWrapper(TwineSessionManager.getInstance().getRandomRewardStatus());
            }
        }
        return randomRewardWrapper;
    }

    private PowerAccountAdWrapper getOrCreatePowerAccountAdWrapper() {
        final User user = UserDataManager.INSTANCE.getCachedUser();
        PowerAccountAdWrapper powerAccountAdWrapper = this.powerAccountAdWrapper;
        // A new ad row is built only for a user whose power account has expired and who has no
        // active fans unlock. An existing row is returned as is, whatever the user's state;
        // clearing it is left to the event handlers.
        if (powerAccountAdWrapper == null) {
            if (user != null && user.isPowerAccountExpired() && !user.isFansUnlockActive()) {
                final ArrayList<FeedUser> myFans = TwineSessionManager.getInstance().getMyFans();
                if (!CollectionUtils.isEmpty(myFans)) {
                    final ArrayList<FeedUser> feedUserWithoutMatches = new ArrayList<>();
                    for (FeedUser feedUser : myFans) {
                        // Eligible fans are those not matched by either record, not liked, not
                        // greeted and not blocked.
                        if (!user.isMatch(feedUser.id) && !feedUser.isMatched && !feedUser.isLiked() && !feedUser.hasSaidHi() && !ArrayUtil.contains(user.blockedUserIds, feedUser.id)) {
                            feedUserWithoutMatches.add(feedUser);
                        }
                    }
                    if (!CollectionUtils.isEmpty(feedUserWithoutMatches)) {
                        // With one eligible fan the index is 0; with three, nextInt(3) picks 0, 1
                        // or 2.
                        final int nexItem = feedUserWithoutMatches.size() > 1 ? new Random().nextInt(feedUserWithoutMatches.size()) : 0;
                        powerAccountAdWrapper = new PowerAccountAdWrapper(feedUserWithoutMatches.get(nexItem));
                        return powerAccountAdWrapper;
                    }
                } else {
                    // When the fan list is null or empty, a fetch is requested and this call
                    // returns null, so no ad row is shown yet.
                    TwineSessionManager.getInstance().fetchMyFans();
                }
            }
            return null;
        }
        return powerAccountAdWrapper;
    }

    private boolean hasConversationMessages() {
        // Returns true as soon as any conversation has a non-empty messages collection. A null or
        // empty list gives false.
        if (!TwineUtils.isNullOrEmpty(conversations)) {
            for (InboxConversation conversation : conversations) {
                if (!CollectionUtils.isEmpty(conversation.messages)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void showNewMembers(List<FeedUser> feedUsers) {
        if (!TwineUtils.isNullOrEmpty(feedUsers)) {
            binding.layoutNewMembers.setVisibility(View.VISIBLE);
            if (newMembersAdapter != null) {
                newMembersAdapter.updateItems(feedUsers);
                binding.rvNewMembers.scheduleLayoutAnimation();
            }
        } else {
            binding.layoutNewMembers.setVisibility(View.GONE);
        }
    }

    private void onUserStatusChanged(Boolean aBoolean) {
        // The loaded flag's value is ignored; any change simply triggers refreshContent.
        refreshContent();
    }

    private void openUserProfile(InboxUser inboxUser, FragmentActivity activity) {
        // The profile opens, with source "inbox_profile", only after the interstitial's
        // notifyClosed callback.
        if (activity instanceof BaseTwineActivity) {
            ((BaseTwineActivity) activity).runInterstitial(new AppodealInterstitialCallbacks() {
                @Override
                public void notifyClosed() {
                    FeedProfileActivity.launchActivity(activity, inboxUser.id, "inbox_profile");
                }
            });
        }
    }

    private void observeInboxService(final FragmentActivity activity) {
        // With no user data nothing is observed, so the adapter and list stay uninitialised.
        if (UserDataManager.INSTANCE.isUserMissing()) {
            return;
        }
        // This user is read once and handed to the adapter. A later change to the cached user does
        // not replace the adapter's copy here.
        final User user = UserDataManager.INSTANCE.getCachedUser();
        TwineApplication.instance.getInboxServiceLiveData().observe(this, new Observer<InboxService>() {
            @Override
            public void onChanged(InboxService inboxService) {
                if (inboxService == null) return;
                // The observer removes itself on the first non-null service, so the list setup
                // runs only once. Null emissions are skipped without removing it.
                TwineApplication.instance.getInboxServiceLiveData().removeObserver(this); // only needed for the first load
                layoutManager = new TwineLinearLayoutManager(activity);
                conversations = inboxService.getConversations();
                adapter = new InboxConversationsRecyclerViewAdapter(requireContext(), user, conversations, itemClickListener);
                scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
                    @Override
                    public void onLoadMore(int page, int totalItemsCount) {
                        final InboxService inboxService = TwineApplication.instance.getInboxServiceOrConnect();
                        if (inboxService != null) {
                            // Endless scrolling asks the service for older conversations. Results
                            // arrive through InboxGetOlderConversationsEvent, which triggers
                            // refreshContent.
                            inboxService.loadOlderConversations();
                        }
                    }
                };
                // init recycler view with this setting only first time load.
                binding.rvConversations.setLayoutManager(layoutManager);
                binding.rvConversations.setAdapter(adapter);
                binding.rvConversations.addOnScrollListener(scrollListener);
                // Re-init fragment depend on init inbox service.
                refreshContent();
            }
        });
        // This observer stays registered for the fragment's lifecycle, unlike the service observer
        // above.
        TwineApplication.instance.getLocalConversationsLoadedLiveData().observe(this, aBoolean -> onUserStatusChanged(aBoolean));
    }

    private void loadConversations() {
        final InboxService inboxService = TwineApplication.instance.getInboxServiceOrConnect();
        if (inboxService != null) {
            // An empty list resets the endless-scroll page state and loads older conversations
            // from the start. Otherwise only newer ones are requested.
            if (CollectionUtils.isEmpty(conversations)) {
                scrollListener.reset();
                inboxService.loadOlderConversations();
            } else {
                inboxService.loadNewConversations();
            }
        } else {
            // With no service available, the spinner is stopped here so the pull-to-refresh does
            // not stay shown.
            binding.swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void openProfileForConversation(InboxConversation inboxConversation) {
        final InboxService inboxService = TwineApplication.instance.getInboxServiceOrConnect();
        if (inboxService != null) {
            InboxUser inboxUser = inboxService.getPartnerInboxUser(inboxConversation);
            if (inboxUser != null) {
                withActivity((activity) -> {
                    openUserProfile(inboxUser, activity);
                });
            }
        }
    }

    private void deleteConversation(int conversationId) {
        final InboxService inboxService = TwineApplication.instance.getInboxServiceOrConnect();
        if (inboxService != null) {
            // The blocking progress shown here is dismissed by the InboxDeleteConversationEvent
            // handler.
            mainActivity.showBlockingProgress(false);
            inboxService.deleteConversation(conversationId);
        }
    }

    private void updateEmptyState() {
        RandomRewardStatus randomRewardStatus = randomRewardWrapper != null ? randomRewardWrapper.getStatus() : null;
        // The empty layout is shown only when no conversation has messages and neither synthetic
        // row is present. A reward row whose status is deleted counts as absent. For example, no
        // messages plus a deleted reward and no ad row gives the empty layout.
        if (TwineUtils.isNullOrEmpty(conversations) || !hasConversationMessages()) {
            if (powerAccountAdWrapper == null && (randomRewardStatus == null || randomRewardStatus.isDeleted())) {
                binding.layoutEmpty.setVisibility(View.VISIBLE);
                binding.rvConversations.setVisibility(View.GONE);
                return;
            }
        }
        binding.layoutEmpty.setVisibility(View.GONE);
        binding.rvConversations.setVisibility(View.VISIBLE);
    }

    private void refreshConversationItem(int conversationId) {
        if (adapter != null) {
            int itemPosition = adapter.findPositionById(conversationId);
            // findPositionById may return a position outside the list; only positions in range are
            // rebound.
            if (itemPosition >= 0 && itemPosition < adapter.getItemCount()) {
                adapter.notifyItemChanged(itemPosition);
            }
        }
    }

    private void refreshContent() {
        // Jumps to the top only when the list is already at the top, so new items inserted above
        // stay visible without moving a user who has scrolled down.
        if (!binding.rvConversations.canScrollVertically(-1)) {
            binding.rvConversations.scrollToPosition(0);
        }
        powerAccountAdWrapper = getOrCreatePowerAccountAdWrapper();
        randomRewardWrapper = getOrCreateRandomRewardWrapper();
        // RecyclerView throws if its adapter changes while it is computing a layout. In that case
        // this refresh skips updating the ad rows.
        if (adapter != null && !binding.rvConversations.isComputingLayout()) {
            adapter.updateAds(powerAccountAdWrapper, randomRewardWrapper);
        }
        updateEmptyState();
        // Runs after the adapter update so the tutorial checks see the current conversations.
        scheduleTutorial();
        // hide progress
        binding.progressBar.setVisibility(View.GONE);
    }

    public boolean hideToolTip() {
        // Returns true only when a tooltip was showing and has now been hidden.
        if (toolTip != null && toolTip.isShowing()) {
            toolTip.hide();
            return true;
        }
        return false;
    }

    /**
     * A row type that fits into the conversation list because it extends InboxConversation. It
     * carries the fan to show in the power-account ad.
     */
    public static class PowerAccountAdWrapper extends InboxConversation {
        private final FeedUser feedUser;

        PowerAccountAdWrapper(FeedUser feedUser) {
            this.feedUser = feedUser;
        }

        public FeedUser getFeedUser() {
            return feedUser;
        }
    }

    /**
     * A row type for the random reward that extends InboxConversation. It carries the reward
     * status, which updateEmptyState checks for deletion.
     */
    public static class RandomRewardWrapper extends InboxConversation {
        private final RandomRewardStatus status;

        RandomRewardWrapper(RandomRewardStatus status) {
            this.status = status;
        }

        public RandomRewardStatus getStatus() {
            return status;
        }
    }

    private static class SpaceNewMembersItemDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        SpaceNewMembersItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Gives outer items a full gap at the strip's edge and inner items a half gap on each
            // side, so every gap between two items adds up to one full spacing. With spacing 30,
            // the first item gets left 30 and right 15, middle items 15 and 15, and the last item
            // 15 and 30; top and bottom are 30 each.
            if (parent.getLayoutManager() instanceof LinearLayoutManager && parent.getAdapter() != null) {
                final int position = parent.getChildAdapterPosition(view);
                if (position == 0) {
                    outRect.set(spacing, spacing, spacing / 2, spacing);
                } else if (position == parent.getAdapter().getItemCount() - 1) {
                    outRect.set(spacing / 2, spacing, spacing, spacing);
                } else {
                    outRect.set(spacing / 2, spacing, spacing / 2, spacing);
                }
            }
        }
    }

    /**
     * Member taps for which isDebounced() returns true are ignored. Accepted taps open the
     * member's profile behind an interstitial.
     */
    class OnMemberClickListener extends Debounceable implements NewMembersAdapter.OnItemClickListener {

        OnMemberClickListener(long debounceThresholdMillis) {
            super(debounceThresholdMillis);
        }

        @Override
        public void onItemClick(View v, FeedUser feedUser) {
            if (!isDebounced()) {
                withActivity((activity) -> {
                    openMemberProfile(feedUser, activity);
                });
            }
        }

        private void openMemberProfile(FeedUser feedUser, FragmentActivity activity) {
            if (activity instanceof BaseTwineActivity) {
                ((BaseTwineActivity) activity).runInterstitial(new AppodealInterstitialCallbacks() {
                    @Override
                    public void notifyClosed() {
                        // Tracking and the profile launch with source "new_faces" both run only
                        // once the interstitial has closed.
                        TrackingUtil.trackViewNewFace();
                        FeedProfileActivity.launchActivity(activity, feedUser.id, "new_faces");
                    }
                });
            }
        }
    }
}
