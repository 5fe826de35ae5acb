/*
 * Shows the received-charms inbox as a paged RecyclerView. It keeps one in-memory list that is
 * merged with server pages, EventBus events and a local Room cache. onViewCreated builds the
 * adapter and scroll listener, then loads the first page with a null offset. Later pages pass the
 * last charm's latestCharmedAt as the offset. Every change to the list goes through sortCharms and
 * then refreshList, which switches between the list and the empty view, posts an adapter rebuild
 * and fills rows with feed users read from Room. Repository calls are tied by AutoDispose to
 * ON_DESTROY, so they are disposed when the fragment is destroyed.
 */
package com.mingle.twine.fragments.inbox;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.facebook.shimmer.Shimmer;
import com.google.android.gms.common.util.CollectionUtils;
import com.mingle.DutchCupid.R;
import com.mingle.global.utils.PixelUtil;
import com.mingle.global.utils.date.DateTimeUtil;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.activities.MainActivity;
import com.mingle.twine.activities.feedusers.FeedProfileActivity;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.data.UserSharedPrefs;
import com.mingle.twine.databinding.FragmentInboxCharmBinding;
import com.mingle.twine.fragments.BaseFragment;
import com.mingle.twine.models.Charm;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.FeedUserLoadedEvent;
import com.mingle.twine.models.eventbus.OpenMeetEvent;
import com.mingle.twine.models.eventbus.PowerAccountUpdatedEvent;
import com.mingle.twine.models.eventbus.ReceivedCharmEvent;
import com.mingle.twine.models.eventbus.ReceivedRewindEvent;
import com.mingle.twine.models.eventbus.RemoveFeedUserEvent;
import com.mingle.twine.models.eventbus.UnblockUserEvent;
import com.mingle.twine.models.eventbus.UnreadCharmsCountChangedEvent;
import com.mingle.twine.models.response.BaseError;
import com.mingle.twine.models.response.charm.CharmsResponse;
import com.mingle.twine.net.jobs.LoadUserProfileJob;
import com.mingle.twine.repository.AppRepository;
import com.mingle.twine.room.RoomDataBaseHelper;
import com.mingle.twine.utils.DebouncedOnClickListener;
import com.mingle.twine.utils.TwineDialogHelper;
import com.mingle.twine.utils.TwineUtils;
import com.mingle.twine.utils.ads.callbacks.AppodealInterstitialCallbacks;
import com.mingle.twine.utils.scheduler.SchedulerUtils;
import com.mingle.twine.views.adapters.EndlessRecyclerViewScrollListener;
import com.mingle.twine.views.adapters.InboxCharmsRecyclerViewAdapter;
import com.mingle.twine.views.recyclerview.TwineLinearLayoutManager;
import com.mingle.twine.views.skeleton.Skeleton;
import com.mingle.twine.views.skeleton.SkeletonScreen;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.CompletableSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class InboxCharmFragment extends BaseFragment {
    /**
     * Static, so every instance shares one value and it outlives a single fragment. This class
     * only stores and returns it through setSavedPosition and getSavedPosition.
     */
    private static int savedPosition;

    private FragmentInboxCharmBinding binding;

    /**
     * The adapter is built over this same list object. Whether an incoming charm replaces an entry
     * or is appended depends on Charm.equals, because every upsert here uses indexOf.
     */
    private final ArrayList<Charm> charms = new ArrayList<>();
    private InboxCharmsRecyclerViewAdapter adapter;
    private EndlessRecyclerViewScrollListener scrollListener;
    private SkeletonScreen skeletonScreen;

    private String source;

    /**
     * Handed to the adapter as its callback for the reward, row and delete actions.
     */
    private final InboxCharmsRecyclerViewAdapter.OnItemClickListener itemClickListener = new InboxCharmsRecyclerViewAdapter.OnItemClickListener() {
        @Override
        public void onRewardClicked(Charm charm) {
            if (charm == null) return;
            withActivity(activity -> {
                // The claim emits the updated charm. That charm is merged into its Room record and
                // saved. Only after the save completes is the in-memory list updated and the user
                // credited.
                AppRepository.getInstance()
                        .claimCharmReward(charm.id)
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(InboxCharmFragment.this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe((newCharm) ->
                                        ((CompletableSubscribeProxy) Completable.fromCallable(() -> {
                                            // Merge the local record with the new data
                                            RoomDataBaseHelper.mergeCharm(newCharm, true);
                                            saveCharm(newCharm);
                                            return null;
                                        })
                                                .compose(SchedulerUtils.applySchedulers())
                                                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(InboxCharmFragment.this, Lifecycle.Event.ON_DESTROY)))
                                        ).subscribe(() -> {
                                            // The credit comes from the clicked charm's
                                            // rewardableCoins, that is, the value from before the
                                            // claim, not from newCharm.
                                            UserDataManager.INSTANCE.addCredits(charm.rewardableCoins);

                                            // This is an upsert. An equal entry is replaced in
                                            // place, and otherwise the charm is appended.
                                            // sortCharms then restores newest-first order either
                                            // way.
                                            int index = charms.indexOf(newCharm);
                                            if (index >= 0) {
                                                charms.set(index, newCharm);
                                            } else {
                                                charms.add(newCharm);
                                            }

                                            sortCharms(charms);
                                            refreshList();

                                        }, Timber::d),
                                (e) -> Timber.d(e)
                        );

                // This check runs right after the claim is subscribed, not when it finishes. So
                // the dialog depends only on the stored flag. Clearing the flag afterwards limits
                // the dialog to one showing.
                if (UserSharedPrefs.getInstance().isSayHiRewardDialogOpened(activity)) {
                    TwineDialogHelper.showSayHiRewardDialog(activity);
                    UserSharedPrefs.getInstance().setSayHiRewardDialogOpened(activity, false);
                }
            });
        }

        @Override
        public void onItemClicked(Charm charm) {
            withActivity((activity) -> {
                if (charm == null) return;

                // The view request and the profile opening start together. The profile does not
                // wait for viewCharm to succeed.
                deleteCharmRemotely(charm);
                openCharmProfile(charm);

            });
        }

        // On confirm, handleDialogConfirm passes the charm to openCharm, which sends the
        // repository deleteCharm request.
        private void showDeleteConfirm(Charm charm, FragmentActivity activity) {
            var onClick = (View.OnClickListener) view -> handleDialogConfirm(charm, view);
            TwineDialogHelper.showConfirmDialogNoCancel(activity, null, getString(R.string.tw_delete_charm_message), onClick, null);
        }

        private void handleDialogConfirm(Charm charm, View view) {
            if (charm != null) {
                openCharm(charm);
            }
        }

        @Override
        public void onDeleteClicked(Charm charm) {
            withActivity(activity -> showDeleteConfirm(charm, activity));
        }
    };

    /**
     * A blocking progress indicator appears when the request is subscribed. On success,
     * onCharmViewed takes over. On failure, showCharmError dismisses the progress and reports the
     * error.
     */
    private void openCharm(Charm charm) {
        if (charm != null) {
            AppRepository.getInstance()
                    .deleteCharm(charm.id)
                    .doOnSubscribe(this::showMainProgress)
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(InboxCharmFragment.this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe((newCharm) -> onCharmViewed(charm, newCharm), this::showCharmError);
        }
    }

    /**
     * The charm is written to Room first, and it is removed from the list only once that write
     * completes. A failed write is ignored, so the row stays visible.
     */
    private void hideCharm(Charm charm) {
        if (charm != null) {
            Completable completable = RoomDataBaseHelper.insertCharm(charm);
            if (completable != null) {
                completable.compose(SchedulerUtils.applySchedulers())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(InboxCharmFragment.this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(() -> removeCharm(charm), (e) -> {
                        });
            }
        }
    }

    private void hideSkeleton() {
        if (skeletonScreen != null) {
            skeletonScreen.hide();
        }
    }

    /**
     * The Disposable parameter is there only so the method fits doOnSubscribe's consumer
     * signature. It is not read.
     */
    private void showMainProgress(Disposable disposable) {
        var activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showBlockingProgress(true);
        }
    }

    /**
     * The unread count drops only when both counters are positive, so it never goes below zero.
     * The event is posted in every case, so listeners can re-read the count.
     */
    private void onCharmViewed(Charm oldCharm, Charm newCharm) {
        if (getActivity() instanceof MainActivity) {
            hideCharm(oldCharm);
        }

        User mCurrentUser = UserDataManager.INSTANCE.getCachedUser();
        if (mCurrentUser != null && mCurrentUser.unreadCharmsCount > 0 && oldCharm.unViewedCharmsCount > 0) {
            mCurrentUser.unreadCharmsCount--;
        }

        EventBus.getDefault().post(new UnreadCharmsCountChangedEvent());
    }

    /**
     * A throwable that maps to an empty message still dismisses the progress, but no dialog is
     * shown.
     */
    private void showCharmError(Throwable throwable) {
        withActivity((activity) -> {
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).dismissProgress();
            }
            String error = TwineApplication.instance.getRetrofitHelperInstance().getErrorMessage(throwable);
            if (!TextUtils.isEmpty(error)) {
                TwineDialogHelper.showCommonErrorDialog(activity, error, null);
            }
        });
    }

    /**
     * This also dismisses the progress started by showMainProgress. On an empty list the remove,
     * sort and refresh are all skipped.
     */
    private void removeCharm(Charm charm) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).dismissProgress();
        }
        if (!CollectionUtils.isEmpty(charms)) {
            charms.remove(charm);
            sortCharms(charms);
            refreshList();
        }
    }

    private void onLoadCharmsError(Throwable throwable) {
        withActivity(activity -> showLoadError(throwable, activity));
    }

    /**
     * A null offset means the first page or a pull-to-refresh. It clears the list and resets the
     * scroll listener so paging starts over. After the clear, a match can only come from an
     * earlier duplicate in the same page, and the later copy wins. For later pages, a charm
     * already in the list keeps its existing copy. Example: the list holds A and B, and the second
     * page returns B and C; only C is appended.
     */
    private void onCharmsLoaded(String offset, ArrayList newCharms) {
        if (offset == null) {
            charms.clear();
            scrollListener.reset();
        }

        var feedUserIds = new ArrayList<String>();

        for (int i = 0; i < newCharms.size(); i++) {
            final Charm newCharm = (Charm) newCharms.get(i);
            int index = charms.indexOf(newCharm);
            if (index >= 0) {
                if (offset == null) {
                    charms.set(index, newCharm);
                }
            } else {
                charms.add(newCharm);
            }
            feedUserIds.add(String.valueOf(newCharm.feedUserId));
        }

        // Profile loads are queued for every charm in the page, one string id each, with repeats
        // included.
        LoadUserProfileJob.enqueueUsers(feedUserIds, null,
                false, true);

        sortCharms(charms);
        // The whole sorted list is saved, not only the new page.
        saveCharms(charms);

        refreshList();

        EventBus.getDefault().post(new UnreadCharmsCountChangedEvent());

        // The refresh spinner is stopped for both refresh loads and paging loads.
        binding.swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * The skeleton and the spinner are cleared first so the screen leaves its loading state. No
     * dialog is shown when the error is missing, has an empty message or carries the
     * "under_maintenance" code.
     */
    private void showLoadError(Throwable throwable, FragmentActivity activity) {
        hideSkeleton();
        binding.swipeRefreshLayout.setRefreshing(false);

        BaseError error = TwineApplication.instance.getRetrofitHelperInstance().parseError(throwable);
        if (error != null && !"under_maintenance".equals(error.getErrorCode()) && !TextUtils.isEmpty(error.getErrorMessage())) {
            TwineDialogHelper.showCommonErrorDialog(activity,
                    error.getErrorMessage(), null);
        }
    }

    /**
     * The activity argument is not used. The list is reloaded from the first page and the unread
     * count is fetched again.
     */
    private void refreshOnUnblock(FragmentActivity activity) {
        loadFirstPage();
        TwineApplication.instance.fetchUnreadCharmsCount();
    }

    /**
     * Ads are removed from the adapter, then the list is rebuilt.
     */
    private void refreshOnPowerUpdate(FragmentActivity activity) {
        adapter.removeAds();
        refreshList();
    }

    /**
     * This runs after the Room merge in onEvent(ReceivedCharmEvent) has completed. A charm already
     * in the list is merged again and then replaces its entry, and a new one is appended.
     */
    private void onReceivedCharm(ReceivedCharmEvent event) {
        int index = charms.indexOf(event.getCharm());
        if (index >= 0) {
            // Merge
            RoomDataBaseHelper.mergeCharm(event.getCharm(), false);
            charms.set(index, event.getCharm());
        } else {
            charms.add(event.getCharm());
        }
        sortCharms(charms);
        refreshList();
    }

    /**
     * Same request as loadFirstPage. It is the swipe-to-refresh callback.
     */
    private void reloadCharms() {
        loadCharms(null, false);
    }

    /**
     * The profile opens only from notifyClosed, once the interstitial reports it closed. A host
     * that is not a BaseTwineActivity opens nothing. The source falls back to "hi_profile" when
     * none was set.
     */
    private void showInterstitialThenProfile(Charm charm, FragmentActivity activity) {
        if (activity instanceof BaseTwineActivity) {
            ((BaseTwineActivity) activity).runInterstitial(new AppodealInterstitialCallbacks() {
                @Override
                public void notifyClosed() {
                    FeedProfileActivity.launchActivity(activity, charm.feedUserId, !TextUtils.isEmpty(source) ? source : "hi_profile");
                }
            });
        }
    }

    /**
     * The rebuild is skipped once the activity is finishing or the fragment is detached or being
     * removed. That is also what ends the retry loop.
     */
    private void refreshAdapterIfReady(RecyclerView recyclerView, InboxCharmsRecyclerViewAdapter adapter, Handler handler) {
        if (getActivity() != null && !getActivity().isFinishing()
                && isAdded() && !isDetached()
                && !isRemoving()) {
            if (recyclerView != null && adapter != null) {
                // RecyclerView does not allow adapter changes while it computes layout. In that
                // case the rebuild is re-posted to the same handler and tried again on a later
                // pass.
                if (!recyclerView.isComputingLayout()) {
                    adapter.rebuildItems();
                } else {
                    // Retry later while the RecyclerView is still computing its layout
                    postRefresh(handler, recyclerView, adapter);
                }
            }
        }
    }

    /**
     * The loop walks backwards so that removing an element does not skip the one after it. The
     * refresh and the count fetch run even when the list was already empty.
     */
    private void removeCharmsOfUser(int userId, FragmentActivity activity) {
        if (!CollectionUtils.isEmpty(charms)) {
            for (int i = charms.size() - 1; i >= 0; i--) {
                var charm = (Charm) charms.get(i);
                if (charm != null && charm.feedUserId == userId) {
                    charms.remove(charm);
                }
            }
        }
        refreshList();
        TwineApplication.instance.fetchUnreadCharmsCount();
    }

    /**
     * The unread count drops only when both counters are positive. The charm's unViewedCharmsCount
     * is then zeroed, viewedAt is stamped with the current time and the charm is saved. Only the
     * matching row is notified, not the whole list.
     */
    private void markCharmViewed(Charm charm, FragmentActivity activity) {
        User user = UserDataManager.INSTANCE.getCachedUser();
        if (user != null
                && user.unreadCharmsCount > 0
                && charm.unViewedCharmsCount > 0) {
            user.unreadCharmsCount--;
        }

        charm.unViewedCharmsCount = 0;
        charm.viewedAt = DateTimeUtil.formatDate(DateTimeUtil.getCurrentDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        saveCharm(charm);

        int index = charms.indexOf(charm);
        if (index >= 0) {
            charms.set(index, charm);
            if (adapter != null) {
                adapter.notifyItemChanged(index);
            }
        }

        EventBus.getDefault().post(new UnreadCharmsCountChangedEvent());
    }

    private void markViewed(Charm charm) {
        withActivity((activity) -> markCharmViewed(charm, activity));
    }

    /**
     * Rows are keyed by FeedUser.id, so a later user with the same id overwrites an earlier one.
     */
    private void updateFeedUsers(List feedUsers) {
        var sparseArray = new SparseArray<FeedUser>();
        for (Object feedUser : feedUsers) {
            var user = (FeedUser) feedUser;
            sparseArray.put(user.id, user);
        }

        if (adapter != null) adapter.updateUsers(sparseArray);
    }

    /**
     * Each page is merged into Room by cacheResponse before the subscriber sees it.
     * preContentEnabled is false for first-page loads and true for the pages requested by the
     * scroll listener.
     */
    private void loadCharms(final String offset, final boolean preContentEnabled) {
        AppRepository.getInstance()
                .getCharms(offset, preContentEnabled)
                .flatMap(this::cacheResponse)
                .compose(SchedulerUtils.applySchedulers())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe((newCharms) -> onCharmsLoaded(offset, (ArrayList) newCharms),
                        this::onLoadCharmsError);
    }

    public static InboxCharmFragment newInstance() {
        return new InboxCharmFragment();
    }

    private void openCharmProfile(Charm charm) {
        withActivity((activity) -> showInterstitialThenProfile(charm, activity));
    }

    /**
     * Each call queues one refreshAdapterIfReady attempt on the handler's looper.
     */
    private void postRefresh(Handler handler, RecyclerView recyclerView, InboxCharmsRecyclerViewAdapter adapter) {
        handler.post(() -> refreshAdapterIfReady(recyclerView, adapter, handler));
    }

    /**
     * Shared by RemoveFeedUserEvent and ReceivedRewindEvent. Either one drops every charm from
     * that feed user.
     */
    private void removeFeedUser(int feedUserId) {
        withActivity(activity -> removeCharmsOfUser(feedUserId, activity));
    }

    /**
     * Ignores a null charm. saveCharms below has no such check.
     */
    private static void saveCharm(Charm charm) {
        if (charm != null) {
            RoomDataBaseHelper.saveCharm(charm);
        }
    }

    private static void saveCharms(ArrayList charms) {
        RoomDataBaseHelper.saveCharms(charms);
    }

    /**
     * Sends the repository viewCharm request, and on completion marks the charm viewed locally.
     * Failures are only logged, so the charm stays unviewed.
     */
    private void deleteCharmRemotely(Charm charm) {
        if (charm != null) {
            AppRepository.getInstance()
                    .viewCharm(charm.id)
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(InboxCharmFragment.this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(() -> markViewed(charm),
                            Timber::d
                    );
        }
    }

    /**
     * Without a context this returns before the adapter and scroll listener exist. The adapter
     * receives the same charms list that the fragment mutates.
     */
    private void setupRecyclerView() {
        if (getContext() == null) return;
        Context context = getContext();

        adapter = new InboxCharmsRecyclerViewAdapter(context, charms, itemClickListener);

        var linearLayoutManager = new TwineLinearLayoutManager(context);
        binding.recyclerView.setLayoutManager(linearLayoutManager);
        // A changed row is bound again in the same holder, so a delete menu swiped open stays
        // open while the list refreshes.
        ((SimpleItemAnimator) binding.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Adds a one-dp gap above every row.
        binding.recyclerView.addItemDecoration(new SpaceItemDecoration(PixelUtil.dpToPx(context, 1)));
        binding.recyclerView.addOnScrollListener(scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The list is sorted newest first, so the last charm's latestCharmedAt is the
                // oldest one loaded, and it becomes the next page's offset. Nothing is requested
                // while the list is empty.
                if (!TwineUtils.isNullOrEmpty(charms)) {
                    Charm lastCharm = (Charm) charms.get(charms.size() - 1);
                    loadCharms(lastCharm.latestCharmedAt, true);
                }
            }
        });

        showSkeleton();
    }

    private void showSkeleton() {
        var shimmer = new Shimmer.AlphaHighlightBuilder()
                .setDuration(1500)
                .setRepeatMode(-1)
                .build();

        // The placeholder is bound over the real adapter. hideSkeleton removes it, either from
        // refreshList or from showLoadError.
        skeletonScreen = Skeleton.bind(binding.recyclerView, R.layout.inbox_charm_skeleton_view)
                .adapter(adapter)
                .frozen(false)
                .shimmer(shimmer)
                .count(8)
                .build();

        skeletonScreen.show();
    }

    /**
     * Sorts newest first by latestCharmedAt, compared as strings, so that format must sort in time
     * order. Pairs with a null element or a null latestCharmedAt on either side compare as equal.
     */
    private void sortCharms(ArrayList<Charm> charms) {
        Collections.sort(charms, (charm1, charm2) -> {
            if (charm2 != null && charm1 != null && charm2.latestCharmedAt != null && charm1.latestCharmedAt != null) {
                // Comparing charm2 against charm1 gives descending order. For the values "b" and
                // "a", the charm holding "b" comes first.
                return (charm2).latestCharmedAt.compareTo(charm1.latestCharmedAt);
            }
            return 0;
        });
    }

    /**
     * Each charm is merged into Room before the page reaches onCharmsLoaded. A null response or an
     * empty list becomes a new empty list. On a first page that clears the inbox and shows the
     * empty view.
     */
    private Single<ArrayList<Charm>> cacheResponse(CharmsResponse response) {
        return Single.just(response)
                .map((res) -> {
                    if (res != null
                            && res.getCharms().size() > 0) {
                        for (int i = 0; i < res.getCharms().size(); i++) {
                            RoomDataBaseHelper.mergeCharm(res.getCharms().get(i), false);
                        }
                        return res.getCharms();
                    } else {
                        return new ArrayList<Charm>();
                    }
                });
    }

    /**
     * The skeleton is hidden on every refresh. The INVISIBLE state keeps the hidden view's layout
     * space.
     */
    private void refreshList() {
        hideSkeleton();

        if (!TwineUtils.isNullOrEmpty(charms)) {
            binding.emptyView.setVisibility(View.INVISIBLE);
            binding.recyclerView.setVisibility(View.VISIBLE);
            // A new Handler is made on the calling thread's looper, and the adapter rebuild is
            // posted to it rather than run inline.
            postRefresh(new Handler(), binding.recyclerView, adapter);

            var feedUserIds = new ArrayList<String>();

            for (final Charm charm : charms) {
                // A feedUserId of 0 is skipped, so those charms get no Room user lookup.
                if (charm.feedUserId != 0) {
                    feedUserIds.add(String.valueOf(charm.feedUserId));
                }
            }

            if (!feedUserIds.isEmpty()) {
                // Users read from Room are pushed into the adapter by id through updateFeedUsers.
                Single<List<FeedUser>> postSingle = RoomDataBaseHelper.getUsersByIds(feedUserIds);
                if (postSingle != null) {
                    postSingle.compose(SchedulerUtils.applySchedulers())
                            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(InboxCharmFragment.this, Lifecycle.Event.ON_DESTROY)))
                            .subscribe(feedUsers -> updateFeedUsers((List) feedUsers));
                }
            }
        } else {
            binding.recyclerView.setVisibility(View.INVISIBLE);
            binding.emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void loadFirstPage() {
        loadCharms(null, false);
    }

    /**
     * After sorting this is the newest charm's id, or 0 when the list is empty.
     */
    public int getFirstCharmId() {
        if (!CollectionUtils.isEmpty(charms)) {
            Charm charm = (Charm) charms.get(0);
            return charm.id;
        }
        return 0;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here; the fragment framework attaches it.
        binding = FragmentInboxCharmBinding.inflate(inflater, container, false);
        binding.openMeetButton.setOnClickListener(
                new DebouncedOnClickListener(300L) {
                    @Override
                    public void onDebouncedClick(View view) {
                        EventBus.getDefault().post(new OpenMeetEvent());
                    }
                }
        );
        return binding.getRoot();
    }

    /**
     * Only the repository is cleared. The in-memory list and the screen are left as they are.
     */
    public void clearCharms() {
        AppRepository.getInstance()
                .clearCharms()
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(InboxCharmFragment.this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(() -> {
                }, Timber::d);
    }

    public void setSavedPosition(int position) {
        InboxCharmFragment.savedPosition = position;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UnblockUserEvent event) {
        withActivity(this::refreshOnUnblock);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setupRecyclerView must run before loadFirstPage, because onCharmsLoaded uses the adapter
        // and the scroll listener it creates.
        setupRecyclerView();
        loadFirstPage();

        binding.swipeRefreshLayout.setOnRefreshListener(this::reloadCharms);
    }

    public int getSavedPosition() {
        return savedPosition;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PowerAccountUpdatedEvent event) {
        // Refreshes only when a cached user exists.
        User mCurrentUser = UserDataManager.INSTANCE.getCachedUser();
        if (mCurrentUser != null) {
            withActivity(this::refreshOnPowerUpdate);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FeedUserLoadedEvent event) {
        // The adapter is updated directly, with no re-sort or rebuild.
        if (event == null || event.getFeedUsers() == null) return;

        var sparseArray = new SparseArray<FeedUser>();
        for (FeedUser feedUser : event.getFeedUsers()) {
            sparseArray.put(feedUser.id, feedUser);
        }
        adapter.updateUsers(sparseArray);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RemoveFeedUserEvent event) {
        removeFeedUser(event.getFeedUserId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ReceivedCharmEvent event) {
        // The charm is merged into Room first, and the list changes only after the merge
        // completes. A failed merge is ignored, so the list stays unchanged.
        if (event.getCharm() == null) return;

        Completable.fromCallable(() -> {
            RoomDataBaseHelper.mergeCharm(event.getCharm(), false);
            return null;
        }).compose(SchedulerUtils.applySchedulers())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(InboxCharmFragment.this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(() -> onReceivedCharm(event), (e) -> {
                });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ReceivedRewindEvent event) {
        removeFeedUser(event.getUserId());
    }

    /**
     * Sets a fixed top offset for every item, including the first.
     */
    private static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private final int spaceHeight;

        SpaceItemDecoration(int spaceHeightInPx) {
            spaceHeight = spaceHeightInPx;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = spaceHeight;
        }
    }
}
