/*
 * Runs a single inbox chat screen: it finds the conversation (or waits for a first message to
 * create one), lists its messages, and sends text, audio, photo, video, giphy, wave and
 * ice-breaker messages through the InboxService that TwineApplication provides. Setup runs in
 * order: onCreate reads the arguments, and onCreateContentView installs the sticker input bar, the
 * hidden photo picker, the session observer and the click and scroll listeners. The first service
 * state asks checkCanSendMessage for a result. That result becomes the CanSendMessageWrapper, and
 * then either loadConversation or fetchConversation runs. Later changes arrive as main-thread
 * EventBus events, each filtered by conversation id. They lead into refreshMessages, which posts
 * refreshRunnable on mainHandler, and into the banner, hint, ice-breaker and auto-delete updaters.
 * reloadConversation needs both the input bar and the conversation, so whichever of the two is set
 * second triggers it.
 */
package com.mingle.twine.fragments.inbox;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.material.appbar.AppBarLayout;
import com.mingle.DutchCupid.R;
import com.mingle.global.utils.ArrayUtil;
import com.mingle.global.utils.GlideUtil;
import com.mingle.global.utils.KeyboardUtil;
import com.mingle.global.utils.Log;
import com.mingle.global.utils.PathUtils;
import com.mingle.global.utils.ToastUtil;
import com.mingle.inbox.interfaces.InboxGetConversationCallback;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxGiphyContent;
import com.mingle.inbox.model.InboxMediaInfo;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.model.InboxPhotoInfo;
import com.mingle.inbox.model.InboxSeenTime;
import com.mingle.inbox.model.InboxUser;
import com.mingle.inbox.model.eventbus.net.InboxCanSendMessageEvent;
import com.mingle.inbox.model.eventbus.net.InboxDeleteMessageEvent;
import com.mingle.inbox.model.eventbus.net.InboxGetLatestMessageEvent;
import com.mingle.inbox.model.eventbus.net.InboxGetMoreMessageEvent;
import com.mingle.inbox.model.eventbus.net.InboxSendMessageEvent;
import com.mingle.inbox.model.eventbus.net.InboxUpdateEncounterLikeEvent;
import com.mingle.inbox.model.eventbus.net.InboxUploadAudioEvent;
import com.mingle.inbox.model.eventbus.net.InboxUploadPhotosEvent;
import com.mingle.inbox.model.eventbus.net.InboxUploadVideoEvent;
import com.mingle.inbox.model.eventbus.net.NewConversationEvent;
import com.mingle.inbox.model.eventbus.pusher.InboxConversationSeenEvent;
import com.mingle.inbox.model.eventbus.pusher.InboxMessageCreatedEvent;
import com.mingle.inbox.model.eventbus.pusher.InboxMessageDeletedEvent;
import com.mingle.inbox.model.eventbus.pusher.InboxRewindEncounterLikeEvent;
import com.mingle.inbox.model.response.CanSendMessageResponse;
import com.mingle.inbox.services.InboxService;
import com.mingle.inbox.utils.InboxUtils;
import com.mingle.sticker.delegate.InputBarActionHandler;
import com.mingle.sticker.fragments.sticker.StickerHolderFragment;
import com.mingle.sticker.models.GiphyData;
import com.mingle.sticker.models.InputBarData;
import com.mingle.sticker.widget.StickerInputBar;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.activities.feedusers.FeedProfileActivity;
import com.mingle.twine.activities.inbox.InboxConversationActivity;
import com.mingle.twine.activities.verifyaccount.VerifyPhotoActivity;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.data.UserSharedPrefs;
import com.mingle.twine.databinding.FragmentInboxConversationBinding;
import com.mingle.twine.databinding.LayoutInboxRemindedBinding;
import com.mingle.twine.databinding.LayoutInboxSourceBinding;
import com.mingle.twine.extensions.ViewExtensionsKt;
import com.mingle.twine.fragments.BaseFragment;
import com.mingle.twine.fragments.ai.IcebreakerGeneratorFragment;
import com.mingle.twine.fragments.dialog.InboxFlashMessagePreviewDialogFragment;
import com.mingle.twine.fragments.dialog.report.ReportMessageDialogFragment;
import com.mingle.twine.fragments.dialog.report.ReportUserDialogFragment;
import com.mingle.twine.gallery.entity.Item;
import com.mingle.twine.gallery.ui.MediaPreviewActivity;
import com.mingle.twine.gallery.ui.PhotoFragment;
import com.mingle.twine.gallery.ui.adapter.AlbumMediaAdapter;
import com.mingle.twine.models.AudioMessageModel;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.IceBreakMessage;
import com.mingle.twine.models.PlayerStateModel;
import com.mingle.twine.models.User;
import com.mingle.twine.models.UserPhoto;
import com.mingle.twine.models.UserSetting;
import com.mingle.twine.models.UserVideo;
import com.mingle.twine.models.eventbus.PowerAccountUpdatedEvent;
import com.mingle.twine.models.eventbus.UnblockUserEvent;
import com.mingle.twine.models.eventbus.VerificationPhotoEvent;
import com.mingle.twine.models.response.BaseError;
import com.mingle.twine.net.credentials.TwineCredentials;
import com.mingle.twine.repository.AppRepository;
import com.mingle.twine.utils.MlKitDetector;
import com.mingle.twine.utils.TwineDialogHelper;
import com.mingle.twine.utils.TwineSessionManager;
import com.mingle.twine.utils.TwineTutorialHelper;
import com.mingle.twine.utils.TwineUtils;
import com.mingle.twine.utils.ads.callbacks.AppodealInterstitialCallbacks;
import com.mingle.twine.utils.player.AudioPlayer;
import com.mingle.twine.utils.player.SingleAudioPlayer;
import com.mingle.twine.utils.scheduler.SchedulerUtils;
import com.mingle.twine.utils.tracking.TrackingScreenNames;
import com.mingle.twine.utils.tracking.TrackingUtil;
import com.mingle.twine.views.adapters.BottomEndlessRecyclerViewScrollListener;
import com.mingle.twine.views.adapters.IceBreakerAdapter;
import com.mingle.twine.views.adapters.InboxMessagesRecycleViewAdapter;
import com.mingle.twine.views.adapters.viewholder.MessageViewHolderListener;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.HttpException;

import timber.log.Timber;

