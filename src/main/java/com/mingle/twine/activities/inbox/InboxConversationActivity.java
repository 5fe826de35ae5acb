/*
 * Hosts one inbox chat screen, plus the static entry points that open it. Callers use
 * openConversation or openConversationWithTarget. These hold a shared navigation lock, resolve or
 * fetch the conversation through InboxService, usually show an interstitial, and start this
 * activity with either a conversation id or a set of target-user extras. Once InboxService is
 * available, the activity resolves the conversation from those extras, binds a header for the
 * partner and shows an InboxConversationFragment. For a known partner it also loads the partner's
 * feed profile to check its status. EventBus events refresh, replace or close the screen when
 * their ids match the intent, and a pending encounter like masks the header name and blurs the
 * photo.
 */
package com.mingle.twine.activities.inbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;

import com.appodeal.ads.Appodeal;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.mingle.DutchCupid.R;
import com.mingle.global.utils.ArrayUtil;
import com.mingle.global.utils.GlideUtil;
import com.mingle.global.utils.ToastUtil;
import com.mingle.inbox.interfaces.InboxGetConversationCallback;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxUser;
import com.mingle.inbox.model.eventbus.net.InboxDeleteConversationEvent;
import com.mingle.inbox.model.eventbus.net.InboxGetConversationEvent;
import com.mingle.inbox.model.eventbus.net.InboxUpdateEncounterLikeEvent;
import com.mingle.inbox.model.eventbus.net.InboxUpdateProfileForConversationEvent;
import com.mingle.inbox.model.eventbus.net.NewConversationEvent;
import com.mingle.inbox.services.InboxService;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.activities.feedusers.FeedProfileActivity;
import com.mingle.twine.activities.poweraccount.PowerAccountActivity;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.databinding.ActivityInboxConversationBinding;
import com.mingle.twine.fragments.dialog.FeedUserStatusDialogFragment;
import com.mingle.twine.fragments.dialog.FreeChatConfirmDialog;
import com.mingle.twine.fragments.dialog.report.ReportUserDialogFragment;
import com.mingle.twine.fragments.feedusers.FeedProfileBottomSheetFragment;
import com.mingle.twine.fragments.inbox.InboxConversationFragment;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;
import com.mingle.twine.models.UserPhoto;
import com.mingle.twine.models.eventbus.RemoveFeedUserEvent;
import com.mingle.twine.repository.AppRepository;
import com.mingle.twine.utils.BlurTransformation;
import com.mingle.twine.utils.DebouncedOnClickListener;
import com.mingle.twine.utils.TwineDialogHelper;
import com.mingle.twine.utils.TwineUtils;
import com.mingle.twine.utils.ads.AppodealHelper;
import com.mingle.twine.utils.ads.callbacks.AppodealInterstitialCallbacks;
import com.mingle.twine.utils.ads.callbacks.AppodealRewardedVideoCallbacks;
import com.mingle.twine.utils.scheduler.SchedulerUtils;
import com.mingle.twine.utils.tracking.TrackingUtil;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.HttpException;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Implements the bottom-sheet listener so that report and block requests from the profile sheet
 * act on this screen's target user.
 */
public class InboxConversationActivity extends BaseTwineActivity implements FeedProfileBottomSheetFragment.ProfileBottomSheetInteractionListener {

    /**
     * The activity reads two kinds of intents. One carries only a conversation id. The other
     * carries target-user extras (ids, name, photo, gender, verified, ad flag) and no conversation
     * id. Any missing int extra reads back as -1.
     */
    private static final String EXTRA_CONVERSATION_ID = "conversation_id";
    private static final String EXTRA_TARGET_USER_ID = "target_user_id";
    private static final String EXTRA_TARGET_INBOX_USER_ID = "target_inbox_user_id";
    private static final String EXTRA_TARGET_NAME = "target_name";
    private static final String EXTRA_TARGET_PHOTO = "target_photo";
    private static final String EXTRA_TARGET_GENDER = "target_gender";
    private static final String EXTRA_TARGET_VERIFIED = "target_verified";
    private static final String EXTRA_DIRECT_CHAT_BY_AD = "is_direct_chat_by_ad";

    /**
     * Static, so one lock covers every caller of the open methods in the process. While it is
     * true, both open methods return at once without doing anything.
     */
    private static boolean navigationLocked;
    /**
     * Created lazily on the main looper and reused. It posts the delayed unlock in
     * setNavigationLocked.
     */
    private static Handler resetHandler;
    /**
     * Holds the pending retry for an open call made before InboxService was ready. Each new retry
     * first removes every callback queued on it, so only the latest request is retried.
     */
    private static Handler retryHandler;

    private ActivityInboxConversationBinding binding;
    private InboxConversationFragment conversationFragment;
    /**
     * Null until a conversation with a non-zero id is loaded. It also stays null when the screen
     * was opened for a target user who has no conversation yet.
     */
    private InboxConversation conversation;
    /**
     * inboxUser is the partner resolved from the conversation by InboxService. feedUser is either
     * built from the intent's target extras or taken from the profile lookup in
     * onProfileStatusLoaded.
     */
    private InboxUser inboxUser;
    private FeedUser feedUser;
    private MenuItem flagMenuItem;
    private MenuItem encounterGuideMenuItem;
    /**
     * Guards requestProfileStatus so only one profile lookup is in flight. Both the success path
     * and the error path clear it.
     */
    private boolean loadingProfile;

    /**
     * Returns null until observeInboxService or a matching event has set the conversation.
     */
    public InboxConversation getCurrentConversation() {
        return conversation;
    }

    /**
     * Binds the layout before anything else because setupActionBar reads binding.toolbar. It then
     * waits for InboxService before any conversation work starts.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_inbox_conversation);
        setupActionBar();
        observeInboxService();
    }

    /**
     * Waits for the application's InboxService LiveData to hold a non-null service, then resolves
     * the conversation from the current intent on a background Single and picks the fragment to
     * show. onNewIntent calls this again, so each call registers a fresh observer.
     */
    private void observeInboxService() {
        TwineApplication.instance.getInboxServiceLiveData().observe(this, new Observer<InboxService>() {

            @Override
            public void onChanged(InboxService inboxService) {
                if (inboxService != null) {
                    // The observer removes itself on the first non-null service, so the loading
                    // below runs once per observeInboxService call even if the LiveData emits
                    // again.
                    TwineApplication.instance.getInboxServiceLiveData().removeObserver(this);

                    Intent intent = getIntent();
                    // -1 means the extra is absent. The lookup and the target-user branches below
                    // all test against -1.
                    int id = -1;
                    int targetUserId = -1;
                    int inboxUserId = -1;

                    if (intent != null) {
                        id = intent.getIntExtra(EXTRA_CONVERSATION_ID, -1);
                        targetUserId = intent.getIntExtra(EXTRA_TARGET_USER_ID, -1);
                        inboxUserId = intent.getIntExtra(EXTRA_TARGET_INBOX_USER_ID, -1);
                    }

                    final int finalId = id;
                    final int finalInboxUserId = inboxUserId;
                    final int finalTargetUserId = targetUserId;
                    final int finalInboxUserId1 = inboxUserId;
                    final int finalTargetUserId1 = targetUserId;
                    // A Single cannot emit null, so a missing conversation is returned as an empty
                    // InboxConversation. The subscriber turns its id of 0 back into null.
                    Single.fromCallable(() -> {
                        InboxConversation tempConversation = null;
                        // The conversation id wins over the target inbox user id. For example, an
                        // intent with conversation_id 42 and target_inbox_user_id 7 is looked up
                        // only by 42.
                        if (finalId != -1) {
                            tempConversation = inboxService.getConversation(finalId);
                        } else if (finalInboxUserId != -1) {
                            tempConversation = inboxService.getConversationByInboxUserId(finalInboxUserId);
                        }
                        if (tempConversation != null) {
                            return tempConversation;
                        }
                        return new InboxConversation();
                    })
                            .compose(SchedulerUtils.applySchedulers())
                            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(InboxConversationActivity.this, Lifecycle.Event.ON_DESTROY)))
                            .subscribe((loadedConversation) -> {
                                // The subscription is disposed at ON_DESTROY, so this code never
                                // runs on a destroyed activity. An id of 0 marks the placeholder
                                // from the callable.
                                conversation = loadedConversation == null || loadedConversation.id == 0 ? null : loadedConversation;

                                if (conversation != null) {
                                    inboxUser = inboxService.getPartnerInboxUser(conversation);
                                    if (inboxUser != null) {
                                        refreshInboxUser();

                                        // feedUser here is whatever the field holds at this
                                        // moment. After onNewIntent it is null, and
                                        // requestProfileStatus fills it in later.
                                        conversationFragment = InboxConversationFragment.newInstance(conversation.id, feedUser);

                                        // A partner with a real id gets the server profile check.
                                        // A partner with id 0 is treated as unknown, and the
                                        // screen falls back to the intent's target extras when
                                        // both target ids are present. If neither holds, the plain
                                        // fragment is shown without a status check.
                                        if (inboxUser.id != 0) {
                                            requestProfileStatus();
                                        } else if (finalInboxUserId1 != -1 && finalTargetUserId1 != -1) {
                                            String name = intent.getStringExtra(EXTRA_TARGET_NAME);
                                            String photoUrl = intent.getStringExtra(EXTRA_TARGET_PHOTO);
                                            String gender = intent.getStringExtra(EXTRA_TARGET_GENDER);
                                            boolean verified = intent.getBooleanExtra(EXTRA_TARGET_VERIFIED, false);
                                            boolean directChatByAd = intent.getBooleanExtra(EXTRA_DIRECT_CHAT_BY_AD, false);

                                            // Passing the pending-like flag masks the name and
                                            // blurs the photo while an encounter like is still
                                            // pending.
                                            bindHeader(photoUrl, name, verified, conversation.isEncounterLikePending());

                                            // Builds a minimal FeedUser from the extras only. It
                                            // has ids, name (empty if missing), small photo URL,
                                            // gender and verified flag, and no server data.
                                            feedUser = new FeedUser();
                                            feedUser.id = finalTargetUserId1;
                                            feedUser.inboxUserId = finalInboxUserId1;
                                            feedUser.name = name != null ? name : "";
                                            UserPhoto primaryPhoto = new UserPhoto();
                                            primaryPhoto.smallProfileUrl = photoUrl;
                                            feedUser.primaryPhoto = primaryPhoto;
                                            feedUser.gender = gender;
                                            feedUser.setVerified(verified);

                                            // Replaces the fragment created above with the
                                            // ad-aware variant keyed by inbox user id rather than
                                            // conversation id.
                                            conversationFragment = InboxConversationFragment.newInstanceForAd(finalInboxUserId1,
                                                    name,
                                                    feedUser,
                                                    directChatByAd);
                                        }
                                        // Runs only when a partner was resolved. If
                                        // getPartnerInboxUser returns null, no fragment is shown
                                        // here.
                                        showConversationFragment();
                                    }
                                } else if (finalInboxUserId1 != -1 && finalTargetUserId1 != -1) {
                                    String name = intent.getStringExtra(EXTRA_TARGET_NAME);
                                    String photoUrl = intent.getStringExtra(EXTRA_TARGET_PHOTO);
                                    String gender = intent.getStringExtra(EXTRA_TARGET_GENDER);
                                    boolean verified = intent.getBooleanExtra(EXTRA_TARGET_VERIFIED, false);
                                    boolean directChatByAd = intent.getBooleanExtra(EXTRA_DIRECT_CHAT_BY_AD, false);

                                    // There is no conversation here, so no like can be pending,
                                    // and the header is never masked or blurred.
                                    bindHeader(photoUrl, name, verified, false);

                                    feedUser = new FeedUser();
                                    feedUser.id = finalTargetUserId;
                                    feedUser.inboxUserId = finalInboxUserId;
                                    feedUser.name = name != null ? name : "";
                                    UserPhoto primaryPhoto = new UserPhoto();
                                    primaryPhoto.smallProfileUrl = photoUrl;
                                    feedUser.primaryPhoto = primaryPhoto;
                                    feedUser.gender = gender;
                                    feedUser.setVerified(verified);

                                    // The options menu may already exist, so the flag item is
                                    // shown now that feedUser is set. The conversation branch gets
                                    // the same update through refreshInboxUser.
                                    updateMenuVisibility();

                                    conversationFragment = InboxConversationFragment.newInstanceForAd(finalInboxUserId, name, feedUser, directChatByAd);
                                    showConversationFragment();
                                }
                            });
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both items use action views, so their click listeners go on those views rather than
        // through onOptionsItemSelected. findItem results are used without null checks, so the
        // menu resource must define both ids.
        getMenuInflater().inflate(R.menu.tw_activity_inbox_conversation_menu, menu);
        MenuItem flagMenuItem = menu.findItem(R.id.action_flag_user);
        this.flagMenuItem = flagMenuItem;
        View actionView = flagMenuItem.getActionView();
        if (actionView != null) {
            actionView.setOnClickListener(this::loadAndShowFeedUserMenu);
        }
        encounterGuideMenuItem = menu.findItem(R.id.action_encounter_guide);
        View encounterActionView = encounterGuideMenuItem.getActionView();
        if (encounterActionView != null) {
            encounterActionView.setOnClickListener(this::showEncounterGuide);
        }
        // The menu can be created before or after the conversation loads. Calling this here covers
        // the case where the data arrived first.
        updateMenuVisibility();
        return true;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxDeleteConversationEvent event) {
        // Closes the screen only when a delete of this exact conversation succeeded. The status is
        // compared case-insensitively.
        if (event.getStatus().equalsIgnoreCase("success")) {
            if (conversation != null && conversation.id == event.getConversationId()) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back is offered first to the fragment, then to the sticker input bar's panels. The
        // activity finishes only when neither consumes it. Without a fragment or sticker bar it
        // finishes at once.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                try {
                    if (conversationFragment == null || conversationFragment.getStickerInputBar() == null) {
                        finish();
                    } else if (!conversationFragment.handleBackPress()
                            && !conversationFragment.getStickerInputBar().hideAllPanels()) {
                        finish();
                    }

                } catch (Throwable throwable) {
                    // Any exception while handling back is logged and swallowed, so that back
                    // press neither finishes nor crashes.
                    Timber.d(throwable);
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (conversationFragment != null) {
            if (conversationFragment.getStickerInputBar() != null) {
                conversationFragment.getStickerInputBar().hideAllPanels();
            }
        }
        // The new intent replaces the old one because the event handlers and observeInboxService
        // all read extras through getIntent().
        setIntent(intent);
        // Clearing feedUser reopens requestProfileStatus's guard, so the new partner's profile is
        // fetched instead of reusing the old one.
        feedUser = null;
        setupActionBar();
        observeInboxService();

    }

    private void setupActionBar() {
        setSupportActionBar(binding.toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public void onReportRequested() {
        // -1 means no target could be resolved, and then nothing happens. A user UserDataManager
        // already lists gets the already-flagged error instead of the report dialog.
        int targetUserId = getTargetUserId();
        if (targetUserId != -1) {
            if (UserDataManager.INSTANCE.isUserInList(targetUserId)) {
                TwineDialogHelper.showCommonErrorDialog(this, getString(R.string.tw_already_flagged_user), null);
                return;
            }
            String targetName = getDisplayName();
            ReportUserDialogFragment.show(this, targetUserId, getTargetInboxUserId(), targetName);
        }
    }

    @Override
    public void onBlockRequested() {
        // Uses the partner's ids when the partner is known and falls back to feedUser's. With
        // neither set, no dialog appears.
        if (this.inboxUser != null) {
            String targetName = getDisplayName();
            showBlockConfirm(targetName, inboxUser.id, inboxUser.inboxUserId);
        } else {
            if (feedUser != null) {
                String targetName = getDisplayName();
                showBlockConfirm(targetName, feedUser.id, feedUser.inboxUserId);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RemoveFeedUserEvent removeFeedUserEvent) {
        // Closes the chat when another part of the app removes this same feed user. It matches on
        // feedUser.id only, so it does nothing before feedUser is set.
        if (feedUser != null && removeFeedUserEvent.getFeedUserId() == feedUser.id) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxGetConversationEvent event) {
        Intent intent = getIntent();
        InboxService inboxService = TwineApplication.instance.getInboxServiceOrConnect();
        // The status must equal "success" exactly. The event's conversation is adopted when its id
        // matches the intent's conversation id, or when the event's inbox user id matches the
        // intent's target inbox user id.
        if (intent != null
                && inboxService != null
                && "success".equals(event.getStatus())) {
            InboxConversation convo = event.getConversation();
            if (convo != null) {
                int id = intent.getIntExtra(EXTRA_CONVERSATION_ID, -1);
                int targetInboxUserId = intent.getIntExtra(EXTRA_TARGET_INBOX_USER_ID, -1);
                if (convo.id == id || event.getInboxUserId() == targetInboxUserId) {
                    conversation = convo;
                    refreshInboxUser();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxUpdateProfileForConversationEvent event) {
        Intent intent = getIntent();
        InboxService inboxService = TwineApplication.instance.getInboxServiceOrConnect();

        // Matches only by the intent's conversation id. After adopting the updated conversation,
        // it re-resolves the partner and retries the profile check, which does nothing once
        // feedUser is already loaded.
        if (intent != null
                && inboxService != null
                && "success".equalsIgnoreCase(event.getStatus())) {
            InboxConversation convo = event.getConversation();
            if (convo != null) {
                int id = intent.getIntExtra(EXTRA_CONVERSATION_ID, -1);
                if (convo.id == id) {
                    conversation = convo;
                    refreshInboxUser();
                    requestProfileStatus();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("CheckResult")
    public void onEvent(NewConversationEvent event) {
        // Looks the announced conversation up in InboxService, using the same empty placeholder as
        // elsewhere when it is missing. updateConversationIfMatches then decides whether it
        // belongs to this screen.
        Single.fromCallable(() -> {
            InboxConversation newConvo = null;
            InboxService inboxService = TwineApplication.instance.getInboxServiceOrConnect();
            if (inboxService != null) {
                newConvo = inboxService.getConversation(event.getConversationId());
            }
            if (newConvo != null) {
                return newConvo;
            }
            return new InboxConversation();
        }).compose(SchedulerUtils.applySchedulers())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(InboxConversationActivity.this, Lifecycle.Event.ON_DESTROY)))
                .subscribe((loadedConversation) -> {
                    updateConversationIfMatches(loadedConversation);
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxUpdateEncounterLikeEvent event) {
        // Acts only once this conversation's like is no longer pending. It rebinds the header, so
        // the real name and unblurred photo replace the masked ones.
        if (conversation != null
                && conversation.id == event.getConversationId()
                && !conversation.isEncounterLikePending()) {
            if (inboxUser != null) {
                bindHeader(inboxUser.profilePhotoUrl,
                        getDisplayName(),
                        inboxUser.isVerified(),
                        conversation.isEncounterLikePending());
            }
        }
    }

    /**
     * Uses the name-specific block message when a name is known and the generic one otherwise.
     * Confirming runs unblockUser, and the dialog has no cancel action.
     */
    private void showBlockConfirm(String name, int userId, int inboxUserId) {
        View.OnClickListener confirmClick = (v) -> unblockUser(userId, inboxUserId, v);
        if (!TextUtils.isEmpty(name)) {
            TwineDialogHelper.showConfirmDialog(	this,
                    "",
                    getString(R.string.tw_inbox_confirm_block_user, name),
                    confirmClick,
                    null);
        } else {
            TwineDialogHelper.showConfirmDialog(this,
                    "",
                    getString(R.string.tw_confirm_block_user),
                    confirmClick,
                    null);
        }
    }

    /**
     * Forwards the ids to performBlock with true. The clicked view is not used.
     */
    private void unblockUser(int userId, int inboxUserId, View v) {
        performBlock(userId, inboxUserId, true);
    }

    /**
     * Loads the avatar only for a non-empty URL, so an empty URL leaves the current image in
     * place. When conversationNoPrompt is true, the name is masked with maskMiddleCharacters and
     * the photo is blurred.
     */
    private void bindHeader(String photoUrl, String name, boolean verified, boolean conversationNoPrompt) {
        if (!TextUtils.isEmpty(photoUrl)) {
            GlideUtil.withRequestManager(this, (requestManager) -> loadProfilePhoto(photoUrl, conversationNoPrompt, requestManager));
        }
        String displayName = name;
        if (conversationNoPrompt) {
            displayName = TwineUtils.maskMiddleCharacters(name);
        }
        binding.tvName.setText(displayName);
        binding.imgVerified.setVisibility(verified ? View.VISIBLE : View.GONE);
        // The listener reads conversation and the target id at click time, not at bind time. A
        // click made after the like clears therefore opens the profile. The profile activity
        // starts in the interstitial's notifyClosed callback.
        binding.layoutHeader.setOnClickListener(new DebouncedOnClickListener(300L) {
            @Override
            public void onDebouncedClick(View view) {
                int targetUserId = getTargetUserId();
                // While the like is pending, or when no target id is known, the click does
                // nothing.
                boolean isBlocked = conversation != null && conversation.isEncounterLikePending();
                if (targetUserId != -1 && !isBlocked) {
                    runInterstitial(new AppodealInterstitialCallbacks() {
                        @Override
                        public void notifyClosed() {
                            FeedProfileActivity.launchActivity(InboxConversationActivity.this, targetUserId, "conversation_profile");
                        }
                    });
                }
            }
        });
    }

    private void loadProfilePhoto(String photoUrl, boolean conversationNoPrompt, RequestManager requestManager) {
        // The placeholder drawable is shown while loading and on failure. A pending like picks
        // BlurTransformation instead of CenterCrop, so the photo is never shown sharp in that
        // state.
        requestManager.load(photoUrl).placeholder(R.drawable.tw_avatar_placeholder).error(R.drawable.tw_avatar_placeholder)
                .dontAnimate()
                .transform(conversationNoPrompt
                        ? new BlurTransformation(TwineApplication.instance, 100)
                        : new CenterCrop())
                .into(binding.imgAvatar);
    }

    /**
     * Re-derives inboxUser from the current conversation and rebinds the header when a partner is
     * found. The menu is refreshed even when the partner lookup returns null.
     */
    private void refreshInboxUser() {
        InboxService inboxService = TwineApplication.instance.getInboxServiceOrConnect();
        if (inboxService != null && conversation != null) {
            inboxUser = inboxService.getPartnerInboxUser(conversation);
            if (inboxUser != null) {
                bindHeader(inboxUser.profilePhotoUrl, getDisplayName(), inboxUser.isVerified(), conversation.isEncounterLikePending());
            }
            updateMenuVisibility();
        }
    }

    private void requestProfileStatus() {
        InboxService inboxService = TwineApplication.instance.getInboxServiceOrConnect();
        // The assignment inside the condition also refreshes inboxUser as a side effect. The
        // lookup runs only when no profile is loaded, none is in flight, and the service and
        // partner are available.
        if (feedUser == null && !loadingProfile && inboxService != null
                && (inboxUser = inboxService.getPartnerInboxUser(conversation)) != null) {
            // Set before subscribing, so that a second call made while the request runs is skipped
            // by the guard above.
            loadingProfile = true;
            AppRepository.getInstance()
                    .getFeedUsers(Collections.singletonList(String.valueOf(inboxUser.id)), true)
                    .compose(SchedulerUtils.applySchedulers())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe((list) -> {
                        onProfileStatusLoaded(inboxService, list);
                    }, this::onProfileStatusError);
        }
    }

    /**
     * An empty result list leaves feedUser untouched but still clears loadingProfile. A later
     * requestProfileStatus can then try again.
     */
    private void onProfileStatusLoaded(InboxService inboxService, ArrayList<FeedUser> list) {
        if (!list.isEmpty()) {
            FeedUser profile = list.get(0);
            // A null or deleted profile gets the invalid text. A suspended or deactivated profile
            // gets the suspended text, and a banned one the banned text.
            if (profile == null || profile.isDeleted() || profile.isSuspended() || profile.isDeactivated() || profile.isBanned()) {
                FeedUserStatusDialogFragment dialog = FeedUserStatusDialogFragment
                        .newInstance(	profile != null && !profile.isDeleted()
                                ? profile.isSuspended() || profile.isDeactivated()
                                ? getString(R.string.banned_profile_suspended)
                                : getString(R.string.banned_profile)
                                : getString(	R.string.tw_profile_invalid),
                                getString(R.string.tw_back),
                                true);
                // Not cancelable, so the only way out is the button. Its handler always finishes
                // the activity.
                dialog.setCancelable(false);
                dialog.setOnButtonClickListener((v) -> handleStatusDismiss(profile, inboxService, v));
                dialog.show(getSupportFragmentManager(), FeedUserStatusDialogFragment.class.getName());
            }
            // Stored even when the profile is invalid, and it may be null. A null value lets
            // requestProfileStatus run again on a later profile event.
            feedUser = profile;
            if (conversationFragment != null) {
                conversationFragment.setFeedUser(profile);
            }
        }
        // Cleared on every path through this method, including an empty list.
        loadingProfile = false;
    }

    /**
     * Records the fetched user status against this conversation before closing. When the profile
     * entry was null, it only closes.
     */
    private void handleStatusDismiss(FeedUser profile, InboxService inboxService, View view) {
        if (profile != null) {
            inboxService.updateUserStatus(conversation, profile.userStatus);
        }
        finish();
    }

    /**
     * Only resets the guard. No error is shown and feedUser stays null, so a later trigger
     * retries.
     */
    private void onProfileStatusError(Throwable throwable) {
        loadingProfile = false;
    }

    /**
     * Prefers the partner when its id is non-zero, then feedUser. For example, a partner with id 0
     * and a feedUser with id 7 yields 7, and if neither is set it yields -1.
     */
    private int getTargetUserId() {
        if (inboxUser != null && inboxUser.id != 0) {
            return inboxUser.id;
        }
        if (feedUser != null && feedUser.id != 0) {
            return feedUser.id;
        }
        return -1;
    }

    /**
     * Chooses the source by the same .id test as getTargetUserId, so the returned inbox id always
     * belongs to the same object as the user id.
     */
    private int getTargetInboxUserId() {
        if (inboxUser != null && inboxUser.id != 0) {
            return inboxUser.inboxUserId;
        }
        if (feedUser != null && feedUser.id != 0) {
            return feedUser.inboxUserId;
        }
        return -1;
    }

    /**
     * Takes the name from the same source getTargetUserId would pick. While a like is pending, a
     * non-empty name is masked, and an empty name stays empty.
     */
    private String getDisplayName() {
        boolean isBlocked = conversation != null && conversation.isEncounterLikePending();
        String name = "";
        if (inboxUser != null && inboxUser.id != 0) {
            name = inboxUser.name;
        } else if (feedUser != null && feedUser.id != 0) {
            name = feedUser.name;
        }
        if (isBlocked && !TextUtils.isEmpty(name)) {
            name = TwineUtils.maskMiddleCharacters(name);
        }
        return name;
    }

    private void showEncounterGuide(View view) {
        TwineDialogHelper.showSimpleDialog(this, "", getString(R.string.encounter_guide_2), null);
    }

    /**
     * Returns a FeedUser carrying only the target id, or null when there is no target or
     * UserDataManager reports the user as blocked.
     */
    private FeedUser getTargetFeedUser() {
        int targetUserId = getTargetUserId();
        if (targetUserId == -1 || !UserDataManager.INSTANCE.isNotBlocked(targetUserId)) {
            return null;
        }
        FeedUser user = new FeedUser();
        user.id = targetUserId;
        return user;
    }

    private void showFeedUserMenu(FeedUser user) {
        if (user != null) {
            TwineDialogHelper.showFeedProfileBottomSheet(this, user, this);
        }
    }

    /**
     * The lookup runs in a Single so it is disposed with the activity. A null result shows no
     * sheet, and errors are only printed.
     */
    private void loadAndShowFeedUserMenu(View v) {
        Single.fromCallable(this::getTargetFeedUser)
                .compose(SchedulerUtils.applySchedulers())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(InboxConversationActivity.this, Lifecycle.Event.ON_DESTROY)))
                .subscribe((user) -> {
                    showFeedUserMenu(user);
                }, Throwable::printStackTrace);
    }

    /**
     * Ignores the empty placeholder (id 0) and does nothing if the intent or service is missing.
     */
    private void updateConversationIfMatches(InboxConversation loadedConversation) {
        Intent intent = getIntent();
        InboxService inboxService = TwineApplication.instance.getInboxServiceOrConnect();
        if (loadedConversation == null || loadedConversation.id == 0 || intent == null || inboxService == null) {
            return;
        }

        int intentConversationId = intent.getIntExtra(EXTRA_CONVERSATION_ID, -1);
        int intentInboxUserId = intent.getIntExtra(EXTRA_TARGET_INBOX_USER_ID, -1);
        InboxUser conversationUser = inboxService.getPartnerInboxUser(loadedConversation);
        // A match on either the conversation id or the partner's inbox user id adopts the
        // conversation. The second covers screens opened by target extras, whose conversation id
        // is -1.
        if (loadedConversation.id == intentConversationId
                || (conversationUser != null && conversationUser.inboxUserId == intentInboxUserId)) {
            conversation = loadedConversation;
            refreshInboxUser();
        }
    }

    /**
     * Toggles only the loading overlay. showConversationFragment hides the same overlay.
     */
    public void setLoading(boolean loading) {
        binding.layoutLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    private void showConversationFragment() {
        binding.layoutLoading.setVisibility(View.GONE);
        if (conversationFragment != null) {
            // commitAllowingStateLoss lets this run from an async callback after
            // onSaveInstanceState without an IllegalStateException. A fragment added after state
            // was saved may then not be restored.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layoutContent, conversationFragment, InboxConversationFragment.class.getName())
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Both items may be null before onCreateOptionsMenu runs. The flag item shows whenever either
     * a conversation or a target user is known, and the guide item only for encounter
     * conversations.
     */
    private void updateMenuVisibility() {
        if (flagMenuItem != null) {
            flagMenuItem.setVisible(conversation != null || feedUser != null);
        }
        if (encounterGuideMenuItem != null) {
            encounterGuideMenuItem.setVisible(conversation != null && conversation.isEncounterConversation());
        }
    }

    /**
     * Carries only the conversation id. The target extras then read as -1, so observeInboxService
     * looks up by id alone.
     */
    private static Intent buildConversationIntent(Context context, int conversationId) {
        Intent intent = new Intent(context, InboxConversationActivity.class);
        intent.putExtra(EXTRA_CONVERSATION_ID, conversationId);
        return intent;
    }

    /**
     * Carries no conversation id. The activity finds the conversation by inbox user id, or starts
     * a new chat from these extras when none exists.
     */
    private static Intent buildTargetIntent(Context context,
                                            int targetUserId,
                                            int inboxUserId,
                                            String targetName,
                                            String targetPhoto,
                                            String targetGender,
                                            boolean verified,
                                            boolean directChatByAd) {
        Intent intent = new Intent(context, InboxConversationActivity.class);
        intent.putExtra(EXTRA_TARGET_USER_ID, targetUserId);
        intent.putExtra(EXTRA_TARGET_INBOX_USER_ID, inboxUserId);
        intent.putExtra(EXTRA_TARGET_NAME, targetName);
        intent.putExtra(EXTRA_TARGET_PHOTO, targetPhoto);
        intent.putExtra(EXTRA_TARGET_GENDER, targetGender);
        intent.putExtra(EXTRA_TARGET_VERIFIED, verified);
        intent.putExtra(EXTRA_DIRECT_CHAT_BY_AD, directChatByAd);
        return intent;
    }

    /**
     * Locking takes effect at once. Unlocking is deferred by 1000 ms on the main looper, and
     * pending unlocks are never cancelled.
     */
    private static void setNavigationLocked(boolean locked) {
        if (locked) {
            navigationLocked = true;
            return;
        }

        if (resetHandler == null) {
            resetHandler = new Handler(Looper.getMainLooper());
        }
        resetHandler.postDelayed(() -> navigationLocked = false, 1000);
    }

    public static void openConversation(BaseTwineActivity activity, int conversationId) {
        // A call made while another open is still locked is dropped, not queued.
        if (navigationLocked) return;

        InboxService inboxService = TwineApplication.instance.getInboxServiceOrConnect();
        if (inboxService != null) {
            Single.fromCallable(() -> {
                // The lock is set inside the callable, so it runs on the computation thread that
                // subscribeOn selects.
                setNavigationLocked(true);
                InboxConversation tempConversation = inboxService.getConversation(conversationId);
                if (tempConversation != null) {
                    return tempConversation;
                }
                return new InboxConversation();
            })
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity, Lifecycle.Event.ON_DESTROY)))
                    .subscribe((conversation) -> {
                        // A cached conversation with a real id and no pending like opens directly
                        // after the interstitial. A placeholder or a pending-like conversation is
                        // fetched from the server instead.
                        if (conversation != null && conversation.id != 0 && !conversation.isEncounterLikePending()) {
                            activity.runInterstitial(new AppodealInterstitialCallbacks() {
                                @Override
                                public void notifyClosed() {
                                    setNavigationLocked(false);
                                    activity.startActivity(buildConversationIntent(activity, conversationId));
                                }
                            });
                        } else {
                            inboxService.fetchConversation(conversationId, new InboxGetConversationCallback() {
                                @Override
                                public void onConversationLoaded(InboxConversation conversation) {
                                    activity.runInterstitial(new AppodealInterstitialCallbacks() {
                                        @Override
                                        public void notifyClosed() {
                                            setNavigationLocked(false);
                                            // Uses the id of the conversation the server returned
                                            // rather than the requested one.
                                            activity.startActivity(buildConversationIntent(activity, conversation.id));
                                        }
                                    });
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Both failure paths release the lock and show the same
                                    // not-found dialog with the requested id.
                                    Timber.d(e);
                                    setNavigationLocked(false);
                                    TwineDialogHelper.showSimpleDialog(activity, activity.getString(R.string.tw_error), "Conversation not found: " + conversationId, null);
                                }
                            });
                        }
                    }, (e) -> {
                        Timber.d(e);
                        setNavigationLocked(false);
                        TwineDialogHelper.showSimpleDialog(activity, activity.getString(R.string.tw_error), "Conversation not found: " + conversationId, null);
                    });
        } else {
            // No InboxService yet: the same call is retried on the main looper after 1000 ms, and
            // this repeats until the service exists.
            if (retryHandler != null) {
                retryHandler.removeCallbacksAndMessages(null);
            }
            retryHandler = new Handler(Looper.getMainLooper());
            retryHandler.postDelayed(() -> openConversation(activity, conversationId), 1000);
        }
    }

    public static void openConversationWithTarget(BaseTwineActivity activity,
                                                  int targetUserId,
                                                  int inboxUserId,
                                                  String targetName,
                                                  String targetPhoto,
                                                  String targetGender,
                                                  boolean verified,
                                                  boolean directChatByAd,
                                                  String trackingSource) {
        if (navigationLocked) return;

        InboxService inboxService = TwineApplication.instance.getInboxServiceOrConnect();
        if (inboxService != null) {
            // Unlike openConversation, the lock is set synchronously here, before any lookup.
            setNavigationLocked(true);

            User currentUser = UserDataManager.INSTANCE.getCachedUser();
            // Without a cached current user, the call unlocks and returns with no message.
            if (currentUser == null) {
                setNavigationLocked(false);
                return;
            }
            // A target in the current user's blocked list gets an unblock prompt, and no chat
            // opens. Confirming calls the activity's unblockUser with both ids.
            if (ArrayUtil.contains(currentUser.blockedUserIds, targetUserId)) {
                setNavigationLocked(false);
                TwineDialogHelper.showConfirmDialog(	activity,
                        "",
                        activity.getString(R.string.tw_unblock_required),
                        (view) -> activity.unblockUser(targetUserId, inboxUserId),
                        null);
                return;
            }

            // This lookup runs synchronously on the calling thread, against the service's stored
            // conversations.
            InboxConversation conversation = inboxService.getConversationByInboxUserId(inboxUserId);
            if (conversation != null && conversation.id != 0 && !conversation.isEncounterLikePending()) {

                activity.runInterstitial(new AppodealInterstitialCallbacks() {
                    @Override
                    public void notifyClosed() {
                        setNavigationLocked(false);
                        activity.startActivity(buildConversationIntent(activity, conversation.id));
                    }
                });
            } else {
                inboxService.fetchConversationByInboxUserId(	inboxUserId, new InboxGetConversationCallback() {
                    @Override
                    public void onConversationLoaded(InboxConversation convo) {
                        // Unlocked as soon as the fetch succeeds, before the interstitial. The
                        // direct-open path above unlocks only in notifyClosed.
                        setNavigationLocked(false);
                        // Builds both participants from local data and passes them to
                        // refreshUserProfiles. The map is keyed by the string form of each
                        // inboxUserId, for example "11" for the current user and "22" for the
                        // target.
                        HashMap<String, InboxUser> inboxUserHashMap = new HashMap<>();
                        InboxUser currentInboxUser = new InboxUser();
                        currentInboxUser.id = currentUser.id;
                        currentInboxUser.inboxUserId = currentUser.inboxUserId;
                        currentInboxUser.name = currentUser.name;
                        currentInboxUser.profilePhotoUrl = currentUser.getSmallProfileImageUrl();
                        currentInboxUser.setVerified(currentUser.isVerified());

                        InboxUser targetInboxUser = new InboxUser();
                        targetInboxUser.id = targetUserId;
                        targetInboxUser.inboxUserId = inboxUserId;
                        targetInboxUser.name = targetName;
                        targetInboxUser.profilePhotoUrl = targetPhoto;
                        targetInboxUser.setVerified(verified);

                        inboxUserHashMap.put(String.valueOf(currentInboxUser.inboxUserId), currentInboxUser);
                        inboxUserHashMap.put(String.valueOf(targetInboxUser.inboxUserId), targetInboxUser);
                        convo.refreshUserProfiles(inboxUserHashMap);
                        activity.runInterstitial(new AppodealInterstitialCallbacks() {
                            @Override
                            public void notifyClosed() {
                                activity.startActivity(	buildConversationIntent(activity, convo.id));
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.d(e);
                        setNavigationLocked(false);
                        // Only an HTTP 404 leads to the new-chat flow below. Any other error,
                        // including a non-HTTP one, ends in the generic toast with the exception
                        // message.
                        if (e instanceof HttpException) {
                            HttpException httpException = (HttpException) e;
                            Response response = httpException.response();
                            if (response != null && response.code() == 404) {
                                // When contact is allowed, a chat starts only for ad-driven direct
                                // chats from a user with approved media, passing false so
                                // startTargetChat shows an interstitial first. Everyone else gets
                                // the required-media sheet.
                                if (UserDataManager.INSTANCE.canContact(targetUserId)) {
                                    if (directChatByAd && currentUser.hasApprovedMedia()) {
                                        startTargetChat(activity, targetUserId, inboxUserId, targetName, targetPhoto, targetGender, verified, false);
                                    } else {
                                        activity.showRequiredMediaSheet();
                                    }
                                } else {
                                    // Contact is not allowed. A power account with approved media
                                    // on an ad-driven chat gets the free-chat dialog. A power
                                    // account without that gets the media sheet. A non-power
                                    // account gets an explanatory dialog.
                                    if (currentUser.isPowerAccount()) {
                                        if (directChatByAd && currentUser.hasApprovedMedia()) {
                                            // Enables ad auto-caching before the dialog appears,
                                            // ahead of the watch-ad choice.
                                            AppodealHelper.enableAutoCache(activity);
                                            String eventLabel = TrackingUtil.mapToChatSource(trackingSource);
                                            String title = activity.getString(R.string.send_message_question);
                                            String content = activity.getString(R.string.tw_send_message_without_matched_question);

                                            FreeChatConfirmDialog dialog = new FreeChatConfirmDialog(title,
                                                    content,
                                                    true,
                                                    currentUser.getHasDirectChatLimit());

                                            // Watching an ad runs showFreeChatAd. Upgrading opens
                                            // PowerAccountActivity with the mapped tracking label
                                            // and dismisses the dialog.
                                            dialog.setOnWatchAdClickListener(v -> showFreeChatAd(activity,
                                                    dialog,
                                                    targetUserId,
                                                    inboxUserId,
                                                    targetName,
                                                    targetPhoto,
                                                    targetGender,
                                                    verified,
                                                    v));
                                            dialog.setOnUpgradeClickListener(v -> {
                                                activity.startActivity(PowerAccountActivity.createIntent(activity, eventLabel));
                                                dialog.dismissAllowingStateLoss();
                                            });

                                            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                                            ft.add(dialog, FreeChatConfirmDialog.class.getSimpleName());
                                            ft.commitAllowingStateLoss();
                                        } else {
                                            activity.showRequiredMediaSheet();
                                        }
                                    } else {
                                        // Fills the target name into the resource string with
                                        // Locale.US, then parses it as HTML.
                                        Spanned content = TwineUtils.fromHtml(String.format(Locale.US,
                                                activity.getString(R.string.tw_free_chat_disable_message_content),
                                                targetName));

                                        // This dialog is built with neither a title nor the ad
                                        // option, so it only explains why the chat cannot start.
                                        FreeChatConfirmDialog dialog = new FreeChatConfirmDialog(null, content, false, false);
                                        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                                        ft.add(dialog, FreeChatConfirmDialog.class.getSimpleName());
                                        ft.commitAllowingStateLoss();
                                    }
                                }
                            } else {
                                ToastUtil.showToast(activity, activity.getString(R.string.tw_error_unknown) + ". Error: " + e.getMessage());
                            }
                        }
                    }

                    private void showFreeChatAd(BaseTwineActivity activity,
                                                FreeChatConfirmDialog dialog,
                                                int userId,
                                                int inboxUserId,
                                                String name,
                                                String photoUrl,
                                                String gender,
                                                boolean verified,
                                                View v) {
                        InboxService inboxService = TwineApplication.instance.getInboxServiceOrConnect();
                        // Checks for free-chat ads remaining on the service, then prefers a loaded
                        // rewarded video, then a loaded interstitial. If neither is loaded, it
                        // shows the initializing toast.
                        if (inboxService.hasFreeChatAds()) {
                            if (AppodealHelper.isRewardedVideoLoaded()) {
                                AppodealHelper.showRewardedVideoAtPlacement(activity, new AppodealRewardedVideoCallbacks() {
                                    @Override
                                    public void onRewardedVideoNotReady() {
                                        ToastUtil.showToast(activity, activity.getString(R.string.tw_reward_video_is_initializing));
                                    }

                                    @Override
                                    public void notifyShown() {
                                        // The dialog closes as soon as the video shows. The chat
                                        // starts only when the video reports that it finished.
                                        dialog.dismissAllowingStateLoss();
                                    }

                                    @Override
                                    public void onRewardedVideoClosed(boolean finished) {
                                        if (finished) {
                                            startTargetChat(	activity, userId, inboxUserId, name, photoUrl, gender, verified, true);
                                        }
                                    }
                                }, "direct_chat");
                            } else if (AppodealHelper.isInterstitialLoaded()) {
                                AppodealHelper.showInterstitial(activity, new AppodealInterstitialCallbacks() {
                                    @Override
                                    public void notifyClicked() {
                                        ToastUtil.showToast(activity, activity.getString(R.string.tw_reward_video_is_initializing));
                                    }

                                    @Override
                                    public void notifyExpired() {
                                        dialog.dismissAllowingStateLoss();
                                    }

                                    @Override
                                    public void onInterstitialClosed() {
                                        // Resets the library's interstitial callbacks to an empty
                                        // instance before starting the chat, so this handler is
                                        // not reused by later interstitials.
                                        Appodeal.setInterstitialCallbacks(new AppodealInterstitialCallbacks());
                                        startTargetChat( activity, userId, inboxUserId, name, photoUrl, gender, verified, true);
                                    }
                                });
                            } else {
                                ToastUtil.showToast(activity, activity.getString(R.string.tw_reward_video_is_initializing));
                            }
                        } else {
                            // No free-chat ads are left, so a toast is shown and the dialog stays
                            // open.
                            ToastUtil.showToast(activity, activity.getString(R.string.tw_free_chat_ads_out_of));
                        }
                    }
                });
            }
        } else {
            // Same retry scheme as openConversation, replacing any earlier pending retry with this
            // call's arguments.
            if (retryHandler != null) {
                retryHandler.removeCallbacksAndMessages(null);
            }
            retryHandler = new Handler(Looper.getMainLooper());
            retryHandler.postDelayed(() -> openConversationWithTarget(	activity,
                    targetUserId,
                    inboxUserId,
                    targetName,
                    targetPhoto,
                    targetGender,
                    verified,
                    directChatByAd,
                    trackingSource), 1000);
        }
    }

    /**
     * With directChatByAd true it opens the chat at once and marks the intent as ad-driven. The
     * ad-reward paths pass true. The 404 contact path passes false, so the chat opens only after
     * an interstitial closes.
     */
    private static void startTargetChat(BaseTwineActivity activity,
                                        int targetUserId,
                                        int inboxUserId,
                                        String targetName,
                                        String targetPhoto,
                                        String targetGender,
                                        boolean verified,
                                        boolean directChatByAd) {
        if (directChatByAd) {
            activity.startActivity(	buildTargetIntent(	activity, targetUserId, inboxUserId, targetName, targetPhoto, targetGender, verified, true));
        } else {
            activity.runInterstitial(new AppodealInterstitialCallbacks() {
                @Override
                public void notifyClosed() {
                    activity.startActivity(	buildTargetIntent(activity, targetUserId, inboxUserId, targetName, targetPhoto, targetGender, verified, false));
                }
            });
        }
    }
}