public class InboxConversationFragment extends BaseFragment implements MessageViewHolderListener,
        StickerHolderFragment.OnInputBarReadyListener, IceBreakerAdapter.OnIceBreakerSelectListener,
        PhotoFragment.OnMediaClickListener {
    /**
     * Zero until known. It comes from the "conversation_id" argument, from a successful
     * first-message send result, or from the conversation that is finally loaded.
     * handleNewConversation compares incoming events against it.
     */
    private int conversationId;
    /**
     * Used only when there is no conversation yet, both as the recipient of sendFirstMessage and
     * as the second argument of checkCanSendMessage.
     */
    private int targetInboxUserId;
    /**
     * Fallback display name, used by getPartnerName when the service has no partner user for the
     * conversation.
     */
    private String targetName;
    /**
     * Passed unchanged to sendFirstMessage when the first message of a new conversation is sent.
     */
    private boolean isDirectChatByAd = false;
    /**
     * Stays null until the conversation is loaded or created. Most event handlers and UI updaters
     * return early or take a reduced path while it is null.
     */
    private InboxConversation conversation;
    /**
     * Both inbox users are resolved from the service whenever a conversation is applied.
     * otherInboxUser drives the blocked check and hasPartnerReplied.
     */
    private InboxUser currentInboxUser;
    private InboxUser otherInboxUser;
    /**
     * Set from outside through the factories, setFeedUser or updateFeedUser, never from the
     * arguments bundle. updateSendState does nothing while it is null.
     */
    private FeedUser feedUser;
    /**
     * Assigned only in configureInputBar from the cached user, so it stays null until the sticker
     * input bar reports ready.
     */
    private User currentUser;

    /**
     * Paging flags checked by loadMoreIfNeeded. isLastPage becomes true once an older page comes
     * back empty. isLoadingMessages is set before the latest page is requested and afterwards
     * mirrors the isLoading value of each paging event.
     */
    private boolean isLastPage = false;
    private boolean isLoadingMessages = false;

    /**
     * Rebuilt by setupConversation each time a conversation is loaded, so code holding an older
     * adapter instance sees stale positions.
     */
    private InboxMessagesRecycleViewAdapter messagesAdapter;
    private BottomEndlessRecyclerViewScrollListener endlessScrollListener;
    private FragmentInboxConversationBinding binding;

    private AudioPlayer audioPlayer;
    /**
     * Null means the can-send check has not answered yet. observeSession uses exactly that to
     * decide whether to ask again on every service state change.
     */
    private CanSendMessageWrapper canSendMessage;
    /**
     * Stops togglePanel from starting a second slide while one is running. It is cleared only by
     * the end listener of the message list animation.
     */
    private boolean isPanelAnimating = false;
    /**
     * Read once in onCreate from the channel setting. It decides whether the single
     * limitedIceBreakerButton or the full ice-breaker panel with its close button is shown and
     * hidden.
     */
    private boolean isLimitedMode = false;

    private IceBreakerAdapter iceBreakerAdapter;
    private PhotoFragment photoFragment;
    private StickerInputBar inputBar;

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment. Both
     * refreshRunnable and the one-second flash expiry are posted here, and onDestroyView removes
     * pending refreshes.
     */
    private final Handler mainHandler = new Handler();
    /**
     * The preview dialog opened last by a long-press tap. Other code checks whether it is still
     * visible to decide whether to refresh flash rows or to scroll on new messages.
     */
    private InboxFlashMessagePreviewDialogFragment flashPreviewFragment;
    /**
     * Id of the message the partner was last known to have seen. The seen event uses it to repaint
     * both the old and the new seen marker row, and refreshMessages recomputes it.
     */
    private long lastSeenMessageId = 0L;

    /**
     * Tracks scrolling so the new-message indicator disappears once the user reaches the bottom.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // canScrollVertically(1) is false only when the list cannot move further down, which
            // means the newest message is in view.
            if (!recyclerView.canScrollVertically(1)) {
                binding.newMessageIndicator.setVisibility(View.INVISIBLE);
            }

            updateScrollToBottomButton();
        }
    };

    /**
     * Calls the endless listener with zero deltas after every layout change. The load-more check
     * then also runs when the list size changes without a user scroll, for example after the
     * keyboard opens.
     */
    private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (endlessScrollListener != null && binding != null) {
                endlessScrollListener.onScrolled(binding.messagesRecyclerView, 0, 0);
            }
        }
    };

    /**
     * Click handling for message rows. Taps may run an interstitial, selections start a report,
     * and avatar taps open the sender's profile.
     */
    private final InboxMessagesRecycleViewAdapter.OnItemClickListener itemClickListener = new InboxMessagesRecycleViewAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            withActivity(activity -> refreshItemAndCheck(position, activity));
        }

        @Override
        public void onItemSelected(int position) {
            withActivity(activity -> reportMessage(position, activity));
        }

        // Repaints the tapped row first, then runs an interstitial with default callbacks if the
        // message is flagged isNotEligibleForContact. Without a BaseTwineActivity no ad runs.
        private void refreshItemAndCheck(int position, FragmentActivity activity) {
            if (messagesAdapter != null) {
                messagesAdapter.notifyItemChanged(position);
                InboxMessage item = messagesAdapter.getItem(position);
                if (item != null && item.isNotEligibleForContact()) {
                    if (activity instanceof BaseTwineActivity) {
                        ((BaseTwineActivity) activity).runInterstitial(new AppodealInterstitialCallbacks());
                    }
                }
            }
        }

        private void reportUserFromMessage(View view) {
            ReportUserDialogFragment.show(requireContext(), feedUser.id, feedUser.inboxUserId, getPartnerName());
        }

        // Marks the message reported locally and repaints its row, using its index in
        // conversation.messages as the adapter position. It then offers to report the whole user
        // unless the feed user is already in the user data list, with confirm opening the user
        // report and the other choice scheduling CS feedback. Any exception is swallowed, so the
        // report callback itself never fails.
        private void markMessageReported(InboxMessage message, FragmentActivity activity, long id) {
            try {
                message.isReported = true;
                int indexOf = conversation.messages.indexOf(message);
                if (indexOf != -1) {
                    messagesAdapter.notifyItemChanged(indexOf);
                }
                if (!UserDataManager.INSTANCE.isFeedUserInList(feedUser)) {
                    TwineDialogHelper.showConfirmDialogNoCancel(getContext(), "", getString(R.string.flag_report_this_user_also), view -> reportUserFromMessage(view), view -> {
                        if (activity instanceof BaseTwineActivity) {
                            ((BaseTwineActivity) activity).scheduleCsFeedback();
                        }
                    });
                }
            } catch (Exception e) {
            }
        }

        // Needs both the adapter and the feed user, because the report dialog and the follow-up
        // user report both use the partner's ids and name. A message already reported only gets a
        // toast, and no second report is filed.
        private void reportMessage(int position, FragmentActivity activity) {
            if (messagesAdapter == null || feedUser == null) {
                return;
            }
            InboxMessage item = messagesAdapter.getItem(position);
            if (item != null) {
                if (item.isReported) {
                    ToastUtil.showToast(activity, activity.getString(R.string.flag_message_already));
                } else {
                    ReportMessageDialogFragment.show(activity, item.id, getPartnerName(), id -> markMessageReported(item, activity, id));
                }
            }
        }

        @Override
        public void onItemViewClick(View view, int position) {
            if (messagesAdapter == null) {
                return;
            }
            InboxMessage message = messagesAdapter.getItem(position);
            // Local messages (not yet confirmed by the server) and messages without a user, such
            // as system lines, never open a profile.
            if (message != null && message.user != null && !message.isLocal) {
                handleUserTap(message.user);
            }
        }
    };

    /**
     * Long-press handling: it either shows copy and delete options, goes straight to a delete
     * confirmation, or opens a full-screen preview.
     */
    private final InboxMessagesRecycleViewAdapter.OnItemLongClickListener itemLongClickListener = new InboxMessagesRecycleViewAdapter.OnItemLongClickListener() {
        @Override
        public void onItemLongClick(View view, int position, boolean allowCopy, boolean isMine) {
            withActivity(activity -> {
                InboxMessage selectedMessage = messagesAdapter.getItem(position);
                if (selectedMessage == null) {
                    return;
                }

                // The options depend on the two flags. Copyable and mine gives Copy and Delete.
                // Copyable only gives Copy. Mine only skips the list and asks to confirm deletion.
                // Neither does nothing.
                if (allowCopy && isMine) {
                    String[] options = new String[]{
                            getString(R.string.tw_copy),
                            getString(R.string.tw_delete)
                    };
                    showMessageOptionsDialog(activity, selectedMessage, options);
                } else if (allowCopy) {
                    String[] options = new String[]{
                            getString(R.string.tw_copy)
                    };
                    showMessageOptionsDialog(activity, selectedMessage, options);
                } else if (isMine) {
                    confirmDeleteMessage(activity, selectedMessage);
                }
            });
        }

        @Override
        public void onItemLongClickTap(View view, int position, boolean isFlash) {
            InboxService inboxService = TwineApplication.instance.getInboxServiceOrConnect();
            InboxMessage selectedMessage = messagesAdapter != null ? messagesAdapter.getItem(position) : null;
            if (inboxService != null && selectedMessage != null) {
                if (selectedMessage.getGiphyContent() != null && !TextUtils.isEmpty(selectedMessage.getGiphyContent().mobileUrl)) {
                    flashPreviewFragment = InboxFlashMessagePreviewDialogFragment.newImageInstance(selectedMessage.getGiphyContent().mobileUrl);
                } else if (!TextUtils.isEmpty(selectedMessage.content) && !selectedMessage.content.contains("Sticker")) {
                    flashPreviewFragment = InboxFlashMessagePreviewDialogFragment.newTextInstance(selectedMessage.content);
                } else if (selectedMessage.attachedPhoto != null && (!TextUtils.isEmpty(selectedMessage.photoPath) || !TextUtils.isEmpty(selectedMessage.attachedPhoto.photoUrl)) && !"sticker".equals(selectedMessage.messageType)) {
                    String photoUrl = selectedMessage.attachedPhoto.photoUrl;
                    if (selectedMessage.isLocal && selectedMessage.photoPath != null && !TextUtils.isEmpty(selectedMessage.photoPath) && new File(selectedMessage.photoPath).exists()) {
                        photoUrl = "file://" + selectedMessage.photoPath;
                    }
                    flashPreviewFragment = InboxFlashMessagePreviewDialogFragment.newImageInstance(photoUrl);
                } else if (selectedMessage.attachedAudio != null && (!TextUtils.isEmpty(selectedMessage.audioPath) || !TextUtils.isEmpty(selectedMessage.attachedAudio.audioUrl))) {
                    String audioUrl = selectedMessage.attachedAudio.audioUrl;
                    if (selectedMessage.isLocal && !TextUtils.isEmpty(selectedMessage.audioPath) && new File(selectedMessage.audioPath).exists()) {
                        audioUrl = selectedMessage.audioPath;
                    }
                    flashPreviewFragment = InboxFlashMessagePreviewDialogFragment.newAudioInstance(audioUrl, position);
                } else if (selectedMessage.attachedVideo != null && (!TextUtils.isEmpty(selectedMessage.videoPath) || !TextUtils.isEmpty(selectedMessage.attachedVideo.videoUrl))) {
                    String videoUri = selectedMessage.attachedVideo.thumbnailUrl;
                    String videoPlayerUri = selectedMessage.attachedVideo.videoUrl;
                    if (selectedMessage.isLocal && !TextUtils.isEmpty(selectedMessage.videoPath) && new File(selectedMessage.videoPath).exists()) {
                        videoPlayerUri = selectedMessage.videoPath;
                        videoUri = selectedMessage.videoPath;
                    }
                    flashPreviewFragment = InboxFlashMessagePreviewDialogFragment.newVideoInstance(selectedMessage.conversationId, selectedMessage.id, videoUri, videoPlayerUri);
                } else if (!TextUtils.isEmpty(selectedMessage.stickerUrl)) {
                    flashPreviewFragment = InboxFlashMessagePreviewDialogFragment.newImageInstance(selectedMessage.stickerUrl);
                }
                // The viewed listener is attached just before showing. It only has an effect for
                // flash messages, through markMessageViewedThenExpire.
                if (flashPreviewFragment != null) {
                    flashPreviewFragment.setOnViewedListener(() -> markMessageViewedThenExpire(isFlash, selectedMessage, position));
                    flashPreviewFragment.show(getParentFragmentManager(), InboxFlashMessagePreviewDialogFragment.class.getSimpleName());
                }
            }
        }

        // For a flash message, viewing stamps it as viewed at once. One second later its row
        // refreshes so the expiry shows. Non-flash previews change nothing.
        private void markMessageViewedThenExpire(final boolean isFlash, final InboxMessage selectedMessage, final int position) {
            if (isFlash) {
                markMessageViewed(selectedMessage);

                mainHandler.postDelayed(() -> expireFlashMessage(position), 1000);
            }
        }

        private void expireFlashMessage(final int position) {
            onFlashMessageExpired(position);
        }
    };

    /**
     * viewedAt of 0 means the message was never opened. Only that first viewing stamps the local
     * time, sets isViewingFlashMessage and reports it to the service, so reopening does not report
     * it again. Nothing happens if the service is unavailable.
     */
    private void markMessageViewed(InboxMessage selectedMessage) {
        InboxService inboxService = TwineApplication.instance.getInboxServiceOrConnect();
        if (inboxService != null) {
            if (selectedMessage.viewedAt == 0L) {
                selectedMessage.viewedAt = System.currentTimeMillis();
                selectedMessage.isViewingFlashMessage = true;
                inboxService.markFlashMessageViewed(selectedMessage);
            }
        }
    }

    /**
     * Skipped entirely while the RecyclerView is computing a layout, because RecyclerView rejects
     * notify calls during layout. It also waits while the preview is still on screen, so the row
     * does not change under the open dialog.
     */
    public void onFlashMessageExpired(int position) {
        if (binding.messagesRecyclerView.isComputingLayout()) {
            return;
        }
        if (flashPreviewFragment == null || !flashPreviewFragment.isVisible()) {
            refreshItem(position);
        }
    }

    /**
     * Builds a local text message holding a waving-hand emoji, using the input bar's current flash
     * duration when the bar exists. With a conversation it carries the conversation id and the
     * current inbox user. Without one it carries only the cached user's inbox id.
     */
    private InboxMessage createWaveMessage() {
        InboxMessage message = new InboxMessage();
        if (conversation != null) {
            message.conversationId = conversation.id;
            message.inboxUserId = currentUser.inboxUserId;
            message.user = currentInboxUser;
        } else {
            User user = UserDataManager.INSTANCE.getCachedUser();
            if (user != null) {
                message.inboxUserId = user.inboxUserId;
            }
        }
        message.isLocal = true;
        message.messageType = "text";
        message.content = "👋";
        if (inputBar != null) {
            message.flashDuration = inputBar.getFlashChatDuration();
        }
        return message;
    }

    /**
     * Entry point for every outgoing message. With a conversation, the message is appended locally
     * before sendMessage so it shows immediately, and the send result later arrives as an
     * InboxSendMessageEvent. Without a conversation it shows a blocking progress dialog and calls
     * sendFirstMessage. The outcome comes back through InboxSendMessageEvent and
     * NewConversationEvent, which dismiss the dialog.
     */
    private void addMessage(InboxMessage message) {
        if (!validateAttachment(message)) {
            return;
        }
        InboxService inboxService = TwineApplication.instance.getInboxServiceOrConnect();
        if (inboxService == null) {
            return;
        }
        if (conversation != null) {
            appendMessage(message);
            inboxService.sendMessage(conversation, message);
            updateReplyHint();
            hideInputControls();
            return;
        }
        User user = UserDataManager.INSTANCE.getCachedUser();
        if (user == null) {
            return;
        }
        withActivity(activity -> ((BaseTwineActivity) activity).showProgressDialog(false));
        inboxService.sendFirstMessage(message, targetInboxUserId, user.name, isDirectChatByAd);
        hideInputControls();
    }

    /**
     * Adds the message to the shared list the adapter reads and copies its createdAt as the
     * conversation's last message time. It defers the repaint when a layout is in progress, but
     * always scrolls to the newest row.
     */
    private void appendMessage(InboxMessage message) {
        conversation.messages.add(message);
        conversation.lastMessageCreatedAt = message.createdAt;
        if (!binding.messagesRecyclerView.isComputingLayout()) {
            refreshMessages();
        }
        resetScrollState();
    }

    /**
     * Size limits for attachments. A photo path always passes and is checked first, so a message
     * with both photo and video paths is never size-checked. A video over 25 MiB (26,214,400
     * bytes) or an audio file over 5 MiB (5,242,880 bytes) is refused with a toast. File.length()
     * is 0 for a missing file, so a missing file passes.
     */
    private boolean validateAttachment(InboxMessage message) {
        if (!TextUtils.isEmpty(message.photoPath)) {
            return true;
        }
        if (!TextUtils.isEmpty(message.videoPath)) {
            if (new File(message.videoPath).length() > 25 * 1024 * 1024) {
                withActivity(activity -> ToastUtil.showToastOnMainThread(activity, activity.getString(R.string.global_maximum_file_size_is_mb, 25), Toast.LENGTH_LONG));
                return false;
            }
            return true;
        }
        if (!TextUtils.isEmpty(message.audioPath) && new File(message.audioPath).length() > 5 * 1024 * 1024) {
            withActivity(activity -> ToastUtil.showToastOnMainThread(activity, activity.getString(R.string.global_maximum_file_size_is_mb, 5), Toast.LENGTH_LONG));
            return false;
        }
        return true;
    }

    /**
     * Loads an older page only when no load is running, the last page has not been reached, the
     * list has rows, and the row at position 0 has a view type other than 0.
     */
    private void loadMoreIfNeeded() {
        if (isLoadingMessages || isLastPage || messagesAdapter == null || messagesAdapter.getItemCount() <= 0) {
            return;
        }
        boolean isHeaderShown = messagesAdapter.getItemViewType(0) != 0;
        if (isHeaderShown) {
            loadMoreMessages(true);
        }
    }

    /**
     * The service is asked only when the conversation already holds messages. The progress
     * indicator fades in regardless, and the InboxGetMoreMessageEvent handler fades it out again.
     */
    private void loadMoreMessages(boolean showProgress) {
        InboxService inboxService = TwineApplication.instance.getInboxServiceOrConnect();
        if (inboxService != null && conversation != null && !conversation.messages.isEmpty()) {
            inboxService.getMoreMessages(conversation.id);
        }
        binding.loadMoreProgress.animate().alpha(showProgress ? 1.0F : 0.0F).setDuration(200).start();
    }

    /**
     * Profiles stay closed while the encounter like is pending and before a conversation exists.
     */
    private void handleUserTap(InboxUser inboxUser) {
        if (conversation == null || conversation.isEncounterLikePending()) {
            return;
        }
        withActivity(activity -> openUserSheet(inboxUser, activity));
    }

    private void openUserSheet(InboxUser inboxUser, FragmentActivity activity) {
        if (activity instanceof BaseTwineActivity) {
            // The profile opens only once the interstitial is closed, so navigation never happens
            // on top of a visible ad. The source tag "conversation_profile" reaches the profile
            // screen as given.
            ((BaseTwineActivity) activity).runInterstitial(new AppodealInterstitialCallbacks() {
                @Override
                public void notifyClosed() {
                    FeedProfileActivity.launchActivity(activity, inboxUser.id, "conversation_profile");
                }
            });
        }
    }

    /**
     * Chooses between two header layouts. The source header is used when a conversation exists
     * that is not an encounter and the partner has not replied yet. Otherwise the normal header is
     * shown, with the encounter header added for encounter conversations. With updateDetails false
     * only visibilities change, which is how refreshRunnable calls it, so texts, images and
     * listeners are set only on full updates.
     */
    private void updateConversationHeader(boolean updateDetails) {
        if (conversation != null && !hasPartnerReplied() && !conversation.isEncounterConversation()) {
            binding.encounterHeader.container.setVisibility(View.GONE);
            binding.encounterBar.container.setVisibility(View.GONE);
            binding.normalHeader.setVisibility(View.GONE);

            // The source layout is inflated lazily, and only once. Later calls reuse the inflated
            // root.
            if (!binding.sourceStub.isInflated() && binding.sourceStub.getViewStub() != null) {
                binding.sourceStub.getViewStub().inflate();
            }
            binding.sourceStub.getRoot().setVisibility(View.VISIBLE);
            if (updateDetails) {
                LayoutInboxSourceBinding sourceBinding = (LayoutInboxSourceBinding) binding.sourceStub.getBinding();
                if (sourceBinding != null) {
                    sourceBinding.header.setVisibility(View.VISIBLE);

                    // All four source views are hidden first, so at most one is shown, picked by
                    // conversationSource ("hi", "like", "hot_pick") or, failing those, by a match
                    // with the feed user.
                    sourceBinding.hiSourceView.setVisibility(View.GONE);
                    sourceBinding.likeSourceView.setVisibility(View.GONE);
                    sourceBinding.hotPickSourceView.setVisibility(View.GONE);
                    sourceBinding.matchSourceView.setVisibility(View.GONE);

                    if ("hi".equalsIgnoreCase(conversation.conversationSource)) {
                        sourceBinding.hiSourceView.setVisibility(View.VISIBLE);
                    } else if ("like".equalsIgnoreCase(conversation.conversationSource)) {
                        sourceBinding.likeSourceView.setVisibility(View.VISIBLE);
                    } else if ("hot_pick".equalsIgnoreCase(conversation.conversationSource)) {
                        sourceBinding.hotPickSourceView.setVisibility(View.VISIBLE);
                    } else if (feedUser != null && (feedUser.isMatched || currentUser.isMatch(feedUser.id))) {
                        sourceBinding.matchSourceView.setVisibility(View.VISIBLE);

                        // Image loading goes through GlideUtil.withRequestManager. The partner
                        // picture prefers the primary photo and falls back to the primary video
                        // thumbnail. With neither, the placeholder in the layout stays.
                        GlideUtil.withRequestManager(requireContext(), manager -> loadCurrentUserAvatar(sourceBinding, manager));
                        if (feedUser.primaryPhoto != null) {
                            GlideUtil.withRequestManager(requireContext(), manager -> loadPartnerPhoto(sourceBinding, manager));
                        } else if (feedUser.primaryVideo != null) {
                            GlideUtil.withRequestManager(requireContext(), manager -> loadPartnerVideo(sourceBinding, manager));
                        }
                    }
                }
            }
        } else {
            if (binding.sourceStub.isInflated() && binding.sourceStub.getRoot().getVisibility() != View.GONE) {
                binding.sourceStub.getRoot().setVisibility(View.GONE);
            }
            if (binding.normalHeader.getVisibility() != View.VISIBLE) {
                binding.normalHeader.setVisibility(View.VISIBLE);
            }
            if (updateDetails) {
                if (conversation != null && conversation.isEncounterConversation()) {
                    if (conversation.isEncounterZodiac()) {
                        // The title is the encounter label and the zodiac or personality label
                        // joined by " - ". Other encounter kinds keep whatever title text is
                        // already set.
                        String headerEncounterTitle = String.format("%s - %s", getString(R.string.encounter), getString(R.string.encounter_zodiac));
                        binding.encounterHeader.titleText.setText(headerEncounterTitle);
                        binding.encounterBar.titleText.setText(headerEncounterTitle);
                    } else if (conversation.isEncounterPersonality()) {
                        String headerEncounterTitle = String.format("%s - %s", getString(R.string.encounter), getString(R.string.encounter_personality));
                        binding.encounterHeader.titleText.setText(headerEncounterTitle);
                        binding.encounterBar.titleText.setText(headerEncounterTitle);
                    }
                    // The gradient runs vertically over one text-size height. CLAMP repeats the
                    // end colours outside that band, so the title shows pink shading from top to
                    // bottom.
                    int startColor = ContextCompat.getColor(requireContext(), R.color.encounter_pink_center);
                    int endColor = ContextCompat.getColor(requireContext(), R.color.encounter_pink_end);
                    Shader shader = new LinearGradient(0, 0, 0, binding.encounterHeader.titleText.getTextSize(),
                            new int[]{startColor, endColor}, null, Shader.TileMode.CLAMP);
                    binding.encounterHeader.titleText.getPaint().setShader(shader);

                    updateEncounterBanner();

                    binding.encounterHeader.titleText.setOnClickListener(clickListener);
                    binding.encounterHeader.heartImage.setOnClickListener(clickListener);
                    binding.encounterBar.container.setOnClickListener(clickListener);
                    binding.encounterBar.heartImage.setOnClickListener(clickListener);

                    // The large encounter header starts visible and the compact bar invisible.
                    // appBarOffsetListener fades the bar in once the header is mostly scrolled
                    // away.
                    binding.encounterHeader.container.setVisibility(View.VISIBLE);
                    binding.encounterBar.container.setVisibility(View.INVISIBLE);
                    return;
                }
                binding.encounterHeader.container.setVisibility(View.GONE);
                binding.encounterBar.container.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows one of four heart states from who has liked the encounter: both (full heart and match
     * text), neither (empty heart and a prompt), only the current user (waiting status), or only
     * the partner (prompt plus status). The last two fall through to the half-heart images at the
     * end. Without the current inbox user or feed user, the texts and the heart are hidden.
     */
    private void updateEncounterBanner() {
        if (currentInboxUser == null || feedUser == null) {
            binding.encounterHeader.messageText.setVisibility(View.GONE);
            binding.encounterHeader.hintText.setVisibility(View.GONE);
            binding.encounterHeader.statusText.setVisibility(View.GONE);
            binding.encounterHeader.heartImage.setVisibility(View.GONE);
            return;
        }
        binding.encounterHeader.heartImage.setVisibility(View.VISIBLE);
        if (conversation.isEncounterLikedByUser(currentInboxUser.inboxUserId) && conversation.isEncounterLikedByUser(feedUser.inboxUserId)) {
            binding.encounterHeader.messageText.setVisibility(View.VISIBLE);
            binding.encounterHeader.hintText.setVisibility(View.GONE);
            binding.encounterHeader.statusText.setVisibility(View.GONE);
            binding.encounterHeader.messageText.setText(R.string.encounter_found_soul_match);
            binding.encounterHeader.heartImage.setImageResource(R.drawable.tw_inbox_heart_both);
            binding.encounterBar.heartImage.setImageResource(R.drawable.tw_inbox_heart_both);
            return;
        } else if (!conversation.isEncounterLikedByUser(currentInboxUser.inboxUserId) && !conversation.isEncounterLikedByUser(feedUser.inboxUserId)) {
            binding.encounterHeader.messageText.setVisibility(View.VISIBLE);
            binding.encounterHeader.hintText.setVisibility(View.VISIBLE);
            binding.encounterHeader.statusText.setVisibility(View.GONE);
            // The pronoun string is the "he" text only when the feed user's gender is "male",
            // ignoring case. Any other value, including null, uses the "she" text.
            String she_he = "male".equalsIgnoreCase(feedUser.gender) ? getString(R.string.tw_say_hi_confirm_dialog_he) : getString(R.string.tw_say_hi_confirm_dialog_she);
            binding.encounterHeader.messageText.setText(getString(R.string.encounter_want_to_know_more_about, she_he));
            binding.encounterHeader.hintText.setText(R.string.encounter_complete_the_heart_below);
            binding.encounterHeader.heartImage.setImageResource(R.drawable.tw_inbox_heart_none);
            binding.encounterBar.heartImage.setImageResource(R.drawable.tw_inbox_heart_none);
            return;
        } else if (conversation.isEncounterLikedByUser(currentInboxUser.inboxUserId)) {
            binding.encounterHeader.messageText.setVisibility(View.GONE);
            binding.encounterHeader.hintText.setVisibility(View.GONE);
            binding.encounterHeader.statusText.setVisibility(View.VISIBLE);
            binding.encounterHeader.statusText.setText(getString(R.string.encounter_wait_friend_complete_other_half, getPartnerName()));
        } else if (conversation.isEncounterLikedByUser(feedUser.inboxUserId)) {
            binding.encounterHeader.messageText.setVisibility(View.VISIBLE);
            binding.encounterHeader.hintText.setVisibility(View.VISIBLE);
            binding.encounterHeader.statusText.setVisibility(View.VISIBLE);
            String she_he = "male".equalsIgnoreCase(feedUser.gender) ? getString(R.string.tw_say_hi_confirm_dialog_he) : getString(R.string.tw_say_hi_confirm_dialog_she);
            binding.encounterHeader.messageText.setText(getString(R.string.encounter_want_to_know_more_about, she_he));
            binding.encounterHeader.hintText.setText(R.string.encounter_complete_the_heart_below);
            binding.encounterHeader.statusText.setText(getString(R.string.encounter_friend_completed_their_half, getPartnerName(), she_he, she_he));
        }
        binding.encounterHeader.heartImage.setImageResource(R.drawable.tw_inbox_heart_one);
        binding.encounterBar.heartImage.setImageResource(R.drawable.tw_inbox_heart_one);
    }

    /**
     * Loads the current user's profile image into the left source avatar, cropped to a circle,
     * with the same placeholder while loading and on failure.
     */
    private void loadCurrentUserAvatar(LayoutInboxSourceBinding sourceBinding, RequestManager manager) {
        manager
                .load(currentUser.getProfileImageUrl())
                .placeholder(R.drawable.tw_inbox_source_avatar_placeholder)
                .error(R.drawable.tw_inbox_source_avatar_placeholder)
                .circleCrop()
                .into(sourceBinding.myPhoto);
    }

    /**
     * Loads the small profile photo URL of the partner's primary photo into the right source
     * avatar.
     */
    private void loadPartnerPhoto(LayoutInboxSourceBinding sourceBinding, RequestManager manager) {
        manager
                .load(UserPhoto.getSmallProfileUrl(feedUser.primaryPhoto))
                .placeholder(R.drawable.tw_inbox_source_avatar_placeholder)
                .error(R.drawable.tw_inbox_source_avatar_placeholder)
                .circleCrop()
                .into(sourceBinding.partnerPhoto);
    }

    /**
     * Loads the partner's large video thumbnail, or an empty URL, into the same avatar. An empty
     * URL ends in the error placeholder.
     */
    private void loadPartnerVideo(LayoutInboxSourceBinding sourceBinding, RequestManager manager) {
        manager
                .load(UserVideo.getLargeThumbnailUrlOrEmpty(feedUser.primaryVideo))
                .placeholder(R.drawable.tw_inbox_source_avatar_placeholder)
                .error(R.drawable.tw_inbox_source_avatar_placeholder)
                .circleCrop()
                .into(sourceBinding.partnerPhoto);
    }

    /**
     * The adapter, layout manager, title and header listeners are built only once, and only if a
     * cached user exists. Later calls skip that block and only realign the list and show the
     * controls again, so the message list given on later calls is not applied.
     */
    private void createIceBreakerAdapter(List<IceBreakMessage> list, FragmentActivity activeActivity) {
        if (iceBreakerAdapter == null) {
            User user = UserDataManager.INSTANCE.getCachedUser();
            if (user != null) {
                String partnerName = getPartnerName();
                iceBreakerAdapter = new IceBreakerAdapter(partnerName);
                iceBreakerAdapter.setListener(this);
                LinearLayoutManager li = new LinearLayoutManager(activeActivity, LinearLayoutManager.HORIZONTAL, false);
                binding.iceBreakerList.setLayoutManager(li);
                binding.iceBreakerList.setAdapter(iceBreakerAdapter);
                iceBreakerAdapter.setMessages(list);

                SpannableStringBuilder builder;
                // The title formats the user's name into the string resource with Locale.US. That
                // name is then bolded inside the resulting spannable.
                builder = TwineUtils.applyTypefaceToSpans(String.format(Locale.US, getString(R.string.tw_ice_break_name), user.name), Typeface.DEFAULT_BOLD, user.name);
                binding.iceBreakerTitle.setText(builder, TextView.BufferType.SPANNABLE);

                binding.iceBreakerHeader.setOnClickListener(this::onExpandClick);
                binding.iceBreakerCloseButton.setOnClickListener(this::onCollapseClick);
            }
        }

        // A one-shot layout listener that removes itself on its first call, then copies the
        // panel's current offset onto the message list after the panel has been laid out.
        binding.iceBreakerList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (binding.iceBreakerList.getViewTreeObserver().isAlive()) {
                    binding.iceBreakerList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // keep the message list aligned with the ice breaker panel
                binding.messagesRecyclerView.setTranslationY(binding.iceBreakerPanel.getTranslationY());
            }
        });

        showInputControls();
    }

    /**
     * Builds the partner name in steps: the service's partner inbox user name, then targetName if
     * that is empty. While the encounter like is pending, the middle characters are masked. The
     * result is "" when every source is empty.
     */
    private String getPartnerName() {
        InboxService inboxService = TwineApplication.instance.getInboxServiceOrConnect();
        String partnerName = "";
        if (inboxService != null) {
            InboxUser partner = inboxService.getPartnerInboxUser(conversation);
            if (partner != null) {
                partnerName = partner.name;
            }
        }
        if (TextUtils.isEmpty(partnerName) && !TextUtils.isEmpty(targetName)) {
            partnerName = targetName;
        }
        if (conversation != null && conversation.isEncounterLikePending()) {
            partnerName = TwineUtils.maskMiddleCharacters(partnerName);
        }
        return partnerName;
    }

    private void preparePhotoFragment() {
        withActivity(this::addPhotoFragment);
    }

    /**
     * Reuses a picker already registered under its class-name tag in the activity's
     * FragmentManager. It adds the picker hidden, so togglePhotoPicker can later show it without
     * re-adding it.
     */
    private void addPhotoFragment(FragmentActivity activity) {
        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        photoFragment = (PhotoFragment) supportFragmentManager.findFragmentByTag(PhotoFragment.class.getName());
        if (photoFragment == null) {
            photoFragment = PhotoFragment.newInstance(true, true, true, false);
        }
        if (!photoFragment.isAdded()) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.photo_fragment, photoFragment, PhotoFragment.class.getName())
                    .hide(photoFragment)
                    .commit();
        }
    }

    /**
     * Gives the message list a bottom margin equal to the app bar height so the last rows are not
     * covered. If the bar has not been measured yet, it waits for one global layout and tries
     * again. The offset listener is registered only once the height is known.
     */
    private void setupAppBarOffset() {
        if (binding.appBarLayout.getMeasuredHeight() > 0) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) binding.messagesRecyclerView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, binding.appBarLayout.getMeasuredHeight());
            binding.messagesRecyclerView.requestLayout();

            binding.appBarLayout.addOnOffsetChangedListener(appBarOffsetListener);
        } else {
            binding.appBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (binding.appBarLayout.getViewTreeObserver().isAlive()) {
                        binding.appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    setupAppBarOffset();
                }
            });
        }
    }

    /**
     * Reduces the list's bottom margin as the app bar collapses. The margin is the bar height plus
     * verticalOffset, which is zero or negative. For example, height 200 and offset -50 give a
     * margin of 150. It applies only when a margin is already set or the list has fewer than 6
     * rows. It also fades the compact encounter bar in once the remaining bar height is no larger
     * than the bar itself. Any exception is printed and ignored.
     */
    private final AppBarLayout.BaseOnOffsetChangedListener appBarOffsetListener = new AppBarLayout.BaseOnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            try {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) binding.messagesRecyclerView.getLayoutParams();
                if (layoutParams.bottomMargin > 0 || (messagesAdapter != null && messagesAdapter.getItemCount() < 6)) {
                    int totalRange = appBarLayout.getMeasuredHeight();
                    int layoutMargin = totalRange + verticalOffset;
                    // A list that cannot scroll either way always follows the offset. A scrollable
                    // list follows it only while the bar is partly collapsed.
                    if (!binding.messagesRecyclerView.canScrollVertically(-1) &&
                            !binding.messagesRecyclerView.canScrollVertically(1)) {
                        layoutParams.setMargins(0, 0, 0, layoutMargin);
                        binding.messagesRecyclerView.requestLayout();
                    } else if (verticalOffset < 0) {
                        layoutParams.setMargins(0, 0, 0, layoutMargin);
                        binding.messagesRecyclerView.requestLayout();
                    }
                }
                if (conversation != null && conversation.isEncounterConversation()) {
                    final int totalRange = appBarLayout.getMeasuredHeight();
                    final int layoutMargin = totalRange + verticalOffset;
                    if (layoutMargin <= binding.encounterBar.container.getHeight()) {
                        if (binding.encounterBar.container.getVisibility() != View.VISIBLE) {
                            ViewExtensionsKt.setVisibilityWithFade(binding.encounterBar.container, View.VISIBLE, 300);
                        }
                    } else if (binding.encounterBar.container.getVisibility() != View.INVISIBLE) {
                        ViewExtensionsKt.setVisibilityWithFade(binding.encounterBar.container, View.INVISIBLE, 300);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The body behind refreshMessages. It does nothing once the fragment is finishing, detached or
     * removed. During an ongoing layout it re-posts itself through refreshMessages rather than
     * touching the adapter.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() == null || getActivity().isFinishing() || !isAdded() || isDetached() || isRemoving()) {
                return;
            }
            if (binding != null && messagesAdapter != null) {
                if (!binding.messagesRecyclerView.isComputingLayout()) {
                    messagesAdapter.refreshList();

                    // Only visibilities are updated here. The source header switches to the normal
                    // header once the list shows a reply from the partner.
                    updateConversationHeader(false);
                } else {
                    refreshMessages();
                }
            }
        }
    };

    /**
     * Opens an existing conversation by id. The feed user is stored on the instance rather than in
     * the arguments bundle.
     */
    public static InboxConversationFragment newInstance(int conversationId, FeedUser feedUser) {
        InboxConversationFragment fragment = new InboxConversationFragment();
        Bundle args = new Bundle();
        args.putInt("conversation_id", conversationId);
        fragment.setArguments(args);
        fragment.setFeedUser(feedUser);
        return fragment;
    }

    /**
     * Opens a chat with no conversation id: conversationId stays 0. The target inbox user id, name
     * and ad flag go into the arguments for the first-message path.
     */
    public static InboxConversationFragment newInstanceForAd(int otherInboxUserId, String otherUserName, FeedUser feedUser, boolean isDirectChatByAd) {
        InboxConversationFragment fragment = new InboxConversationFragment();
        Bundle args = new Bundle();
        args.putInt("target_inbox_user_id", otherInboxUserId);
        args.putString("target_name", otherUserName);
        args.putBoolean("is_direct_chat_by_ad", isDirectChatByAd);
        fragment.setArguments(args);
        fragment.setFeedUser(feedUser);
        return fragment;
    }

    public void setFeedUser(FeedUser feedUser) {
        this.feedUser = feedUser;
    }

    /**
     * A conversation whose status is "left" (ignoring case) keeps its cached messages but has
     * input disabled with an explanatory hint. Any other status requests the latest page. Both
     * paths then mark the conversation seen if unread and re-check blocking. The header is fully
     * redrawn only when a feed user is known.
     */
    private void reloadConversation() {
        if (conversation != null) {
            boolean hasLeftConversation = "left".equalsIgnoreCase(conversation.status);
            if (hasLeftConversation) {
                // inputBar is not null here, because both callers run this only after the input
                // bar is set.
                inputBar.disableWithHint(getString(R.string.tw_inbox_conversation_has_left));
                refreshMessages();

                binding.messagesRecyclerView.setVisibility(View.VISIBLE);
            } else {
                InboxService inboxService = TwineApplication.instance.getInboxServiceOrConnect();
                if (inboxService != null) {
                    // Paging back waits for the latest page, which the older pages are anchored to.
                    isLoadingMessages = true;
                    inboxService.getLatestMessages(conversation.id);
                }
            }
        }

        persistIfNeeded();
        checkBlockedState();
        if (feedUser != null) {
            updateConversationHeader(true);
        }
    }

    /**
     * Runs only once a conversation exists. The check uses otherInboxUser, so it has nothing to
     * test without one.
     */
    private void checkBlockedState() {
        if (conversation != null) {
            withActivity(this::checkBlockedStateOn);
        }
    }

    /**
     * isPartnerBlocked runs off the main thread through SchedulerUtils. The result toggles the
     * blocked banner. AutoDispose ties the subscription to this fragment's ON_DESTROY, so a late
     * result is dropped.
     */
    private void checkBlockedStateOn(FragmentActivity activity) {
        Single.fromCallable(() -> isPartnerBlocked(activity))
                .compose(SchedulerUtils.applySchedulers())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(blocked -> setBlockedBannerVisible(blocked), Throwable::printStackTrace);
    }

    /**
     * This runs on the io scheduler, and it posts the input bar and keyboard work to the UI thread
     * when the partner is unavailable.
     */
    private Boolean isPartnerBlocked(FragmentActivity activity) {
        // A missing otherInboxUser counts as not blocked. The input bar and keyboard are dismissed
        // only for a blocked partner.
        if (otherInboxUser != null && !UserDataManager.INSTANCE.isNotBlocked(otherInboxUser.id)) {
            activity.runOnUiThread(() -> {
                if (inputBar != null) {
                    inputBar.clearFocus();
                    KeyboardUtil.hideKeyboardFromWindow(activity, inputBar.getWindowToken());
                }
            });
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Only an unread conversation is marked, and only when the service is available, so reading an
     * already-read chat sends nothing.
     */
    private void persistIfNeeded() {
        if (TwineApplication.instance.getInboxServiceOrConnect() != null && InboxUtils.isUnread(conversation)) {
            persistConversation();
        }
    }

    /**
     * Sends the seen marker, saves the conversation, then marks it read. The service must exist.
     */
    private void persistConversation() {
        InboxService inboxService = TwineApplication.instance.getInboxServiceOrConnect();
        if (inboxService != null) {
            inboxService.sendSeen(conversation);
            inboxService.saveConversation(conversation);
            inboxService.markConversationReadIfUnread(conversation);
        }
    }

    /**
     * The capture button uses the same camera-permission route as the input bar's camera icon.
     */
    @Override
    public void onCaptureClick() {
        inputBarActionHandler.onCameraClick();
    }

    /**
     * Receives everything the sticker input bar reports: sends, camera, gallery, keyboard changes,
     * giphy picks and errors. Each action that needs an activity runs through withActivity.
     */
    private final InputBarActionHandler inputBarActionHandler = new InputBarActionHandler() {
        @Override
        public void onSend(InputBarData data) {
            if (data != null) {
                withActivity(activity1 -> sendInputBarData(data, activity1));
            }
        }

        @Override
        public void onCameraClick() {
            withActivity(this::showCameraPermissions);
        }

        @Override
        public boolean onHidePhotoPicker() {
            if (getActivity() != null) {
                return togglePhotoPicker(getActivity(), false);
            }
            return false;
        }

        @Override
        public void onKeyboardVisibilityChanged(boolean isKeyboardVisible) {
            // && binds tighter than ||, so the controls are hidden whenever the limited
            // ice-breaker button is visible, whatever the keyboard state. They are also hidden
            // when the keyboard opens over a visible panel. When the keyboard closes and an
            // adapter exists, ice breakers, the hint and auto-delete are re-evaluated.
            if (isKeyboardVisible && binding.iceBreakerPanel.getVisibility() == View.VISIBLE ||
                    binding.limitedIceBreakerButton.getVisibility() == View.VISIBLE) {
                hideInputControls();
            } else if (!isKeyboardVisible && iceBreakerAdapter != null) {
                refreshIceBreakers();
                updateReplyHint();
                updateAutoDelete();
            }

            // The spacer takes up space only while the keyboard is shown.
            binding.keyboardSpacer.setVisibility(isKeyboardVisible ? View.VISIBLE : View.GONE);
        }

        // A giphy pick without images gives no message and sends nothing. Otherwise it is sent
        // like any other message, the text field is cleared, and it is tracked as "giphy".
        @Override
        public void onGiphySelected(GiphyData data) {
            InboxMessage giphyMessage = createGiphyMessage(data);
            if (giphyMessage != null) {
                addMessage(giphyMessage);
                clearInputText();
                TrackingUtil.trackDirectMsgSent("giphy");
            }
        }

        // The auto-delete tutorial is shown at most once per stored flag, and only when
        // auto-delete is enabled. The flag is cleared right after showing.
        @Override
        public void onIcebreakerButtonShown(View btnIcebreaker) {
            withActivity(activity -> {
                if (UserSharedPrefs.getInstance().isNeedToShowAutoDeleteTutorial(activity) && isAutoDeleteEnabled()) {
                    TwineTutorialHelper.createPhotoPreviewTutorial(activity, btnIcebreaker, null)
                            .show();
                    UserSharedPrefs.getInstance().setNeedToShowAutoDeleteTutorial(activity, false);
                }
            });
        }

        @Override
        public void onGalleryClick() {
            // The picker opens only when checkMediaPermissions returns false. A true result leaves
            // it closed.
            withActivity(activity -> {
                if (!((BaseTwineActivity) activity).checkMediaPermissions()) {
                    togglePhotoPicker(activity, true);
                }
            });
        }

        @Override
        public void onMoreClick() {
        }

        @Override
        public void onError(String content) {
            withActivity(activity -> ToastUtil.showToastOnMainThread(activity, content, Toast.LENGTH_LONG));
        }

        // Casts to InboxConversationActivity. The request passes this fragment, the literal
        // arguments 2 and true, and the current auto-delete state.
        private void showCameraPermissions(FragmentActivity activity) {
            ((InboxConversationActivity) activity).requestCameraPermissions(InboxConversationFragment.this, 2, true, isAutoDeleteEnabled());
        }

        // Photos and videos are scanned off the main thread before sending. Text and audio are
        // sent at once. The scan is tied to the process lifecycle rather than this fragment, so it
        // keeps running after the fragment is destroyed. Completion and error both dismiss the
        // progress dialog the scan opened.
        private void sendInputBarData(InputBarData data, FragmentActivity activity) {
            if (data.getType() == InputBarData.Type.PHOTO) {
                Completable.fromAction(() -> scanPhotoForNudity(activity, data))
                        .subscribeOn(Schedulers.io())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(ProcessLifecycleOwner.get().getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                        .subscribe(((InboxConversationActivity) activity)::dismissProgressDialog, e -> {
                            activity.runOnUiThread(((InboxConversationActivity) activity)::dismissProgressDialog);
                            e.printStackTrace();
                        });
            } else if (data.getType() == InputBarData.Type.VIDEO) {
                Completable.fromAction(() -> scanVideoForNudity(activity, data))
                        .subscribeOn(Schedulers.io())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(ProcessLifecycleOwner.get().getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                        .subscribe(((InboxConversationActivity) activity)::dismissProgressDialog, e -> {
                            activity.runOnUiThread(((InboxConversationActivity) activity)::dismissProgressDialog);
                            e.printStackTrace();
                        });
            } else {
                InboxMessage inputMessage = createInputMessage(data);
                addMessage(inputMessage);
                clearInputText();
            }
        }

        // Shows the progress dialog, then decodes the picked file into a Bitmap with a blocking
        // Glide submit().get(). Glide allows that only off the main thread. The bitmap is scanned
        // with threshold 0.85. A review result shows the nudity warning and sends nothing.
        // Otherwise the photo is sent on the UI thread. The text field is cleared either way.
        private void scanPhotoForNudity(FragmentActivity activity, InputBarData data) throws InterruptedException, ExecutionException {
            activity.runOnUiThread(() -> ((InboxConversationActivity) activity).showProgressDialog(false));
            Bitmap bitmap = Glide.with(activity).asBitmap().load(new File(data.getPhotoPath())).submit().get();
            MlKitDetector.INSTANCE.scanBitmap(bitmap, 0.85f, (isReview, score, bitmap1) -> {
                if (isReview) {
                    TwineDialogHelper.showSimpleDialog(activity, getString(R.string.tw_warning), getString(R.string.tw_warning_photo_nudity), null);
                } else {
                    activity.runOnUiThread(() -> sendPhotoMessage(data));
                }
                clearInputText();
                return null;
            });
        }

        // Same flow as the photo scan, but MlKitDetector reads the video by path with threshold
        // 0.85. IOException from reading is passed to the error consumer.
        private void scanVideoForNudity(FragmentActivity activity, InputBarData data) throws IOException {
            activity.runOnUiThread(() -> ((InboxConversationActivity) activity).showProgressDialog(false));
            MlKitDetector.INSTANCE.scanVideo(data.getVideoPath(), 0.85f, (isReview, score, path) -> {
                if (isReview) {
                    TwineDialogHelper.showSimpleDialog(activity, getString(R.string.tw_warning), getString(R.string.tw_warning_video_nudity), null);
                } else {
                    activity.runOnUiThread(() -> sendVideoMessage(data));
                }
                clearInputText();
                return null;
            });
        }

        // handleBackPress hides the photo picker if it is open, so the screen returns to the chat
        // after a send.
        private void sendPhotoMessage(InputBarData inputBarData) {
            InboxMessage inputMessage = createInputMessage(inputBarData);
            addMessage(inputMessage);
            handleBackPress();
        }

        private void sendVideoMessage(InputBarData inputBarData) {
            InboxMessage inputMessage = createInputMessage(inputBarData);
            addMessage(inputMessage);
            handleBackPress();
        }
    };

    /**
     * Only the first ready input bar is configured. A later callback with another bar is ignored
     * while inputBar is set.
     */
    @Override
    public void onInputBarReady(StickerInputBar stickerInputBar) {
        if (inputBar == null) {
            withActivity(activity -> configureInputBar(stickerInputBar, activity));
        }
    }

    /**
     * Sets currentUser and the bar's colours and features. It then disables the bar with an empty
     * hint until updateSendState enables it. A conversation that loaded before the bar was ready
     * is reloaded here.
     */
    private void configureInputBar(StickerInputBar stickerInputBar, FragmentActivity activity) {
        inputBar = stickerInputBar;
        stickerInputBar.setFragmentManager(getChildFragmentManager());
        inputBar.setInputBarActionHandler(inputBarActionHandler);
        User user = UserDataManager.INSTANCE.getCachedUser();
        currentUser = user;
        if (user != null) {
            UserSetting userSetting = user.userSetting;
            if (userSetting != null) {
                inputBar.setEnterKeyToSend(userSetting.isEnterToSend);
            }
        }
        inputBar.setFlashColor(ContextCompat.getColor(activity, R.color.colorStickerFlash));
        inputBar.setIconColor(ContextCompat.getColor(activity, R.color.tw_inputbar_color_unselected));
        inputBar.setActiveColor(ContextCompat.getColor(activity, R.color.tw_primaryColor));
        inputBar.setEnabled(true);
        inputBar.setEnableText(true);
        inputBar.setEnableAudio(true);
        inputBar.setEnablePhotoAndVideo(true);
        inputBar.disableWithHint("");
        if (conversation != null) {
            reloadConversation();
        }
    }

    /**
     * Maps the input type to the message type: TEXT gives "text", AUDIO gives "audio", PHOTO gives
     * "img" and VIDEO gives "video". Media messages carry an empty info object plus the local file
     * path, which the service uses for the upload. An unknown type leaves messageType null and is
     * tracked as null.
     */
    private InboxMessage createInputMessage(InputBarData data) {
        InboxMessage message = new InboxMessage();
        if (conversation != null) {
            message.conversationId = conversation.id;
            message.inboxUserId = currentUser.inboxUserId;
            message.user = currentInboxUser;
        } else {
            User user = UserDataManager.INSTANCE.getCachedUser();
            if (user != null) {
                message.inboxUserId = user.inboxUserId;
            }
        }
        message.flashDuration = data.getFlashDuration();
        message.isLocal = true;
        // messageType is only passed to tracking and never written to the message here.
        String messageType = null;
        if (data.getType() == InputBarData.Type.TEXT) {
            message.content = data.getText();
            messageType = "text";
        } else if (data.getType() == InputBarData.Type.AUDIO) {
            InboxMediaInfo attachedAudio = new InboxMediaInfo();
            message.attachedAudio = attachedAudio;
            message.audioPath = data.getAudioPath();
            messageType = "audio";
        } else if (data.getType() == InputBarData.Type.PHOTO) {
            InboxPhotoInfo attachedPhoto = new InboxPhotoInfo();
            message.attachedPhoto = attachedPhoto;
            message.photoPath = data.getPhotoPath();
            messageType = "img";
        } else if (data.getType() == InputBarData.Type.VIDEO) {
            InboxMediaInfo attachedVideo = new InboxMediaInfo();
            message.videoPath = data.getVideoPath();
            message.attachedVideo = attachedVideo;
            messageType = "video";
        }
        TrackingUtil.trackDirectMsgSent(messageType);
        return message;
    }

    /**
     * Returns null when there is no data or no image set, so onGiphySelected sends nothing.
     * Desktop and mobile URLs are copied only when present. The mobile URL is what the long-press
     * preview opens.
     */
    private InboxMessage createGiphyMessage(GiphyData data) {
        if (data == null || data.getImages() == null) {
            return null;
        }
        InboxMessage message = new InboxMessage();
        if (conversation != null) {
            message.conversationId = conversation.id;
            message.inboxUserId = currentUser.inboxUserId;
            message.user = currentInboxUser;
        } else {
            User user = UserDataManager.INSTANCE.getCachedUser();
            if (user != null) {
                message.inboxUserId = user.inboxUserId;
            }
        }
        message.isLocal = true;
        message.messageType = "giphy";
        InboxGiphyContent giphyContent = new InboxGiphyContent();
        giphyContent.id = data.getId();
        if (data.getImages().getDesktop() != null) {
            giphyContent.desktopUrl = data.getImages().getDesktop().getUrl();
        }
        if (data.getImages().getMobile() != null) {
            giphyContent.mobileUrl = data.getImages().getMobile().getUrl();
        }
        message.setGiphyContent(giphyContent);
        if (inputBar != null) {
            message.flashDuration = inputBar.getFlashChatDuration();
        }
        return message;
    }

    private void clearInputText() {
        if (inputBar != null && inputBar.getEditTextMessage() != null) {
            inputBar.clearInput();
        }
    }

    /**
     * Users with enough credits for the charm cost see a confirmation dialog only while the stored
     * counter is below 1. For example, a counter of 0 shows the dialog and stores 1, and the next
     * time the charm is sent directly with "coin". Users short of credits get the out-of-coin
     * dialog, whose ad option sends with "ads".
     */
    private void showSayHiPrompt(User user, FeedUser feedUser, FragmentActivity activity) {
        if (user.getCredits() >= user.channelSetting.spendCreditRules.sendCharm) {
            if (UserSharedPrefs.getInstance().getDisplaySayHiConfirmDialogTime(activity) < 1) {
                UserSharedPrefs.getInstance().setDisplaySayHiConfirmDialogTime(activity, UserSharedPrefs.getInstance().getDisplaySayHiConfirmDialogTime(activity) + 1);
                TwineDialogHelper.showSayHiCharmDialog(activity, () -> sayHelloToUser(feedUser, activity));
                return;
            }
            if (activity instanceof BaseTwineActivity) {
                // The screen name is set on the shared TrackingScreenNames field just before
                // sending, so the charm is tracked as sent from "conversation".
                TrackingScreenNames.screenName = "conversation";
                ((BaseTwineActivity) activity).sendCharm(feedUser, "coin", getClass().getName());
            }
            return;
        }
        TwineDialogHelper.showOutOfCoinDialog(activity, "say_hi", () -> sayHelloWithAds(feedUser, activity));
    }

    private void sayHelloToUser(FeedUser feedUser, FragmentActivity activity) {
        if (activity instanceof BaseTwineActivity) {
            TrackingScreenNames.screenName = "conversation";
            ((BaseTwineActivity) activity).sendCharm(feedUser, "coin", getClass().getName());
        }
    }

    /**
     * After a rewarded ad is earned, the charm is sent with "ads" as payment instead of coins.
     */
    private void sayHelloWithAds(FeedUser feedUser, FragmentActivity activity) {
        if (activity instanceof BaseTwineActivity) {
            TrackingScreenNames.screenName = "conversation";
            ((BaseTwineActivity) activity).sendCharm(feedUser, "ads", getClass().getName());
        }
    }

    /**
     * Needs both the cached user and the feed user. Without either, the reminder button does
     * nothing.
     */
    private void startSayHi(FeedUser feedUser) {
        User user = UserDataManager.INSTANCE.getCachedUser();
        if (user != null && feedUser != null) {
            withActivity(activity -> showSayHiPrompt(user, feedUser, activity));
        }
    }

    /**
     * Intents from the input bar are launched through the shared launcher, so their results reach
     * onPhotoPickResult.
     */
    @Override
    public void onIntentReceived(Intent data) {
        activityResultLauncher.launch(data);
    }

    /**
     * Cancelled or failed results are dropped. OK results go to the input bar with their data.
     */
    private void onPhotoPickResult(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK) {
            return;
        }
        if (inputBar != null) {
            inputBar.onMediaResult(result.getResultCode(), result.getData());
        }
    }

    public StickerInputBar getStickerInputBar() {
        return inputBar;
    }

    /**
     * Returns true only when it consumed the back press by hiding a visible picker. Otherwise the
     * caller handles back normally.
     */
    public boolean handleBackPress() {
        if (photoFragment != null && photoFragment.isAdded() && photoFragment.isVisible()) {
            togglePhotoPicker(requireActivity(), false);
            return true;
        }
        return false;
    }

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is started. It serves both input-bar intents and media previews.
     */
    private final ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            this::onPhotoPickResult);

    /**
     * Replaces the feed user, then redraws the header and send state, which both read it.
     */
    public void updateFeedUser(FeedUser feedUser) {
        this.feedUser = feedUser;

        updateConversationHeader(true);
        updateSendState();
    }

    /**
     * Items without a URI are ignored, so no preview opens.
     */
    @Override
    public void onMediaClick(AlbumMediaAdapter.MediaClickEvent data) {
        Item item = data.item;
        if (item == null || item.uri == null) {
            return;
        }

        withActivity(activity -> previewMediaSelection(data, activity));
    }

    /**
     * Resolves the file path off the main thread, then launches the preview on the main thread.
     * The subscription is dropped at this fragment's ON_DESTROY.
     */
    private void previewMediaSelection(AlbumMediaAdapter.MediaClickEvent data, FragmentActivity activity) {
        Single.fromCallable(() -> buildPreviewIntent(activity, data))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(intent -> activityResultLauncher.launch(intent), Throwable::printStackTrace);
    }

    /**
     * Exactly one of "photo_path" and "video_path" is set when the item is an image or a video.
     * The other stays null. Auto-delete defaults to true when no input bar exists yet.
     */
    private Intent buildPreviewIntent(FragmentActivity activity, AlbumMediaAdapter.MediaClickEvent data) {
        Intent intent = new Intent(activity, MediaPreviewActivity.class);
        String photoPath = null;
        String videoPath = null;
        if (data.item.isImage()) {
            photoPath = PathUtils.getPath(activity, data.item.getContentUri());
        }
        if (data.item.isVideo()) {
            videoPath = PathUtils.getPath(activity, data.item.getContentUri());
        }
        intent.putExtra("photo_path", photoPath);
        intent.putExtra("video_path", videoPath);
        intent.putExtra("enable_auto_delete",
                inputBar != null ? inputBar.getEnableAutoDelete() : true);
        return intent;
    }

    /**
     * Looks up the picker by its tag (or creates it) and re-attaches this fragment as its media
     * listener. Showing adds the picker if needed and returns true. Hiding returns whether the
     * picker was visible before the hide, which is what onHidePhotoPicker and handleBackPress
     * report as consumed.
     */
    private boolean togglePhotoPicker(FragmentActivity activity, boolean enable) {
        final FragmentManager fm = activity.getSupportFragmentManager();
        photoFragment = (PhotoFragment) fm.findFragmentByTag(PhotoFragment.class.getName());
        if (photoFragment == null) {
            photoFragment = PhotoFragment.newInstance(true, true, true, false);
        }
        photoFragment.setOnMediaClickListener(this);
        if (enable) {
            if (!photoFragment.isAdded()) {
                fm.beginTransaction()
                        .add(R.id.photo_fragment, photoFragment, PhotoFragment.class.getName())
                        .show(photoFragment)
                        .commit();
            } else {
                fm.beginTransaction()
                        .show(photoFragment)
                        .commit();
            }
        } else {
            boolean visible = photoFragment.isVisible();
            if (photoFragment.isAdded()) {
                fm.beginTransaction()
                        .hide(photoFragment)
                        .commit();
            }
            return visible;
        }
        return true;
    }

    /**
     * In limited mode the close action is the limited button's own click. Otherwise a visible
     * panel and the message list slide down by the list height and the arrow resets to 0°, all
     * over 300 ms.
     */
    private void onCollapseClick(View view) {
        if (binding.limitedIceBreakerButton.getVisibility() == View.VISIBLE) {
            binding.limitedIceBreakerButton.performClick();
            return;
        }

        if (binding.iceBreakerPanel.getVisibility() == View.VISIBLE) {
            binding.iceBreakerPanel.animate()
                    .translationY(binding.iceBreakerList.getHeight())
                    .setDuration(300)
                    .start();
            binding.iceBreakerArrow.animate()
                    .rotation(0)
                    .setDuration(300)
                    .start();
            binding.messagesRecyclerView.animate()
                    .translationY(binding.iceBreakerList.getHeight())
                    .setDuration(300)
                    .start();
        }
    }

    private void onExpandClick(View view) {
        togglePanel();
    }

    /**
     * Panel translation 0 counts as expanded, so it collapses by the list height with the arrow at
     * 0°. Any other translation expands back to 0 with the arrow at 180°. The message list moves
     * with the panel, and only its end listener clears isPanelAnimating.
     */
    private void togglePanel() {
        if (isPanelAnimating) {
            return;
        }

        isPanelAnimating = true;
        binding.iceBreakerList.setVisibility(View.VISIBLE);

        float translationY = 0, rotation;
        if (binding.iceBreakerPanel.getTranslationY() == 0) { // collapse
            translationY = binding.iceBreakerList.getHeight();
            rotation = 0;
        } else {
            rotation = 180;
        }

        binding.iceBreakerPanel.animate()
                .translationY(translationY)
                .setDuration(300)
                .start();
        binding.iceBreakerArrow.animate()
                .rotation(rotation)
                .setDuration(300)
                .start();
        binding.messagesRecyclerView.animate()
                .translationY(translationY)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isPanelAnimating = false;
                    }
                })
                .start();
    }

    private void loadConversation() {
        // A conversation that comes after the input bar is reloaded here (latest messages, seen
        // while still unread); one that comes first is reloaded by configureInputBar.
        if (inputBar != null) {
            reloadConversation();
        }
        // setupConversation then rebuilds the adapter and runs every UI updater, on each call.
        withActivity(this::setupConversation);
    }

    private void observeSessionState() {
        withActivity(this::observeSession);
    }

    /**
     * Observed with this fragment as lifecycle owner. Every state change while canSendMessage is
     * still null shows the progress dialog and asks for the can-send check again. Once a result is
     * stored, later changes do nothing.
     */
    private void observeSession(FragmentActivity activity) {
        TwineApplication.instance.getInboxServiceLiveData().observe(this, state -> {
            InboxService inboxService = TwineApplication.instance.getInboxServiceOrConnect();
            if (inboxService != null && canSendMessage == null) {
                ((BaseTwineActivity) activity).showProgressDialog(false);
                inboxService.checkCanSendMessage(conversationId, targetInboxUserId);
            }
        });
    }

    /**
     * Turns the can-send answer into canSendMessage. A non-HTTP error or any HTTP error other than
     * "account_is_not_found" shows a toast and closes the activity. "account_is_not_found" is kept
     * as a refusal whose reason list holds that single reason. After that, a known conversation is
     * loaded. Otherwise the conversation is fetched under requestId, which is the event's
     * conversation id.
     */
    private void onCanSendResult(int requestId, CanSendMessageResponse response, Throwable error) {
        if (response != null) {
            canSendMessage = new CanSendMessageWrapper(response);
        } else if (error != null) {
            if (!(error instanceof HttpException)) {
                withActivity(activity -> {
                    ToastUtil.showToast(activity, error.getMessage());
                    activity.finish();
                });
                return;
            }
            BaseError baseError = TwineApplication.instance.getRetrofitHelperInstance().parseError(error);
            if (baseError != null && "account_is_not_found".equals(baseError.getErrorCode())) {
                CanSendMessageResponse accountNotFound = new CanSendMessageResponse();
                accountNotFound.setCanSend(false);
                ArrayList<String> reasons = new ArrayList<>(Collections.singletonList("account_is_not_found"));
                accountNotFound.setReasons(reasons);
                canSendMessage = new CanSendMessageWrapper(accountNotFound);
            } else {
                withActivity(activity -> {
                    ToastUtil.showToast(activity, error.getMessage());
                    activity.finish();
                });
                return;
            }
        }

        if (conversation != null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof BaseTwineActivity) {
                ((BaseTwineActivity) activity).dismissProgressDialog();
            }
            loadConversation();
            checkBlockedState();
        } else {
            InboxService service = TwineApplication.instance.getInboxServiceOrConnect();
            if (service != null) {
                service.fetchConversation(requestId, conversationCallback);
            }
        }
    }

    /**
     * Service callbacks may arrive off the main thread. Both paths hop to the UI thread through
     * runOnUiThread before touching views.
     */
    private final InboxGetConversationCallback conversationCallback = new InboxGetConversationCallback() {
        @Override
        public void onConversationLoaded(InboxConversation inboxConversation) {
            withActivity(activity -> onConversationLoadedOnUi(inboxConversation, activity));
        }

        @Override
        public void onError(Throwable e) {
            withActivity(activity -> onLoadFailedOnUi(activity));
        }

        private void onConversationLoadedOnUi(InboxConversation inboxConversation, FragmentActivity activity) {
            activity.runOnUiThread(() -> onConversationLoaded(activity, inboxConversation));
        }

        private void onLoadFailedOnUi(FragmentActivity activity) {
            activity.runOnUiThread(() -> onConversationNotFound(activity));
        }

        // No conversation exists yet. The screen still gets send state, ice breakers, hint,
        // auto-delete and blocked state, for the first-message case.
        private void onConversationNotFound(FragmentActivity activity) {
            ((BaseTwineActivity) activity).dismissProgressDialog();
            updateSendState();
            refreshIceBreakers();
            updateReplyHint();
            updateAutoDelete();
            checkBlockedState();
        }

        // Stores the fetched conversation and its id. It tracks the open for encounters, resolves
        // both inbox users, loads the messages and shows the list.
        private void onConversationLoaded(FragmentActivity activity, InboxConversation conversation) {
            ((BaseTwineActivity) activity).dismissProgressDialog();
            InboxConversationFragment.this.conversation = conversation;
            conversationId = InboxConversationFragment.this.conversation.id;
            if (InboxConversationFragment.this.conversation.isEncounterConversation()) {
                TrackingUtil.trackEncounterConversationOpened(getEncounterType());
            }

            InboxService inboxService = TwineApplication.instance.getInboxServiceOrConnect();
            if (inboxService != null) {
                currentInboxUser = inboxService.getCurrentInboxUser(InboxConversationFragment.this.conversation);
                otherInboxUser = inboxService.getPartnerInboxUser(InboxConversationFragment.this.conversation);
            }

            loadConversation();
            binding.messagesRecyclerView.setVisibility(View.VISIBLE);
            checkBlockedState();
        }
    };

    /**
     * Always hides the controls first, then shows them again only if ice breakers are allowed and
     * no audio is being recorded. Limited mode shows just its button. Otherwise the session's
     * cached ice breakers are used, or they are fetched once and stored in the session. Fetch
     * errors are only logged.
     */
    private void refreshIceBreakers() {
        hideInputControls();
        if (!shouldLoadIceBreakers()) {
            return;
        }
        if (inputBar != null && inputBar.isRecording()) {
            return;
        }
        if (isLimitedMode) {
            showInputControls();
            return;
        }
        List<IceBreakMessage> iceBreakers = TwineSessionManager.getInstance().getIceBreakMessages();
        if (!iceBreakers.isEmpty()) {
            showIceBreakers(iceBreakers);
        } else {
            AppRepository.getInstance()
                    .getIceBreakMessages()
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(this::onIceBreakersLoaded, Timber::d);
        }
    }

    private void showIceBreakers(List<IceBreakMessage> iceBreakers) {
        withActivity(activity -> createIceBreakerAdapter(iceBreakers, activity));
    }

    private void onIceBreakersLoaded(List<IceBreakMessage> iceBreakers) {
        TwineSessionManager.getInstance().setIceBreakMessages(iceBreakers);
        showIceBreakers(iceBreakers);
    }

    /**
     * Acts only on an in-range position whose message is a flash being viewed. It repaints that
     * row and the nearest earlier row whose view type is not 3. The hint, ice breakers and
     * auto-delete are re-evaluated in every case.
     */
    private void refreshItem(int position) {
        if (messagesAdapter != null && position >= 0 && position < messagesAdapter.getItemCount()) {
            InboxMessage inboxMessage = messagesAdapter.getItem(position);
            if (inboxMessage != null) {
                if (conversation != null && conversation.messages != null && inboxMessage.isViewingFlashMessage) {
                    // only update this specific item without shift it.
                    messagesAdapter.notifyItemChanged(position);

                    for (int i = position - 1; i >= 0; i--) {
                        if (messagesAdapter.getItemViewType(i) != 3) {
                            messagesAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }
        }

        updateReplyHint();
        refreshIceBreakers();
        updateAutoDelete();
    }

    /**
     * Order matters. The sticker holder is committed synchronously so the input bar can report
     * ready, the photo picker is added hidden, the service observer starts the can-send flow, and
     * the listeners are attached last.
     */
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getContext() != null) {
            audioPlayer = new SingleAudioPlayer(getContext());
        }
        binding = FragmentInboxConversationBinding.inflate(inflater, container, false);
        setupStickerHolder();
        preparePhotoFragment();
        observeSessionState();
        setupListeners();
        return binding.getRoot();
    }

    /**
     * Missing arguments fall back to 0, null or false. A conversation id of 0 marks the
     * first-message path.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            conversationId = arguments.getInt("conversation_id", 0);
            targetInboxUserId = arguments.getInt("target_inbox_user_id", 0);
            targetName = arguments.getString("target_name");
            isDirectChatByAd = arguments.getBoolean("is_direct_chat_by_ad");
        }
        User sessionUser = UserDataManager.INSTANCE.getCachedUser();
        isLimitedMode = sessionUser != null && sessionUser.channelSetting != null && sessionUser.channelSetting.isIcebreakerGeneratorEnabled();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Releases the audio player and removes any pending refresh before the binding goes away, so
     * no queued refresh touches a dead view.
     */
    @Override
    public void onDestroyView() {
        audioPlayer.release();
        mainHandler.removeCallbacks(refreshRunnable);

        if (binding != null) {
            binding.messagesRecyclerView.removeOnLayoutChangeListener(layoutChangeListener);
            binding.appBarLayout.removeOnOffsetChangedListener(appBarOffsetListener);
        }
        super.onDestroyView();
    }

    /**
     * Each return to the screen re-checks blocking and marks the conversation read if new messages
     * arrived meanwhile.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkBlockedState();
        persistIfNeeded();
    }

    @Override
    public void onStop() {
        // The conversation is saved (viewed-message count, then its stored copy) when the screen
        // stops, so local changes survive leaving it.
        InboxService inboxService = TwineApplication.instance.getInboxServiceOrConnect();
        // Nothing is saved before a conversation exists or while the service is unavailable.
        if (inboxService != null && conversation != null) {
            inboxService.saveConversation(conversation);
            inboxService.updateConversation(conversation);
        }

        super.onStop();
    }

    private void updateAutoDelete() {
        if (inputBar != null) {
            inputBar.setEnableAutoDelete(isAutoDeleteEnabled());
        }
    }

    /**
     * A changed power account may lift reminder limits. Reminder reasons are dropped only for an
     * active account, then the send state, ice breakers, auto-delete and hint are redrawn.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PowerAccountUpdatedEvent event) {
        if (canSendMessage != null) {
            canSendMessage.clearRemindersForUser(currentUser);
        }
        updateSendState();
        refreshIceBreakers();
        updateAutoDelete();
        updateReplyHint();
    }

    /**
     * Events for other conversations are ignored. Once the like is no longer pending, the whole
     * list is refreshed, since masked names and rows depend on it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxUpdateEncounterLikeEvent event) {
        if (conversation == null || conversation.id != event.getConversationId()) {
            return;
        }

        updateEncounterBanner();
        if (!conversation.isEncounterLikePending()) {
            if (messagesAdapter != null) {
                messagesAdapter.refreshList();
            }
        }
    }

    /**
     * The event's conversation id becomes the request id that onCanSendResult uses for
     * fetchConversation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxCanSendMessageEvent event) {
        onCanSendResult(event.getConversationId(), event.getResponse(), event.getError());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxSendMessageEvent event) {
        withActivity(activity -> handleSendResult(event, activity));
    }

    /**
     * For a first message, success only stores the new id. The conversation itself arrives with
     * NewConversationEvent, matched against that id. On failure the dialog is dismissed, the error
     * shown, and a reminder error code becomes the new can-send state. For an existing
     * conversation the list is refreshed, scrolled to the end and refreshed again. A "failed"
     * status shows the parsed server message, or else the raw error message.
     */
    private void handleSendResult(InboxSendMessageEvent event, FragmentActivity activity) {
        if (event.isNewConversation()) {
            if ("success".equalsIgnoreCase(event.getStatus())) {
                conversationId = event.getConversationId();
                return;
            }

            ((BaseTwineActivity) activity).dismissProgressDialog();
            Throwable error = event.getError();
            if (error != null) {
                TwineDialogHelper.showCommonErrorDialog(activity, error.getMessage(), null);
            }
            if (!TextUtils.isEmpty(event.getErrorCode())) {
                canSendMessage = CanSendMessageWrapper.fromReminderRequest(event.getErrorCode());
            }

            updateSendState();
            updateReplyHint();
            return;
        }

        if (conversation != null && event.getConversationId() == conversation.id) {
            refreshMessages();
            resetScrollState();
            refreshMessages();

            if ("failed".equalsIgnoreCase(event.getStatus())) {
                ((BaseTwineActivity) activity).dismissProgressDialog();
                Throwable error = event.getError();
                if (error != null) {
                    String serverError = TwineApplication.instance.getRetrofitHelperInstance().getErrorMessage(error, getString(R.string.tw_error_unknown));
                    if (!TextUtils.isEmpty(serverError)) {
                        TwineDialogHelper.showCommonErrorDialog(getContext(), serverError, null);
                    } else if (!TextUtils.isEmpty(error.getMessage())) {
                        TwineDialogHelper.showCommonErrorDialog(activity, error.getMessage(), null);
                    }
                }
                if (!TextUtils.isEmpty(event.getErrorCode())) {
                    canSendMessage = CanSendMessageWrapper.fromReminderRequest(event.getErrorCode());
                }
                updateSendState();
                updateReplyHint();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UnblockUserEvent event) {
        // Only a successful unblock re-runs the blocked check. Other statuses change nothing.
        if (event.getStatus().equalsIgnoreCase("unblock_user_success")) {
            checkBlockedState();
        }
    }

    /**
     * Repaints at most two rows: the newly seen message and the previously seen one, whose marker
     * moves away. refreshCount starts at 1, or at 2 when an old id exists. For example, old 40 and
     * new 42 give 2, and the backward scan stops after both are found.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxConversationSeenEvent event) {
        if (conversation == null || conversation.id != event.getConversationId() || messagesAdapter == null) {
            return;
        }
        if (conversation.seenTimestamp == null) {
            return;
        }
        long seenMessageId = findLastSeenMessageId();
        if (seenMessageId <= 0L) {
            return;
        }
        int refreshCount = 1 + (lastSeenMessageId > 0L ? 1 : 0);
        for (int i = messagesAdapter.getItemCount() - 1; i >= 0; i--) {
            InboxMessage message = messagesAdapter.getItem(i);
            if (message == null) {
                continue;
            }
            if (message.id == seenMessageId || message.id == lastSeenMessageId) {
                messagesAdapter.notifyItemChanged(i);
                refreshCount--;
                if (refreshCount <= 0) {
                    break;
                }
            }
        }

        lastSeenMessageId = seenMessageId;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxRewindEncounterLikeEvent event) {
        // Only encounter conversations react, by redrawing the heart banner.
        if (conversation == null || conversation.id != event.getConversationId() || !conversation.isEncounterConversation()) {
            return;
        }

        updateEncounterBanner();
    }

    /**
     * Marks the conversation read while it is unread and the app is in the foreground, then posts
     * a refresh. The pre-draw listener waits until the adapter actually has more rows than before.
     * If the preview is open, it shows the new-message indicator. If the user was within 3 rows of
     * the bottom, it scrolls down. Otherwise it shows the indicator. It returns true so drawing
     * always continues.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxMessageCreatedEvent event) {
        if (conversation == null || event.getConversationId() != conversation.id) {
            return;
        }
        if (InboxUtils.isUnread(conversation) && TwineApplication.instance.isInForeground()) {
            persistConversation();
        }
        if (!binding.messagesRecyclerView.isComputingLayout()) {
            refreshMessages();
        }
        LinearLayoutManager llm = (LinearLayoutManager) binding.messagesRecyclerView.getLayoutManager();
        if (messagesAdapter != null && llm != null) {
            // Measured before the posted refresh adds the new row. For example, 30 rows with the
            // last visible at 28 gives a distance of 2, which counts as near the bottom.
            final int distanceToBottom = llm.getItemCount() - llm.findLastVisibleItemPosition();
            final int previousCount = messagesAdapter.getItemCount();
            binding.messagesRecyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (messagesAdapter.getItemCount() > previousCount) {
                        binding.messagesRecyclerView.getViewTreeObserver().removeOnPreDrawListener(this);

                        if (flashPreviewFragment != null && flashPreviewFragment.isVisible()) {
                            binding.newMessageIndicator.setVisibility(View.VISIBLE);
                            binding.scrollToBottomButton.setVisibility(View.GONE);
                        } else if (distanceToBottom <= 3) {
                            if (binding.messagesRecyclerView.canScrollVertically(1)) {
                                binding.messagesRecyclerView.smoothScrollToPosition(messagesAdapter.getItemCount() - 1);
                            }
                        } else {
                            binding.scrollToBottomButton.setVisibility(View.GONE);
                            binding.newMessageIndicator.setVisibility(View.VISIBLE);
                        }
                    }
                    return true;
                }
            });
        }
        updateReplyHint();
        refreshIceBreakers();
        updateAutoDelete();
        // In a reminder state, a match system line clears the reminder reasons. If the user had
        // been asked to reply and may now send, a wave message is sent automatically.
        if (canSendMessage != null && (canSendMessage.needsReplyState() || canSendMessage.alreadySentReminderState()) && hasMatchSystemMessage()) {
            boolean needReply = canSendMessage.needsReplyState();
            canSendMessage.clearReminderState();
            if (needReply && canSendMessage.isSent()) {
                InboxMessage wave = createWaveMessage();
                addMessage(wave);
            }
        }
        updateSendState();
    }

    /**
     * Match system lines are messages without a user whose content equals one of two fixed English
     * texts, ignoring case. Any other wording does not count.
     */
    private boolean hasMatchSystemMessage() {
        ArrayList<InboxMessage> messages = conversation.messages;
        if (!TwineUtils.isNullOrEmpty(messages)) {
            for (InboxMessage message : messages) {
                if (message.user == null && ("You two have been matched!".equalsIgnoreCase(message.content) ||
                        "You have found your \"Soul-match\"".equalsIgnoreCase(message.content))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only a successful delete of a message in this conversation refreshes the list and the
     * dependent controls.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxDeleteMessageEvent event) {
        if (conversation == null || event.getConversationId() != conversation.id) {
            return;
        }
        if (!event.getStatus().equalsIgnoreCase("success")) {
            return;
        }
        if (!binding.messagesRecyclerView.isComputingLayout()) {
            refreshMessages();
        }
        updateReplyHint();
        refreshIceBreakers();
        updateAutoDelete();
    }

    /**
     * A deletion pushed from the server refreshes the same state as a local delete.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxMessageDeletedEvent event) {
        if (conversation == null || event.getConversationId() != conversation.id) {
            return;
        }
        if (!binding.messagesRecyclerView.isComputingLayout()) {
            refreshMessages();
        }
        updateReplyHint();
        refreshIceBreakers();
        updateAutoDelete();
    }

    /**
     * Only failed uploads with a message attached react. The local message is removed again with a
     * toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxUploadVideoEvent event) {
        if (conversation == null || conversation.id != event.getConversationId()) {
            return;
        }
        if (event.getMessage() != null && event.getStatus().equalsIgnoreCase("failed")) {
            withActivity(activity -> handleVideoUploadFailed(event, activity));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxUploadPhotosEvent event) {
        if (conversation == null || conversation.id != event.getConversationId()) {
            return;
        }
        if (event.getMessage() != null && event.getStatus().equalsIgnoreCase("failed")) {
            withActivity(activity -> handlePhotoUploadFailed(event, activity));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxUploadAudioEvent event) {
        if (conversation == null || conversation.id != event.getConversationId()) {
            return;
        }
        if (event.getMessage() != null && event.getStatus().equalsIgnoreCase("failed")) {
            withActivity(activity -> handleAudioUploadFailed(event, activity));
        }
    }

    /**
     * The failed local message is removed from the shared list by object equality, and the list is
     * refreshed so its row disappears.
     */
    private void handleVideoUploadFailed(InboxUploadVideoEvent event, FragmentActivity activity) {
        ToastUtil.showToast(activity, activity.getString(R.string.inbox_message_send_failed));
        conversation.messages.remove(event.getMessage());
        refreshMessages();
    }

    private void handlePhotoUploadFailed(InboxUploadPhotosEvent event, FragmentActivity activity) {
        ToastUtil.showToast(activity, activity.getString(R.string.inbox_message_send_failed));
        conversation.messages.remove(event.getMessage());
        refreshMessages();
    }

    private void handleAudioUploadFailed(InboxUploadAudioEvent event, FragmentActivity activity) {
        ToastUtil.showToast(activity, activity.getString(R.string.inbox_message_send_failed));
        conversation.messages.remove(event.getMessage());
        refreshMessages();
    }

    /**
     * The list is made visible whatever the status. Only success refreshes the rows.
     * isLoadingMessages is taken from the event, which allows paging back once loading ends.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxGetLatestMessageEvent event) {
        if (conversation == null || conversation.id != event.getConversationId()) {
            return;
        }

        if (event.getStatus().equalsIgnoreCase("success")) {
            refreshMessages();
        }
        isLoadingMessages = event.isLoading();
        refreshIceBreakers();
        updateReplyHint();
        updateAutoDelete();
        binding.messagesRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * A null or empty page marks the last page, so loadMoreIfNeeded stops asking. The progress
     * fade-out runs for any conversation's event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxGetMoreMessageEvent event) {
        if (conversation != null && event.getConversationId() == conversation.id) {
            if (event.getStatus().equalsIgnoreCase("success")) {
                refreshMessages();
            }

            isLoadingMessages = event.isLoading();
            List<InboxMessage> latestResponse = event.getMessages();
            isLastPage = TwineUtils.isNullOrEmpty(latestResponse);
        }

        if (binding != null) {
            binding.loadMoreProgress.animate().alpha(0.0F).setDuration(200).start();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("CheckResult")
    public void onEvent(NewConversationEvent event) {
        withActivity(activity -> handleNewConversation(event, activity));
    }

    /**
     * With a conversation loaded, only a matching id refreshes the list. Without one, the event
     * must carry the id stored from the send result. A missing service or a non-success status
     * closes the activity. Otherwise the conversation is read off the main thread and applied.
     */
    private void handleNewConversation(NewConversationEvent event, FragmentActivity activity) {
        ((BaseTwineActivity) activity).dismissProgressDialog();

        if (conversation != null) {
            if (conversation.id != event.getConversationId()) {
                return;
            }
            refreshMessages();
            return;
        }

        if (event.getConversationId() == conversationId) {
            InboxService inboxService = TwineApplication.instance.getInboxServiceOrConnect();
            if (inboxService == null || !"success".equalsIgnoreCase(event.getStatus())) {
                activity.finish();
                return;
            }
            Single.fromCallable(() -> loadOrCreateConversation(inboxService))
                    .compose(SchedulerUtils.applySchedulers())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(conversation -> applyConversation(inboxService, conversation), Log::errorThrowable);
        }
    }

    /**
     * Returns an empty conversation when none is stored. RxJava 2 does not allow fromCallable to
     * return null, and applyConversation ignores id 0.
     */
    private InboxConversation loadOrCreateConversation(InboxService inboxService) {
        InboxConversation createdConversation = inboxService.getConversation(conversationId);
        return createdConversation != null ? createdConversation : new InboxConversation();
    }

    /**
     * A first-time encounter conversation is tracked once. Both inbox users are then resolved and
     * the full load and blocked check run.
     */
    private void applyConversation(InboxService inboxService, InboxConversation createdConversation) {
        if (createdConversation == null || createdConversation.id == 0) {
            return;
        }
        boolean isFirstConversation = conversation == null;
        conversation = createdConversation;
        if (isFirstConversation && createdConversation.isEncounterConversation()) {
            TrackingUtil.trackEncounterConversationOpened(getEncounterType());
        }
        conversationId = conversation.id;
        currentInboxUser = inboxService.getCurrentInboxUser(conversation);
        otherInboxUser = inboxService.getPartnerInboxUser(conversation);
        loadConversation();
        checkBlockedState();

        binding.messagesRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * The partner has replied once the conversation holds a message from the other inbox user.
     */
    private boolean hasPartnerReplied() {
        // True once the conversation holds a message from the other inbox user. Without a
        // conversation or partner user it is false.
        return conversation != null && otherInboxUser != null && conversation.hasMessageFrom(otherInboxUser.inboxUserId);
    }

    /**
     * Tracking label: "zodiac", "personality", or "unknown" without a conversation or for other
     * kinds.
     */
    private String getEncounterType() {
        String trackingSource = "unknown";
        if (conversation != null) {
            if (conversation.isEncounterZodiac()) {
                trackingSource = "zodiac";
            } else if (conversation.isEncounterPersonality()) {
                trackingSource = "personality";
            }
        }
        return trackingSource;
    }

    /**
     * executePendingTransactions runs the replace at once, so the holder fragment exists when the
     * view is returned. The layout listener is attached afterwards.
     */
    private void setupStickerHolder() {
        StickerHolderFragment holderFragment = StickerHolderFragment.newInstance(this, TwineCredentials.GIPHY_URL, TwineCredentials.GIPHY_KEY);
        final FragmentManager fm = getChildFragmentManager();
        fm.beginTransaction()
                .replace(R.id.inputbar_holder_frame, holderFragment)
                .commit();
        fm.executePendingTransactions();

        binding.inputBarHolder.setListener(this::onInputBarLayoutChanged);
    }

    /**
     * When the input bar holder shows while the panel is visible, the panel is re-laid out to fit
     * above it.
     */
    private void onInputBarLayoutChanged(boolean show) {
        if (show && binding.iceBreakerPanel.getVisibility() == View.VISIBLE) {
            binding.iceBreakerPanel.requestLayout();
        }
    }

    /**
     * Marks the conversation read and connects audio playback, then builds a new adapter over the
     * shared conversation object and currentUser. It sets the app bar margin, refreshes rows and
     * stale profiles, fills in the power-account text, scrolls to the end and runs every updater.
     * The power text is set only when a partner name exists and the fragment is added.
     */
    private void setupConversation(FragmentActivity activity) {
        InboxService inboxService = TwineApplication.instance.getInboxServiceOrConnect();
        if (inboxService != null) {
            inboxService.markConversationReadIfUnread(conversation);
        }
        setupAudioPlayerCallback();
        messagesAdapter = new InboxMessagesRecycleViewAdapter(audioPlayer,
                activity,
                currentUser,
                conversation,
                itemClickListener,
                itemLongClickListener, this, retryClickListener);

        binding.messagesRecyclerView.setAdapter(messagesAdapter);
        binding.messagesRecyclerView.addOnScrollListener(scrollListener);

        setupAppBarOffset();
        refreshMessages();
        refreshUserProfiles();
        String partnerName = getPartnerName();
        if (!TextUtils.isEmpty(partnerName)) {
            String powerAccountText = String.format(Locale.US, getString(R.string.tw_plus_power_account_conversation), partnerName);
            if (isAdded()) {
                SpannableStringBuilder builder = TwineUtils.applyTypefaceToSpans(powerAccountText, null, partnerName);
                binding.powerAccountText.setText(builder, TextView.BufferType.SPANNABLE);
            }
        }
        resetScrollState();
        updateConversationHeader(true);
        updateSendState();
        refreshIceBreakers();
        updateReplyHint();
        updateAutoDelete();
    }

    private void setupAudioPlayerCallback() {
        // Player callbacks write progress and state into the message's audio info. They repaint
        // only the affected rows, passing the item as payload for a partial rebind.
        audioPlayer.addCallback(new AudioPlayer.PlayerCallback() {
            @Override
            public void onPlayingChanged(AudioMessageModel previous, AudioMessageModel current) {
                // The previously playing row is reset to stopped with no progress, so only one
                // audio row shows playback at a time.
                if (previous != null) {
                    int previousPosition = messagesAdapter.findPositionById(previous.id);
                    if (previousPosition != -1) {
                        InboxMessage item = messagesAdapter.getItem(previousPosition);
                        if (item != null) {
                            InboxMediaInfo attachedAudio = item.attachedAudio;
                            attachedAudio.progress = 0.0F;
                            attachedAudio.state = PlayerStateModel.STATE_STOPPED;
                            messagesAdapter.notifyItemChanged(previousPosition, item);
                        }
                    }
                }
                int currentPosition = messagesAdapter.findPositionById(current.id);
                if (currentPosition != -1) {
                    InboxMessage item = messagesAdapter.getItem(currentPosition);
                    if (item != null) {
                        InboxMediaInfo attachedAudio = item.attachedAudio;
                        attachedAudio.progress = current.progress;
                        attachedAudio.state = current.state;
                        messagesAdapter.notifyItemChanged(currentPosition, item);
                    }
                }
            }

            @Override
            public void onCompleted(AudioMessageModel model) {
                // A finished clip goes back to stopped with progress 0, so the row shows it can be
                // played again.
                int position = messagesAdapter.findPositionById(model.id);
                if (position != -1) {
                    InboxMessage item = messagesAdapter.getItem(position);
                    if (item != null) {
                        InboxMediaInfo attachedAudio = item.attachedAudio;
                        attachedAudio.progress = 0.0F;
                        attachedAudio.state = PlayerStateModel.STATE_STOPPED;
                        messagesAdapter.notifyItemChanged(position, item);
                    }
                }
            }

            @Override
            public void onStateChanged(PlayerStateModel model) {
                // Copies progress and state from the player model onto the matching row. Rows no
                // longer in the adapter are skipped.
                int position = messagesAdapter.findPositionById(model.audioMessageModel.id);
                if (position != -1) {
                    InboxMessage item = messagesAdapter.getItem(position);
                    if (item != null) {
                        InboxMediaInfo attachedAudio = item.attachedAudio;
                        attachedAudio.progress = model.audioMessageModel.progress;
                        attachedAudio.state = model.getState();
                        messagesAdapter.notifyItemChanged(position, item);
                    }
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * Any single user with a profile older than 30 minutes (1,800,000 ms), or without a photo URL,
     * starts one reload of all the conversation's users. It then returns, so at most one reload
     * starts per call.
     */
    private void refreshUserProfiles() {
        if (conversation != null) {
            for (int i = 0; i < conversation.users.size(); i++) {
                long timeDiff = System.currentTimeMillis() - conversation.users.get(i).cacheTime;
                // cached profiles are refreshed after 30 minutes
                if (timeDiff > 1800000L ||
                        TextUtils.isEmpty(conversation.users.get(i).profilePhotoUrl)) {

                    Single.fromCallable(this::loadCachedUsers)
                            .compose(SchedulerUtils.applySchedulers())
                            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                            .subscribe(this::cacheUsers, Log::errorThrowable);
                    return;
                }
            }
        }
    }

    /**
     * Acts only on an approved verification while sending is still blocked. It drops the
     * verified-partner reason and redraws the send state, ice breakers, auto-delete and hint.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VerificationPhotoEvent event) {
        if (canSendNow() || event.getVerificationResult() == null || !event.getVerificationResult().isApproved()) {
            return;
        }
        if (canSendMessage != null) {
            canSendMessage.clearVerifiedPartnerState();
        }
        updateSendState();
        refreshIceBreakers();
        updateAutoDelete();
        updateReplyHint();
    }

    /**
     * The conversation's user ids are read on the io scheduler. When the service is unavailable,
     * an empty list is returned, so nothing is reloaded.
     */
    private ArrayList loadCachedUsers() {
        InboxService inboxService = TwineApplication.instance.getInboxServiceOrConnect();
        if (inboxService != null) {
            return inboxService.getConversationUserIds(conversation.id);
        }
        return new ArrayList<Integer>(0);
    }

    private void cacheUsers(ArrayList userIds) {
        // The profiles of these users are fetched again and put into the conversation.
        if (!TwineUtils.isNullOrEmpty(userIds)) {
            TwineApplication.instance.onConversationUsersRequired(conversation.id, userIds, false);
        }
    }

    /**
     * Retries resend the same message object through the service. No second local copy is
     * appended.
     */
    private final InboxMessagesRecycleViewAdapter.OnItemRetryClickListener retryClickListener = message -> retrySendMessage(message);

    /**
     * Sends the message again into the current conversation when the service is available.
     */
    private void retrySendMessage(InboxMessage message) {
        InboxService inboxService = TwineApplication.instance.getInboxServiceOrConnect();
        if (inboxService != null) {
            inboxService.sendMessage(conversation, message);
        }
    }

    /**
     * All header and banner buttons share clickListener and its debounce. The endless listener
     * pages older messages through loadMoreIfNeeded.
     */
    private void setupListeners() {
        binding.headerActionButton.setOnClickListener(clickListener);
        binding.newMessageIndicator.setOnClickListener(clickListener);
        binding.replyHintView.setOnClickListener(clickListener);
        binding.reminderReceivedButton.setOnClickListener(clickListener);
        binding.scrollToBottomButton.setOnClickListener(clickListener);
        binding.verifyPhotoBanner.setOnClickListener(clickListener);
        binding.limitedIceBreakerButton.setOnClickListener(clickListener);
        endlessScrollListener = new BottomEndlessRecyclerViewScrollListener((LinearLayoutManager) binding.messagesRecyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                loadMoreIfNeeded();
            }
        };

        binding.messagesRecyclerView.addOnScrollListener(endlessScrollListener);
        binding.messagesRecyclerView.addOnLayoutChangeListener(layoutChangeListener);
    }

    /**
     * One shared handler for all buttons, so the 300 ms debounce applies across buttons, not per
     * button.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        private long lastClickTime = 0L;

        @Override
        public void onClick(View v) {
            // ignore clicks that follow each other within 300 ms
            long now = SystemClock.elapsedRealtime();
            if (now - lastClickTime < 300L) {
                return;
            }
            lastClickTime = now;

            // The indicator and the scroll button jump to the newest row. The hint and the limited
            // button open the ice-breaker generator. The reminder button sends a charm. The verify
            // banner opens verification. The encounter title or bar explains compatibility. A
            // heart likes the partner only if the current user has not liked yet.
            if (v == binding.newMessageIndicator || v == binding.scrollToBottomButton) {
                resetScrollState();
            } else if (v == binding.limitedIceBreakerButton || v == binding.replyHintView) {
                showIcebreakerDialog();
            } else if (v == binding.reminderReceivedButton) {
                startSayHi(feedUser);
            } else if (v == binding.verifyPhotoBanner) {
                withActivity(activity -> verifyPhotoIfNeeded(activity));
            } else if (v == binding.encounterHeader.titleText || v == binding.encounterBar.container) {
                withActivity(activity -> showCompatibilityDialog(activity));
            } else if ((v == binding.encounterHeader.heartImage || v == binding.encounterBar.heartImage) && conversation != null && currentInboxUser != null && !conversation.isEncounterLikedByUser(currentInboxUser.inboxUserId)) {
                withActivity(activity -> likeUser(activity));
            }
        }
    };

    /**
     * Verification opens only after the interstitial closes. Outside a BaseTwineActivity nothing
     * happens.
     */
    private void verifyPhotoIfNeeded(FragmentActivity activity) {
        if (activity instanceof BaseTwineActivity) {
            ((BaseTwineActivity) activity).runInterstitial(new AppodealInterstitialCallbacks() {
                @Override
                public void notifyClosed() {
                    startActivity(VerifyPhotoActivity.createIntent(activity, VerifyPhotoActivity.Source.CONVERSATION));
                }
            });
        }
    }

    /**
     * Tracks the "find_out" action, then shows the conversation's compatibility description
     * left-aligned.
     */
    private void showCompatibilityDialog(FragmentActivity activity) {
        if (conversation != null) {
            TrackingUtil.trackEncounterPopupAction(getEncounterType(), "find_out");
            TwineDialogHelper.showSimpleDialogWithType(activity, getString(R.string.encounter_what_make_compatible), conversation.compatibilityDescription, null, Gravity.START);
        }
    }

    /**
     * Unblocks the partner through the activity. The UnblockUserEvent that follows re-runs the
     * blocked check.
     */
    private void onUnblockConfirmed(FragmentActivity activity, View view) {
        ((BaseTwineActivity) activity).unblockUser(feedUser.id, feedUser.inboxUserId);
    }

    /**
     * Checks run in order. Without approved media, when the channel demands it, the user is asked
     * for media. A blocked partner gets an unblock prompt. Otherwise a like is sent with
     * like_source "encounter_like" and marked in the conversation through the service.
     */
    private void likeUser(FragmentActivity activity) {
        if (activity instanceof BaseTwineActivity) {
            User user = UserDataManager.INSTANCE.getCachedUser();
            if (user != null && user.channelSetting != null && feedUser != null) {
                if (!user.hasApprovedMedia() && user.channelSetting.isForcePrimaryMediaToLike()) {
                    ((BaseTwineActivity) activity).showRequiredMediaSheet();
                } else if (ArrayUtil.contains(user.blockedUserIds, feedUser.id)) {
                    TwineDialogHelper.showConfirmDialog(activity, "", getString(R.string.tw_unblock_required), view -> onUnblockConfirmed(activity, view), null);
                } else {
                    Map<String, String> map = new HashMap<>();
                    map.put("like_source", "encounter_like");
                    ((BaseTwineActivity) activity).sendInteraction(feedUser, map, "conversation");
                    InboxService service = TwineApplication.instance.getInboxServiceOrConnect();
                    if (service != null) {
                        service.markLiked(conversation, currentInboxUser.inboxUserId);
                    }
                }
            }
        }
    }

    /**
     * Sends the picked ice breaker as a local message without a messageType. The list's panel
     * offset is reset because the panel is hidden.
     */
    @Override
    public void onIceBreakerSelected(IceBreakMessage iceBreakMessage, String iceBreakerText) {
        InboxMessage message = new InboxMessage();
        if (conversation != null) {
            message.conversationId = conversation.id;
            if (currentUser != null) {
                message.inboxUserId = currentUser.inboxUserId;
            }
            message.user = currentInboxUser;
        } else {
            User user = UserDataManager.INSTANCE.getCachedUser();
            if (user != null) {
                message.inboxUserId = user.inboxUserId;
            }
        }
        message.isLocal = true;
        message.content = iceBreakerText;
        addMessage(message);
        TrackingUtil.trackIceBreakerSent(iceBreakMessage.id);

        hideInputControls();
        binding.messagesRecyclerView.setTranslationY(0);
    }

    /**
     * Used for text chosen in the generator dialog. Tracking receives message.id as set before
     * sending.
     */
    private void sendTextMessage(String iceBreakerText) {
        InboxMessage message = new InboxMessage();
        if (conversation != null) {
            message.conversationId = conversation.id;
            if (currentUser != null) {
                message.inboxUserId = currentUser.inboxUserId;
            }
            message.user = currentInboxUser;
        } else {
            User user = UserDataManager.INSTANCE.getCachedUser();
            if (user != null) {
                message.inboxUserId = user.inboxUserId;
            }
        }
        message.isLocal = true;
        message.content = iceBreakerText;
        addMessage(message);
        TrackingUtil.trackIceBreakerSent(message.id);

        hideInputControls();
    }

    /**
     * Hides both scroll hints and jumps without animation to the last row when the adapter has
     * items.
     */
    private void resetScrollState() {
        binding.newMessageIndicator.setVisibility(View.INVISIBLE);
        binding.scrollToBottomButton.setVisibility(View.GONE);

        if (messagesAdapter != null && binding.messagesRecyclerView.getLayoutManager() != null && messagesAdapter.getItemCount() > 0) {
            binding.messagesRecyclerView.scrollToPosition(messagesAdapter.getItemCount() - 1);
        }
    }

    /**
     * Shows the button when more than 10 rows are below the last visible one and the new-message
     * indicator is hidden. For example, 50 rows with the last visible at 35 gives 35 < 40, so it
     * is shown.
     */
    private void updateScrollToBottomButton() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) binding.messagesRecyclerView.getLayoutManager();
        if (layoutManager != null && binding.newMessageIndicator.getVisibility() != View.VISIBLE) {
            if (layoutManager.findLastVisibleItemPosition() < layoutManager.getItemCount() - 10) {
                binding.scrollToBottomButton.setVisibility(View.VISIBLE);
                return;
            }
            binding.scrollToBottomButton.setVisibility(View.GONE);
            return;
        }
        binding.scrollToBottomButton.setVisibility(View.GONE);
    }

    /**
     * The dialog has no title. The chosen option's text, not its index, decides the action.
     */
    private void showMessageOptionsDialog(Context context, InboxMessage message, String[] options) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(null);
        builder.setItems(options, (dialog, which) -> onMessageOptionSelected(context, options, message, dialog, which));
        builder.show();
    }

    /**
     * The option is matched by comparing its label with the localized Copy and Delete strings,
     * ignoring case.
     */
    private void onMessageOptionSelected(Context context, String[] options, InboxMessage message, DialogInterface dialog, int which) {
        String option = options[which];

        if (context.getString(R.string.tw_copy).equalsIgnoreCase(option)) {
            TwineUtils.copyToClipboard(context, message.content);
        } else if (getString(R.string.tw_delete).equalsIgnoreCase(option)) {
            confirmDeleteMessage(context, message);
        }
    }

    /**
     * The deletion result arrives later as an InboxDeleteMessageEvent, which refreshes the list.
     */
    private void confirmDeleteMessage(Context context, InboxMessage message) {
        TwineDialogHelper.showConfirmDialog(context, "", getString(R.string.inbox_message_delete),
                v -> confirmDeleteAction(message, v), null);
    }

    private void confirmDeleteAction(InboxMessage message, View v) {
        InboxService service = TwineApplication.instance.getInboxServiceOrConnect();
        if (service != null) {
            service.deleteMessage(conversation.id, message);
        }
    }

    /**
     * The keyboard is closed first. A generator already present under its tag is not opened twice.
     * The dialog is added to the child FragmentManager without a container.
     */
    private void showIcebreakerDialog() {
        if (inputBar != null) {
            KeyboardUtil.hideKeyboardFromWindow(requireActivity(), inputBar.getEditTextMessage().getWindowToken());
        }

        Fragment existingFragment = getChildFragmentManager().findFragmentByTag(IcebreakerGeneratorFragment.class.getName());
        if (existingFragment != null && (existingFragment.isAdded() || !existingFragment.isDetached())) {
            return;
        }
        IcebreakerGeneratorFragment dialog = new IcebreakerGeneratorFragment();
        dialog.setListener(selectedIceBreaker -> {
            sendTextMessage(selectedIceBreaker);
        });

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(dialog, IcebreakerGeneratorFragment.class.getName());
        ft.commit();
    }

    /**
     * Removing before posting collapses a burst of calls into one refresh on the next main-loop
     * pass. lastSeenMessageId is updated right away, not when the refresh runs.
     */
    private void refreshMessages() {
        mainHandler.removeCallbacks(refreshRunnable);
        mainHandler.post(refreshRunnable);
        lastSeenMessageId = findLastSeenMessageId();
    }

    /**
     * Sending needs a user and a can-send answer without account-not-found or verified-partner
     * reasons. Then either the power account is active or the answer's canSend flag is true. For
     * example, an expired account whose answer says canSend false cannot send.
     */
    private boolean canSendNow() {
        return currentUser != null &&
                canSendMessage != null &&
                !canSendMessage.isAccountNotFoundState() &&
                !canSendMessage.requiresVerifiedPartnerState() &&
                (!currentUser.isPowerAccountExpired() || canSendMessage.isSent());
    }

    /**
     * An active power account always has auto-delete. Otherwise it needs permission to send, a
     * conversation, and a reply from the partner.
     */
    private boolean isAutoDeleteEnabled() {
        if (currentUser == null || currentUser.isPowerAccountExpired()) {
            return canSendNow() && conversation != null && hasPartnerReplied();
        }
        return true;
    }

    private void updateInputMode(boolean allowInput) {
        if (allowInput) {
            if (inputBar != null) {
                inputBar.enableWithDefaultHint();
            }
        } else {
            if (inputBar != null) {
                inputBar.disableWithHint("");
            }
        }
    }

    /**
     * Three banner states. A reminder already sent shows the reminded banner (unless matched) and
     * may show the verify banner. A needed reply shows the received banner. Any other state shows
     * only the verify banner when required. The input bar is then enabled or disabled by
     * canSendNow.
     */
    private void updateSendState() {
        if (canSendMessage == null || feedUser == null) {
            return;
        }

        if (canSendMessage.alreadySentReminderState()) {
            boolean isPartnerFeedUser = feedUser != null
                    && (feedUser.isMatched || currentUser.isMatch(feedUser.id));
            updateRemindedBanner(!isPartnerFeedUser);
            updateReceivedBanner(false);
            updateVerifyBanner(canSendMessage.requiresVerifiedPartnerState());
        } else if (canSendMessage.needsReplyState()) {
            updateRemindedBanner(false);
            updateReceivedBanner(true);
            updateVerifyBanner(false);
        } else {
            updateRemindedBanner(false);
            updateReceivedBanner(false);
            updateVerifyBanner(canSendMessage.requiresVerifiedPartnerState());
        }
        updateInputMode(canSendNow());
    }

    /**
     * Limited mode uses only its single button. Otherwise the panel and its close button are
     * shown.
     */
    private void showInputControls() {
        if (isLimitedMode) {
            binding.limitedIceBreakerButton.setVisibility(View.VISIBLE);
        } else {
            binding.iceBreakerCloseButton.setVisibility(View.VISIBLE);
            binding.iceBreakerPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Besides hiding the panel, it resets the list offset so no gap remains where the panel was.
     */
    private void hideInputControls() {
        if (isLimitedMode) {
            binding.limitedIceBreakerButton.setVisibility(View.GONE);
        } else {
            binding.iceBreakerCloseButton.setVisibility(View.GONE);
            binding.iceBreakerPanel.setVisibility(View.GONE);
            binding.messagesRecyclerView.setTranslationY(0);
        }
    }

    /**
     * False whenever sending is not allowed. Without a conversation it is true. With one, it is
     * true only until the partner replies.
     */
    private boolean shouldLoadIceBreakers() {
        boolean sentAnything = true;
        if (conversation != null) {
            sentAnything = !hasPartnerReplied();
        }
        if (!canSendNow()) {
            return false;
        }
        return sentAnything;
    }

    /**
     * Wraps the can-send answer, whose reason strings define every state. isSent reads the canSend
     * flag. Each clear method removes reasons in place and sets canSend to true only when no
     * reasons remain.
     */
    private static class CanSendMessageWrapper {
        private final CanSendMessageResponse response;

        CanSendMessageWrapper(CanSendMessageResponse response) {
            this.response = response;
        }

        /**
         * Recognized reminder or verification codes give canSend false with that single reason.
         * Any other code gives an empty reason list and leaves canSend at the response's default.
         */
        static CanSendMessageWrapper fromReminderRequest(String errorCode) {
            CanSendMessageResponse response = new CanSendMessageResponse();
            ArrayList<String> reasons = new ArrayList<>();
            if ("already_sent_reminded_request".equalsIgnoreCase(errorCode) ||
                    "need_to_reply_reminded_request".equalsIgnoreCase(errorCode) ||
                    "require_verified_partner".equalsIgnoreCase(errorCode)) {
                response.setCanSend(false);
                reasons.add(errorCode);
            }
            response.setReasons(reasons);
            return new CanSendMessageWrapper(response);
        }

        private boolean isSent() {
            return response != null && response.isCanSend();
        }

        private boolean needsReplyState() {
            return response != null && response.getReasons() != null && response.getReasons().contains("need_to_reply_reminded_request");
        }

        private boolean requiresVerifiedPartnerState() {
            return response != null && response.getReasons() != null && response.getReasons().contains("require_verified_partner");
        }

        private boolean isAccountNotFoundState() {
            return response != null && response.getReasons() != null && response.getReasons().contains("account_is_not_found");
        }

        private boolean alreadySentReminderState() {
            return response != null && response.getReasons() != null && response.getReasons().contains("already_sent_reminded_request");
        }

        /**
         * Acts only for an active power account, removing both reminder reasons. For example,
         * reasons of only "already_sent_reminded_request" become empty, and canSend becomes true.
         */
        private void clearRemindersForUser(User user) {
            if (user != null && !user.isPowerAccountExpired()) {
                ArrayList<String> reasons = response.getReasons();
                if (reasons != null) {
                    reasons.remove("already_sent_reminded_request");
                    reasons.remove("need_to_reply_reminded_request");
                }
                response.setCanSend(TwineUtils.isNullOrEmpty(reasons));
            }
        }

        /**
         * Unlike clearRemindersForUser, this clears the reminder reasons whatever the user's
         * account state.
         */
        private void clearReminderState() {
            if (response == null) {
                return;
            }

            ArrayList<String> reasons = response.getReasons();
            if (reasons != null) {
                reasons.remove("already_sent_reminded_request");
                reasons.remove("need_to_reply_reminded_request");
            }
            response.setCanSend(TwineUtils.isNullOrEmpty(reasons));
        }

        /**
         * Only the verified-partner reason is removed. Other reasons keep canSend false.
         */
        private void clearVerifiedPartnerState() {
            if (response == null) {
                return;
            }

            ArrayList<String> reasons = response.getReasons();
            if (reasons != null) {
                reasons.remove("require_verified_partner");
            }
            response.setCanSend(TwineUtils.isNullOrEmpty(reasons));
        }
    }

    /**
     * The reminded banner is inflated on first use. Its notice combines the "he" and "she"
     * confirmation pronoun with the matching gender word, again picked by a "male" gender.
     */
    private void updateRemindedBanner(boolean show) {
        if (show) {
            if (!binding.remindedStub.isInflated() && binding.remindedStub.getViewStub() != null) {
                binding.remindedStub.getViewStub().inflate();
            }
            binding.remindedStub.getRoot().setVisibility(View.VISIBLE);
            LayoutInboxRemindedBinding sourceBinding = (LayoutInboxRemindedBinding) binding.remindedStub.getBinding();
            if (sourceBinding != null && feedUser != null) {
                if ("male".equalsIgnoreCase(feedUser.gender)) {
                    sourceBinding.noticeText.setText(String.format(Locale.US, getString(R.string.tw_remind_inbox_notice_sent), getString(R.string.tw_say_hi_confirm_dialog_he), getString(R.string.tw_gender_he)));
                } else {
                    sourceBinding.noticeText.setText(String.format(Locale.US, getString(R.string.tw_remind_inbox_notice_sent), getString(R.string.tw_say_hi_confirm_dialog_she), getString(R.string.tw_gender_she)));
                }
            }
        } else if (binding.remindedStub.isInflated()) {
            binding.remindedStub.getRoot().setVisibility(View.GONE);
        }
    }

    /**
     * The received banner names the partner and uses the pronoun for the feed user's gender. Its
     * text stays unchanged when no feed user is known.
     */
    private void updateReceivedBanner(boolean show) {
        if (show) {
            if (feedUser != null) {
                String she_he = "male".equalsIgnoreCase(feedUser.gender) ? getString(R.string.tw_say_hi_confirm_dialog_he) : getString(R.string.tw_say_hi_confirm_dialog_she);
                binding.reminderReceivedText.setText(String.format(Locale.US, getString(R.string.tw_remind_inbox_notice_received), getPartnerName(), she_he));
            }
            binding.reminderReceivedBanner.setVisibility(View.VISIBLE);
        } else {
            binding.reminderReceivedBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Showing the verify banner also hides the ice-breaker controls, so the two never overlap.
     */
    private void updateVerifyBanner(boolean show) {
        if (show) {
            binding.verifyPhotoBanner.setVisibility(View.VISIBLE);
            binding.verifyPhotoTitle.setText(getString(R.string.tw_verify_photo_chat_title));
            hideInputControls();
        } else {
            binding.verifyPhotoBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Only for an expired power account with the blocked banner hidden. The hint shows when the
     * newest message was sent by the current user. A needed reply, a verified-partner requirement
     * or a missing account hides it again.
     */
    private void updateReplyHint() {
        boolean needReply = false;
        if (currentUser != null && currentUser.isPowerAccountExpired() && binding != null && binding.blockedBanner.getVisibility() != View.VISIBLE) {
            if (conversation != null) {
                ArrayList<InboxMessage> messages = conversation.messages;
                if (!TwineUtils.isNullOrEmpty(messages)) {
                    InboxMessage lastMessage = messages.get(messages.size() - 1);
                    if (lastMessage != null) {
                        needReply = lastMessage.user != null && lastMessage.user.inboxUserId == currentUser.inboxUserId;
                    }
                }
            }

            if (canSendMessage != null && (canSendMessage.needsReplyState() ||
                    canSendMessage.requiresVerifiedPartnerState() ||
                    canSendMessage.isAccountNotFoundState())) {
                needReply = false;
            }
        }

        if (binding != null) {
            binding.replyHintView.setVisibility(needReply ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Ignored once the binding is gone, so a late blocked-check result does nothing.
     */
    private void setBlockedBannerVisible(boolean visible) {
        if (binding != null) {
            binding.blockedBanner.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only for an active power account. It returns the seen message id of the first seen entry
     * that belongs to another user, or 0 when there is none.
     */
    private long findLastSeenMessageId() {
        User loggedInUser = UserDataManager.INSTANCE.getCachedUser();
        if (loggedInUser != null && !loggedInUser.isPowerAccountExpired()) {
            // A missing seen list yields 0.
            if (conversation.seenTimestamp == null) {
                return 0L;
            }
            for (InboxSeenTime seenTime : conversation.seenTimestamp) {
                if (seenTime != null && seenTime.inboxUserId != loggedInUser.inboxUserId) {
                    return seenTime.seenMessageId;
                }
            }
        }
        return 0L;
    }
}
