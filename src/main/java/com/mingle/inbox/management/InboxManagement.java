/*
 * Keeps the app's inbox state in memory and keeps it in step with the inbox REST API, a pre-signed
 * upload endpoint and a local Room store. That state is a list of conversations, an
 * unread-conversation counter, a remaining-direct-conversation counter and a list of conversation
 * ids being fetched. Public methods start RxJava calls that run on the io scheduler and are
 * observed on computation. Private handlers then merge the server data into the list, save it
 * through roomManagement and post EventBus events for the screens. initialize must run first,
 * because it sets the request identity and creates the connector that almost every call
 * dereferences. Push events arrive as JSON strings through the handle methods, and
 * pendingConversationIds holds back message-created events while a conversation is still being
 * fetched.
 */
package com.mingle.inbox.management;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mingle.global.model.response.S3PreSignedPost;
import com.mingle.global.utils.FileUtil;
import com.mingle.global.utils.OkhttpUtil;
import com.mingle.global.utils.date.DateTimeUtil;
import com.mingle.inbox.interfaces.InboxGetConversationCallback;
import com.mingle.inbox.interfaces.InboxManagementCallback;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.model.InboxMessageReported;
import com.mingle.inbox.model.InboxSeenTime;
import com.mingle.inbox.model.InboxUser;
import com.mingle.inbox.model.credentials.InboxCredentials;
import com.mingle.inbox.model.eventbus.InboxLocalConversationsLoaded;
import com.mingle.inbox.model.eventbus.InboxNullEvent;
import com.mingle.inbox.model.eventbus.InboxUnreadMessagesCountChangedEvent;
import com.mingle.inbox.model.eventbus.net.InboxBaseEvent;
import com.mingle.inbox.model.eventbus.net.InboxBlockUserEvent;
import com.mingle.inbox.model.eventbus.net.InboxCanSendMessageEvent;
import com.mingle.inbox.model.eventbus.net.InboxDeleteConversationEvent;
import com.mingle.inbox.model.eventbus.net.InboxDeleteMessageEvent;
import com.mingle.inbox.model.eventbus.net.InboxGetConversationEvent;
import com.mingle.inbox.model.eventbus.net.InboxGetLatestMessageEvent;
import com.mingle.inbox.model.eventbus.net.InboxGetMoreMessageEvent;
import com.mingle.inbox.model.eventbus.net.InboxGetNewConversationsEvent;
import com.mingle.inbox.model.eventbus.net.InboxGetOlderConversationsEvent;
import com.mingle.inbox.model.eventbus.net.InboxMarkConversationAsSeenEvent;
import com.mingle.inbox.model.eventbus.net.InboxSendMessageEvent;
import com.mingle.inbox.model.eventbus.net.InboxSendReadFlashMessageEvent;
import com.mingle.inbox.model.eventbus.net.InboxUnblockUserEvent;
import com.mingle.inbox.model.eventbus.net.InboxUpdateConversationStatusEvent;
import com.mingle.inbox.model.eventbus.net.InboxUpdateEncounterLikeEvent;
import com.mingle.inbox.model.eventbus.net.InboxUpdateProfileForConversationEvent;
import com.mingle.inbox.model.eventbus.net.InboxUpdateProfileForConversationsEvent;
import com.mingle.inbox.model.eventbus.net.InboxUploadAudioEvent;
import com.mingle.inbox.model.eventbus.net.InboxUploadPhotosEvent;
import com.mingle.inbox.model.eventbus.net.InboxUploadVideoEvent;
import com.mingle.inbox.model.eventbus.net.NewConversationEvent;
import com.mingle.inbox.model.eventbus.pusher.InboxConversationSeenEvent;
import com.mingle.inbox.model.eventbus.pusher.InboxMessageCreatedEvent;
import com.mingle.inbox.model.eventbus.pusher.InboxMessageDeletedEvent;
import com.mingle.inbox.model.eventbus.pusher.InboxRewindEncounterLikeEvent;
import com.mingle.inbox.model.request.BaseRequest;
import com.mingle.inbox.model.request.DeleteMessages;
import com.mingle.inbox.model.request.GetLatestMessages;
import com.mingle.inbox.model.request.GetMoreMessages;
import com.mingle.inbox.model.request.GetNewConversations;
import com.mingle.inbox.model.request.GetOlderConversations;
import com.mingle.inbox.model.request.UpdateConversationStatus;
import com.mingle.inbox.model.request.UpdateConversationViewedCount;
import com.mingle.inbox.model.request.message.BroadcastMessage;
import com.mingle.inbox.model.request.message.ReportMessage;
import com.mingle.inbox.model.request.message.SendMessageAudio;
import com.mingle.inbox.model.request.message.SendMessageGiphy;
import com.mingle.inbox.model.request.message.SendMessagePhoto;
import com.mingle.inbox.model.request.message.SendMessageText;
import com.mingle.inbox.model.request.message.SendMessageVideo;
import com.mingle.inbox.model.response.GetMessagesResponse;
import com.mingle.inbox.model.response.GetUnreadConversationCountResponse;
import com.mingle.inbox.model.response.RemainingDirectConversationsCanCreateResponse;
import com.mingle.inbox.model.response.SendMessageResponse;
import com.mingle.inbox.net.RetrofitConnector;
import com.mingle.inbox.utils.InboxUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;

import io.reactivex.schedulers.Schedulers;

import java.util.Objects;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.reactivestreams.Publisher;

import retrofit2.Response;

/**
 * Lazily created singleton; every request builder here reads the identity fields set by
 * initialize, and every result is reported through EventBus, except the host callbacks for profile
 * loading.
 */
public class InboxManagement {

    /**
     * Shared instance created on the first getInstance call; the arguments of later calls are
     * ignored.
     */
    private static InboxManagement instance;
    /**
     * Held weakly; most entry points treat a cleared reference as "not ready" and post
     * InboxNullEvent or return without a request.
     */
    private final WeakReference<Context> contextRef;
    /**
     * Created in initialize and null before it, so methods that call connector.getInboxApi()
     * without a readiness guard (getConversation, sendMessage, checkCanSendMessage) depend on
     * initialize having run.
     */
    private RetrofitConnector connector;
    private final InboxRoomManagement roomManagement;
    private String authToken;
    /**
     * Values of zero or less count as signed out in nearly every guard; reset puts it back to 0.
     */
    private int currentInboxUserId;
    private String clientVersion;
    private String deviceId;
    private final InboxManagementCallback callback;
    private final InboxCredentials credentials;
    /**
     * Raw list of InboxConversation, ordered by InboxUtils.sortConversationsByLastMessage after
     * most changes; getConversations creates it on demand and reset sets it to null.
     */
    private ArrayList conversations;
    /**
     * Replaced wholesale by the server count in onUnreadCountFetched and otherwise moved by one as
     * conversations turn unread, read or deleted; the decrements have no floor at zero.
     */
    private int unreadConversationCount;
    /**
     * Refreshed from the server after list changes, and lowered by one after each successful
     * direct send while it is above zero.
     */
    private int remainingDirectConversations;
    /**
     * Set at the end of initialize and cleared by reset and clear; isInitialized only reads it.
     */
    private boolean initialized = false;

    /**
     * Conversation ids whose fetch was started because a message arrived for an unknown
     * conversation. An id here blocks a second fetch and keeps postMessageCreatedEvent silent.
     * Entries are boxed Integers, so removal uses Integer.valueOf or an Integer cast to remove by
     * value rather than by index.
     */
    private final List pendingConversationIds = new ArrayList<>();

    /**
     * Only reachable through getInstance. The credentials object is built once here, and
     * roomManagement receives the context as it is at construction time.
     */
    private InboxManagement(Context context, boolean isTest, String apiKey, String locale, String secret, String salt, String apiBaseUrl, InboxManagementCallback callback) {
        this.contextRef = new WeakReference<>(context);
        this.credentials = new InboxCredentials(isTest, apiKey, locale, secret, salt, apiBaseUrl);
        this.roomManagement = new InboxRoomManagement(this.contextRef.get());
        this.callback = callback;
    }

    /**
     * Returns a new list in input order without the flash messages that have been seen by anyone
     * other than their sender. Non-flash messages (flashDuration of zero or less), null entries
     * and messages without a user are all kept. A null input gives an empty list. Example: sender
     * 7 with seen list [7] is kept, with [7, 9] it is dropped.
     */
    private ArrayList filterExpiredFlashMessages(List messages) {
        ArrayList filteredMessages = new ArrayList<>();
        if (messages == null) {
            return filteredMessages;
        }

        for (InboxMessage message : (List<InboxMessage>) messages) {
            // Null entries pass through unchanged; every caller skips them before
            // insertMessageSorted.
            if (message == null || message.flashDuration <= 0) {
                filteredMessages.add(message);
                continue;
            }

            InboxUser user = message.user;
            if (user == null) {
                filteredMessages.add(message);
                continue;
            }

            // A flash message that anyone other than its sender has seen is dropped.
            int senderId = user.inboxUserId;
            ArrayList seenUserIds = message.seenByInboxUserIds;
            boolean seenByOthers = false;
            if (seenUserIds != null) {
                for (int i = 0; i < seenUserIds.size(); i++) {
                    // Entries are unboxed, so the seen list must not hold null; the first id that
                    // differs from the sender ends the scan.
                    if (((Integer) seenUserIds.get(i)).intValue() != senderId) {
                        seenByOthers = true;
                        break;
                    }
                }
            }

            if (!seenByOthers) {
                filteredMessages.add(message);
            }
        }
        return filteredMessages;
    }

    /**
     * Handles the reply to a media message that opens a new conversation. The body must carry both
     * the server message and at least one pre-signed post; only then is the send reported as
     * successful and the file uploaded. When the reply has neither a body nor an error body,
     * nothing is posted.
     */
    private void onSendMediaMessageResponse(String actualName, InboxMessage message, boolean isDirectConversation, Response response) {
        if (response.body() != null) {
            InboxMessage sentMessage = ((SendMessageResponse) response.body()).getMessage();
            ArrayList postData = ((SendMessageResponse) response.body()).getPreSignedPost();
            if (sentMessage != null && !CollectionUtils.isEmpty(postData)) {
                // The send success event goes out before the upload starts; the upload result
                // arrives later as its own InboxUploadPhotosEvent, InboxUploadVideoEvent or
                // InboxUploadAudioEvent.
                onSendMessageSuccess(actualName, message, sentMessage, isDirectConversation);
                int conversationId = sentMessage.conversationId;
                // The server's messageType picks the uploader. Photo and audio use the first post,
                // while video gets the whole list to pick its image and video targets.
                // fetchIfMissing is true, so the broadcast after the upload fetches the new
                // conversation; any other type uploads nothing.
                if ("photos".equalsIgnoreCase(sentMessage.messageType)) {
                    uploadPhotoMessage(conversationId, message, (S3PreSignedPost) postData.get(0), true, isDirectConversation);
                } else if ("video".equalsIgnoreCase(sentMessage.messageType)) {
                    uploadVideoMessage(conversationId, message, postData, true, isDirectConversation);
                } else if ("audio".equalsIgnoreCase(sentMessage.messageType)) {
                    uploadAudioMessage(conversationId, message, (S3PreSignedPost) postData.get(0), true, isDirectConversation);
                }
            } else {
                postSendMessageFailed(null);
            }
        } else if (response.errorBody() != null) {
            // The error text comes from the "error" or "message" field of the JSON error body, or
            // is an empty string when neither can be read.
            SendMessageFailError error = parseSendMessageFailError(response.errorBody());
            postSendMessageFailed(new Throwable(SendMessageFailError.getMessage(error)));
        }
    }

    /**
     * Handles the reply to a text or Giphy message that opens a new conversation. On success it
     * records the server ids, then broadcasts with fetchIfMissing true so the new conversation is
     * fetched afterwards. isDirectConversation is passed on as the direct-chat flag of the
     * broadcast.
     */
    private void onSendTextMessageResponse(String actualName, InboxMessage message, boolean isDirectConversation, Response response) {
        if (response.body() != null) {
            InboxMessage sentMessage = ((SendMessageResponse) response.body()).getMessage();
            if (sentMessage != null) {
                onSendMessageSuccess(actualName, message, sentMessage, isDirectConversation);
                broadcastMessage(sentMessage.conversationId, sentMessage, true, isDirectConversation, 0);
            } else {
                postSendMessageFailed(null);
            }
        } else if (response.errorBody() != null) {
            SendMessageFailError error = parseSendMessageFailError(response.errorBody());
            postSendMessageFailed(new Throwable(SendMessageFailError.getMessage(error)));
        }
    }

    /**
     * Refetches the conversation of a message after a leave notice, using the given inboxUserId as
     * the request identity. Results go through updateConversationFromFetch, which only updates a
     * conversation already held. Retries are chained through onFetchConversationRetryError.
     */
    private void retryFetchConversation(InboxMessage message, int inboxUserId, int retryCount) {
        // A missing context or a non-positive user id posts InboxNullEvent and stops without a
        // request.
        if (contextRef.get() == null || inboxUserId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
            return;
        }
        BaseRequest request = new BaseRequest(authToken, inboxUserId, clientVersion, deviceId);

        connector.getInboxApi()
                .getConversation(message.conversationId, request.toParams())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe((conversation) -> {
                    updateConversationFromFetch(conversation);
                }, (Throwable throwable) -> {
                    // retryCount goes 0, 1, 2, 3, so at most four requests are made; a failure
                    // after the fourth is dropped silently.
                    onFetchConversationRetryError(retryCount, message, inboxUserId, throwable);
                });
    }

    /**
     * Handles the media reply for a message in an existing conversation. The local message is
     * updated in place rather than re-added, and the upload runs with fetchIfMissing and the
     * direct-chat flag both false, since the conversation is already known.
     */
    private void onSendConversationMediaResponse(InboxConversation conversation, InboxMessage message, int conversationId, Response response) {
        if (response.body() != null) {
            InboxMessage sentMessage = ((SendMessageResponse) response.body()).getMessage();
            ArrayList postData = ((SendMessageResponse) response.body()).getPreSignedPost();
            if (sentMessage != null && !CollectionUtils.isEmpty(postData)) {
                addSentMessageToConversation(conversation, message, sentMessage);
                if ("photos".equalsIgnoreCase(sentMessage.messageType)) {
                    uploadPhotoMessage(conversationId, message, (S3PreSignedPost) postData.get(0), false, false);
                } else if ("video".equalsIgnoreCase(sentMessage.messageType)) {
                    uploadVideoMessage(conversationId, message, postData, false, false);
                } else if ("audio".equalsIgnoreCase(sentMessage.messageType)) {
                    uploadAudioMessage(conversationId, message, (S3PreSignedPost) postData.get(0), false, false);
                }
            } else {
                // A body without a message or without upload targets marks the local message as
                // failed but leaves it in the list.
                postSendConversationMessageFailed(conversation, message, null);
            }
        } else if (response.errorBody() != null) {
            // On a server error the optimistic local copy is taken out of the conversation first,
            // which posts InboxMessageDeletedEvent, and then the failure is reported.
            removeMessageById(conversation, message.id);
            SendMessageFailError error = parseSendMessageFailError(response.errorBody());
            postSendConversationMessageFailed(conversation, message, new Throwable(SendMessageFailError.getMessage(error)));
        }
    }

    /**
     * Copies the conversation-level fields from the fetched copy and then adds each fetched
     * message through insertMessageSorted, which skips ids already present and can raise
     * lastMessageCreatedAt again. newConversation.messages must not be null, because the for-each
     * loop would throw. Users are merged last, so message user swaps in insertMessageSorted see
     * the old user objects.
     */
    private void mergeConversation(InboxConversation existingConversation, InboxConversation newConversation) {
        existingConversation.name = newConversation.name;
        existingConversation.status = newConversation.status;
        existingConversation.lastMessageCreatedAt = newConversation.lastMessageCreatedAt;
        existingConversation.seenTimestamp = newConversation.seenTimestamp;
        existingConversation.newMessagesCount = newConversation.newMessagesCount;
        existingConversation.conversationSource = newConversation.conversationSource;
        existingConversation.compatibilityDescription = newConversation.compatibilityDescription;
        existingConversation.encounterLikeByUserIds = newConversation.encounterLikeByUserIds;
        for (InboxMessage newMsg : newConversation.messages) {
            if (newMsg != null) {
                insertMessageSorted(existingConversation, newMsg);
            }
        }
        mergeUsers(existingConversation, existingConversation.users, newConversation.users);
    }

    /**
     * Keeps list order and duplicates; used only to build the host callback arguments.
     */
    private ArrayList toConversationIds(ArrayList conversations) {
        ArrayList conversationIds = new ArrayList<>();
        for (int i = 0; i < conversations.size(); i++) {
            conversationIds.add(((InboxConversation) conversations.get(i)).id);
        }
        return conversationIds;
    }

    private void onSendMessageError(InboxConversation conversation, InboxMessage message, Throwable throwable) {
        postSendConversationMessageFailed(conversation, message, throwable);
    }

    /**
     * Handles the text or Giphy reply for an existing conversation. addSentMessageToConversation
     * has just written the server id into the local message, so broadcasting that local object
     * targets the stored server message.
     */
    private void onSendConversationMessageResponse(InboxConversation conversation, InboxMessage message, Response response) {
        if (response.body() != null) {
            InboxMessage sentMessage = ((SendMessageResponse) response.body()).getMessage();
            if (sentMessage != null) {
                addSentMessageToConversation(conversation, message, sentMessage);
                broadcastMessage(conversation.id, message, false, false, 0);
            } else {
                postSendConversationMessageFailed(conversation, message, null);
            }
        } else if (response.errorBody() != null) {
            removeMessageById(conversation, message.id);
            SendMessageFailError error = parseSendMessageFailError(response.errorBody());
            postSendConversationMessageFailed(conversation, message, new Throwable(SendMessageFailError.getMessage(error)));
        }
    }

    private void onSendConversationMessageError(InboxConversation conversation, InboxMessage message, Throwable throwable) {
        postSendConversationMessageFailed(conversation, message, throwable);
    }

    /**
     * Runs after the server accepted the read status. It lowers the counter, then marks and saves
     * the in-memory copy found by id, which may be a different object from the one passed in. Two
     * events follow: the count change and a success status event for the conversation.
     */
    private void onConversationMarkedRead(InboxConversation conversation) {
        unreadConversationCount--;
        int conversationId = conversation.id;
        InboxConversation inRamConversation = getConversationById(conversationId);
        if (inRamConversation != null) {
            inRamConversation.status = "read";
            inRamConversation.newMessagesCount = 0;
            // newMessagesCount is zeroed together with the status so the saved row no longer shows
            // a badge.
            if (roomManagement != null) {
                roomManagement.saveConversationAsync(inRamConversation);
            }
        }
        EventBus.getDefault().post(new InboxUnreadMessagesCountChangedEvent());
        InboxUpdateConversationStatusEvent statusEvent = new InboxUpdateConversationStatusEvent();
        statusEvent.setStatus("success");
        statusEvent.setConversationId(conversationId);
        EventBus.getDefault().post(statusEvent);
    }

    /**
     * Merges fetched users into an existing user list by inboxUserId. If the existing list is
     * null, the fetched list is adopted as is; a null fetched list changes nothing. Fetched users
     * with no existing match are not added. Every pair is compared, so the cost is the product of
     * the two list sizes.
     */
    private void mergeUsers(InboxConversation conversation, ArrayList existingUsers, ArrayList newUsers) {
        if (newUsers != null) {
            if (existingUsers == null) {
                conversation.users = newUsers;
            } else {
                for (int i = 0; i < existingUsers.size(); i++) {
                    for (int j = 0; j < newUsers.size(); j++) {
                        InboxUser existingUser = (InboxUser) existingUsers.get(i);
                        InboxUser newUser = (InboxUser) newUsers.get(j);
                        if (existingUser != null && newUser != null && existingUser.inboxUserId == newUser.inboxUserId) {
                            existingUser.name = newUser.name;
                            existingUser.userIdentity = newUser.userIdentity;
                            // The verified flag takes its value from newUser.isVerified().
                            existingUser.setVerified(newUser.isVerified());
                            existingUser.isMatched = newUser.isMatched;
                            // The id and photo are only filled when the existing user has neither,
                            // which keeps a profile already loaded by updateConversationProfiles.
                            // Example: an existing id of 0 with an empty photo takes both new
                            // values, while an existing id of 55 keeps its own.
                            if (existingUser.id == 0 && TextUtils.isEmpty(existingUser.profilePhotoUrl)) {
                                existingUser.id = newUser.id;
                                existingUser.profilePhotoUrl = newUser.profilePhotoUrl;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the status to read before the request, so the object already looks read to anything
     * that holds it. A failed request does not restore the old status; it only posts a failed
     * status event carrying the throwable.
     */
    private void markConversationAsRead(InboxConversation conversation) {
        conversation.status = "read";
        UpdateConversationStatus params = new UpdateConversationStatus(authToken, currentInboxUserId, clientVersion, deviceId);
        params.setStatus("read");
        connector.getInboxApi()
                .markConversationAsRead(params, conversation.id, params.toParams())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe(() -> {
                    onConversationMarkedRead(conversation);
                }, (throwable) -> {
                    InboxUpdateConversationStatusEvent errorEvent = new InboxUpdateConversationStatusEvent();
                    errorEvent.setStatus("failed");
                    errorEvent.setConversationId(conversation.id);
                    errorEvent.setError(throwable);
                    EventBus.getDefault().post(errorEvent);
                });
    }

    /**
     * Returns each distinct inboxUserId across all given conversations, the current user included,
     * in first-seen order. Every conversation must have a non-null users list.
     */
    private ArrayList collectInboxUserIds(ArrayList conversations) {
        ArrayList userIds = new ArrayList<>();
        for (int i = 0; i < conversations.size(); i++) {
            InboxConversation conversation = (InboxConversation) conversations.get(i);
            for (int j = 0; j < conversation.users.size(); j++) {
                if (!userIds.contains(conversation.users.get(j).inboxUserId)) {
                    userIds.add(conversation.users.get(j).inboxUserId);
                }
            }
        }
        return userIds;
    }

    /**
     * Applies a seen push: conversation_id, jsh_inbox_user_id and seen_at must all be present,
     * because Gson's JsonObject.get returns null for a missing key and the getAs call would then
     * throw. Unknown conversations are ignored. An existing entry for the user gets the new time.
     * A null list becomes a one-entry list, while a list without that user is left unchanged.
     */
    private void onConversationSeenEvent(String eventData) {
        JsonObject obj = JsonParser.parseString(eventData).getAsJsonObject();
        if (obj != null) {
            int conversationId = obj.get("conversation_id").getAsInt();
            int seenUserInboxId = obj.get("jsh_inbox_user_id").getAsInt();
            String seenAt = obj.get("seen_at").getAsString();
            InboxConversation conversation = getConversationById(conversationId);
            if (conversation != null) {
                ArrayList<InboxSeenTime> seenTimestamp = conversation.seenTimestamp;
                if (seenTimestamp != null) {
                    for (int i = 0; i < seenTimestamp.size(); i++) {
                        if (seenTimestamp.get(i).inboxUserId == seenUserInboxId) {
                            seenTimestamp.get(i).seenAt = seenAt;
                            break;
                        }
                    }
                } else {
                    seenTimestamp = new ArrayList<>();
                    InboxSeenTime newSeenTime = new InboxSeenTime();
                    newSeenTime.inboxUserId = seenUserInboxId;
                    newSeenTime.seenAt = seenAt;
                    seenTimestamp.add(newSeenTime);
                }
                conversation.seenTimestamp = seenTimestamp;
                // Recomputes each participant's last seen own message before the event goes out,
                // so listeners read current seenMessageId values.
                updateSeenMessageIds(conversation);
                InboxConversationSeenEvent event = new InboxConversationSeenEvent();
                event.setConversationId(conversationId);
                event.setFeedUserId(seenUserInboxId);
                event.setSeenAt(seenAt);
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * Creates the singleton on the first call; on later calls every argument, the callback
     * included, is ignored and the existing instance is returned.
     */
    public static InboxManagement getInstance(Context context, boolean test, String apiKey, String locale, String secret, String salt, String apiBaseUrl, InboxManagementCallback callback) {
        if (instance == null) {
            instance = new InboxManagement(context, test, apiKey, locale, secret, salt, apiBaseUrl, callback);
        }
        return instance;
    }

    /**
     * Adds a like for an encounter conversation once: the given id is used both to find the
     * conversation with findConversationInList and as the id recorded in the like list. Nothing is
     * saved or posted when the conversation is not an encounter or the like is already there.
     */
    private void applyEncounterLike(int conversationId) {
        InboxConversation conversation = findConversationInList(conversationId);
        if (conversation != null && conversation.isEncounterConversation()) {
            if (!conversation.isEncounterLikedByUser(conversationId)) {
                conversation.addEncounterLikeByUserId(conversationId);
                if (roomManagement != null) {
                    roomManagement.saveConversationAsync(conversation);
                }
                InboxUpdateEncounterLikeEvent event = new InboxUpdateEncounterLikeEvent();
                event.setConversationId(conversation.id);
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * Points message.user at the shared user object, trying the current user first and then the
     * conversation's users. Profile updates applied to those objects later then show up on the
     * message as well. Messages without a user, or from a sender not in the list, keep their own
     * object.
     */
    private void replaceMessageUser(InboxUser primaryUser, ArrayList conversationUsers, InboxMessage message) {
        if (message.user != null) {
            if (primaryUser != null && message.user.inboxUserId == primaryUser.inboxUserId) {
                message.user = primaryUser;
            } else if (conversationUsers != null) {
                for (int j = 0; j < conversationUsers.size(); j++) {
                    if (message.user.inboxUserId == ((InboxUser) conversationUsers.get(j)).inboxUserId) {
                        message.user = (InboxUser) conversationUsers.get(j);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns the last entry in list order that has a non-empty lastMessageCreatedAt, or null when
     * none has one; buildOlderConversationsRequest uses it as the paging cursor.
     */
    private InboxConversation findLatestConversation(ArrayList conversations) {
        for (int i = conversations.size() - 1; i >= 0; i--) {
            if (!TextUtils.isEmpty(((InboxConversation) conversations.get(i)).lastMessageCreatedAt)) {
                return (InboxConversation) conversations.get(i);
            }
        }
        return null;
    }

    /**
     * Never returns null, because RxJava's Single.fromCallable rejects a null result. An unknown
     * conversation yields an empty placeholder with id 0, which onNewConversationFromStart turns
     * back into null.
     */
    private InboxConversation getConversationForMessage(InboxMessage message) {
        InboxConversation conversation = getConversationById(message.conversationId);
        if (conversation == null) {
            conversation = new InboxConversation();
        }
        return conversation;
    }

    /**
     * Posts the recorded audio file as a multipart form to the pre-signed URL, with the signed
     * fields plus a "file" part. Success broadcasts the message and then posts a success upload
     * event; failure posts a failed event with the throwable.
     */
    private void uploadAudioMessage(int conversationId, InboxMessage message, S3PreSignedPost s3Response, boolean fetchIfMissing, boolean applyContacts) {
        if (contextRef.get() == null || currentInboxUserId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
            return;
        }
        String url = s3Response.getUrl();
        // RequestBody.create reads the file when the request body is written, not here, so the
        // file must still exist when the upload runs.
        RequestBody mediaRequestBody = RequestBody.create(new File(message.audioPath), OkhttpUtil.getMultipartMediaType());
        Map mediaMap = OkhttpUtil.toRequestBodyMap(s3Response.getFields().toMap());
        mediaMap.put("file", mediaRequestBody);
        // The scheduler calls are reversed compared with the API calls: the upload is subscribed
        // on computation and its result observed on io.
        connector.getInboxS3Api()
                .uploadFile(url, mediaMap)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.computation())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe(() -> {
                    onAudioUploadSuccess(conversationId, message, fetchIfMissing, applyContacts);
                }, (throwable) -> {
                    InboxUploadAudioEvent event = new InboxUploadAudioEvent();
                    event.setStatus("failed");
                    event.setConversationId(conversationId);
                    event.setMessage(message);
                    event.setError(throwable);
                    EventBus.getDefault().post(event);
                });
    }

    /**
     * Routes a pushed message. A placeholder with id 0 counts as no conversation. A message with a
     * user is a chat message: its user is swapped for the matching participant object, and the
     * last match wins because the loop does not stop. A message without a user is a system notice
     * and goes to handleMessageFromServer. Both paths fetch the conversation when it is not held.
     */
    private void onNewConversationFromStart(InboxMessage message, InboxConversation conversation) {
        if (conversation != null && conversation.id == 0) {
            conversation = null;
        }
        if (message.user != null) {
            ArrayList usersInConversation = conversation != null ? conversation.users : null;
            if (usersInConversation != null) {
                for (InboxUser user : (List<InboxUser>) usersInConversation) {
                    if (user != null && user.inboxUserId == message.user.inboxUserId) {
                        message.user = user;
                    }
                }
            }
            handleNewMessageForConversation(message, conversation);
        } else {
            handleMessageFromServer(message, conversation);
        }
    }

    /**
     * Same flow as uploadAudioMessage, for message.photoPath; sendMessage may already have
     * replaced that path with a resized copy.
     */
    private void uploadPhotoMessage(int conversationId, InboxMessage message, S3PreSignedPost s3Response, boolean fetchIfMissing, boolean applyContacts) {
        if (contextRef.get() == null || currentInboxUserId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
            return;
        }
        String url = s3Response.getUrl();
        RequestBody mediaRequestBody = RequestBody.create(new File(message.photoPath), OkhttpUtil.getMultipartMediaType());
        Map mediaMap = OkhttpUtil.toRequestBodyMap(s3Response.getFields().toMap());
        mediaMap.put("file", mediaRequestBody);
        connector.getInboxS3Api()
                .uploadFile(url, mediaMap)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.computation())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe(() -> {
                    onPhotoUploadSuccess(conversationId, message, fetchIfMissing, applyContacts);
                }, (throwable) -> {
                    InboxUploadPhotosEvent event = new InboxUploadPhotosEvent();
                    event.setStatus("failed");
                    event.setConversationId(conversationId);
                    event.setMessage(message);
                    event.setError(throwable);
                    EventBus.getDefault().post(event);
                });
    }

    /**
     * Push-driven delete; an unknown conversation or message id changes nothing and posts nothing.
     */
    private void removeMessageFromConversation(int conversationId, long messageId) {
        InboxConversation conversation = getConversationById(conversationId);
        if (conversation != null) {
            removeMessageById(conversation, messageId);
        }
    }

    /**
     * Picks the upload targets by the Content-Type field of each post: a type containing "image"
     * is used for the thumbnail and one containing "video" for the file. A later post of the same
     * kind replaces an earlier one. Only the video upload decides the success or failure events.
     */
    private void uploadVideoMessage(int conversationId, InboxMessage message, ArrayList s3Response, boolean fetchIfMissing, boolean applyContacts) {
        if (contextRef.get() == null || currentInboxUserId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
            return;
        }
        S3PreSignedPost imageData = null;
        S3PreSignedPost videoData = null;
        for (S3PreSignedPost data : (List<S3PreSignedPost>) s3Response) {
            if (data.getFields() != null && data.getFields().getContentType() != null) {
                if (data.getFields().getContentType().contains("image")) {
                    imageData = data;
                } else if (data.getFields().getContentType().contains("video")) {
                    videoData = data;
                }
            }
        }
        if (imageData != null) {
            // Uploads a MINI_KIND frame as a JPEG at quality 80 without waiting for the result,
            // and only prints a failure. A null frame skips the thumbnail and the video is still
            // uploaded.
            Bitmap videoThumb = ThumbnailUtils.createVideoThumbnail(message.videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
            if (videoThumb != null) {
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                videoThumb.compress(Bitmap.CompressFormat.JPEG, 80, byteStream);
                RequestBody thumbRequestBody = RequestBody.create(byteStream.toByteArray(), OkhttpUtil.getImageMediaType());
                Map thumbMap = OkhttpUtil.toRequestBodyMap(imageData.getFields().toMap());
                thumbMap.put("file", thumbRequestBody);
                connector.getInboxS3Api()
                        .uploadFile(imageData.getUrl(), thumbMap)
                        .observeOn(Schedulers.io())
                        .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                        .subscribe(() -> {
                        }, Throwable::printStackTrace);
            }
        }
        if (videoData != null) {
            RequestBody mediaRequestBody = RequestBody.create(new File(message.videoPath), OkhttpUtil.getMultipartMediaType());
            Map mediaMap = OkhttpUtil.toRequestBodyMap(videoData.getFields().toMap());
            mediaMap.put("file", mediaRequestBody);
            connector.getInboxS3Api()
                    .uploadFile(videoData.getUrl(), mediaMap)
                    .observeOn(Schedulers.io())
                    .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                    .subscribe(() -> {
                        onVideoUploadSuccess(conversationId, message, fetchIfMissing, applyContacts);
                    }, (throwable) -> {
                        InboxUploadVideoEvent event = new InboxUploadVideoEvent();
                        event.setStatus("failed");
                        event.setConversationId(conversationId);
                        event.setMessage(message);
                        event.setError(throwable);
                        EventBus.getDefault().post(event);
                    });
        } else {
            InboxUploadVideoEvent event = new InboxUploadVideoEvent();
            event.setStatus("failed");
            event.setConversationId(conversationId);
            event.setMessage(message);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Replaces the like list of a conversation with the encounter_like_by_user_ids array from the
     * push. Example: [12, 40] becomes int[]{12, 40}, and an empty array clears every like. The
     * conversation is then saved and InboxRewindEncounterLikeEvent is posted; an unknown
     * conversation is ignored.
     */
    private void rewindEncounterLike(String eventData) {
        JsonObject obj = JsonParser.parseString(eventData).getAsJsonObject();
        if (obj != null) {
            int conversationId = obj.get("conversation_id").getAsInt();
            InboxConversation conversation = getConversationById(conversationId);
            if (conversation != null) {
                JsonArray likeIds = obj.get("encounter_like_by_user_ids").getAsJsonArray();
                int[] userIds = new int[likeIds.size()];
                for (int i = 0; i < likeIds.size(); i++) {
                    userIds[i] = likeIds.get(i).getAsInt();
                }
                conversation.encounterLikeByUserIds = userIds;
                saveConversationToRoomAsync(conversation);
                InboxRewindEncounterLikeEvent event = new InboxRewindEncounterLikeEvent();
                event.setConversationId(conversationId);
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * The unblock reply carries the conversation; an id of 0 means there is none, and only the
     * success event is posted. Otherwise the conversation is added if not already present, its
     * profile load is requested, it is saved, the list is re-sorted, and the direct-conversation
     * allowance is refreshed.
     */
    private void onUnblockUserResponse(int feedUserId, int targetInboxUserId, InboxConversation conversation) {
        if (conversation.id != 0) {
            if (!getConversations().contains(conversation)) {
                getConversations().add(conversation);
                InboxUtils.sortMessagesById(conversation.messages);
            }
            notifyConversationLoadedAsync(conversation.id, false);
            if (roomManagement != null) {
                roomManagement.saveConversationAsync(conversation);
            }
            InboxUtils.sortConversationsByLastMessage(getConversations());
            fetchRemainingDirectConversationsAsync();
        }
        InboxUnblockUserEvent event = new InboxUnblockUserEvent();
        event.setStatus("success");
        event.setFeedUserId(feedUserId);
        event.setInboxUserId(targetInboxUserId);
        EventBus.getDefault().post(event);
    }

    /**
     * Merges a refetched conversation into the copy already held. Unknown or placeholder
     * conversations are dropped, so a refetch never adds a conversation to the list.
     */
    private void updateConversationFromFetch(InboxConversation conversation) {
        InboxConversation existing = getConversationById(conversation.id);
        if (existing != null && existing.id != 0) {
            mergeConversation(existing, conversation);
            InboxUtils.sortMessagesById(existing.messages);
            updateSeenMessageIds(existing);
            if (roomManagement != null) {
                roomManagement.saveConversationAsync(existing);
            }
            notifyConversationLoadedAsync(existing.id, false);
        }
    }

    private void onFetchConversationRetryError(int retryCount, InboxMessage message, int inboxUserId, Throwable throwable) {
        if (retryCount < 3) {
            retryFetchConversation(message, inboxUserId, retryCount + 1);
        }
    }

    /**
     * Sets the current user's seen time to now in the same pattern that updateSeenMessageIds
     * parses. Without an entry for the current user nothing changes, and nothing is saved here.
     */
    private void updateSeenTimestampNow(InboxConversation conversation) {
        ArrayList<InboxSeenTime> seenTimestamp = conversation.seenTimestamp;
        if (seenTimestamp != null) {
            for (int i = 0; i < seenTimestamp.size(); i++) {
                if (seenTimestamp.get(i).inboxUserId == currentInboxUserId) {
                    String currentDate = DateTimeUtil.formatDate(DateTimeUtil.getCurrentDate(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
                    seenTimestamp.get(i).seenAt = currentDate;
                    break;
                }
            }
        }
    }

    /**
     * Tells the server how many messages the current user has viewed, taken from
     * countUnreadMessages and sent as a string. A count of zero skips the request. Success updates
     * the current user's local seen time; failure is only printed.
     */
    private void updateViewedMessageCount(InboxConversation conversation) {
        int messageCount = conversation.countUnreadMessages(getPrimaryUser(conversation));
        if (messageCount > 0) {
            UpdateConversationViewedCount request = new UpdateConversationViewedCount(authToken, currentInboxUserId, clientVersion, deviceId);
            request.setNewViewedCount(String.valueOf(messageCount));
            connector.getInboxApi()
                    .updateViewedCount(conversation.id, request.toParams())
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                    .subscribe(() -> {
                        updateSeenTimestampNow(conversation);
                    }, Throwable::printStackTrace);
        }
    }

    /**
     * Broadcasting is started first but not awaited: the success event reports the upload, not the
     * broadcast, which retries on its own.
     */
    private void onAudioUploadSuccess(int conversationId, InboxMessage message, boolean fetchIfMissing, boolean applyContacts) {
        broadcastMessage(conversationId, message, fetchIfMissing, applyContacts, 0);
        InboxUploadAudioEvent event = new InboxUploadAudioEvent();
        event.setStatus("success");
        event.setConversationId(conversationId);
        event.setMessage(message);
        EventBus.getDefault().post(event);
    }

    private void onPhotoUploadSuccess(int conversationId, InboxMessage message, boolean fetchIfMissing, boolean applyContacts) {
        broadcastMessage(conversationId, message, fetchIfMissing, applyContacts, 0);
        InboxUploadPhotosEvent event = new InboxUploadPhotosEvent();
        event.setStatus("success");
        event.setConversationId(conversationId);
        event.setMessage(message);
        EventBus.getDefault().post(event);
    }

    /**
     * Merges a server page into the field list. It returns both the newly added conversations and
     * the existing ones that were merged, in page order. When the field is null, as after reset,
     * nothing is merged and the result is empty. A fetched copy with null messages that matches an
     * existing conversation is skipped and left out of the result.
     */
    private ArrayList mergeConversations(ArrayList newConversations) {
        ArrayList updatedConversations = new ArrayList<>();
        if (newConversations == null || conversations == null) {
            return updatedConversations;
        }
        for (InboxConversation newConv : (ArrayList<InboxConversation>) newConversations) {
            // contains relies on InboxConversation equality, while the inner loop matches on id; a
            // fetched copy counted as contained but with no id match is neither added nor merged.
            if (!conversations.contains(newConv)) {
                conversations.add(newConv);
                InboxUtils.sortMessagesById(newConv.messages);
                updatedConversations.add(newConv);
            } else {
                for (InboxConversation existingConv : (ArrayList<InboxConversation>) conversations) {
                    if (existingConv.id == newConv.id && newConv.messages != null) {
                        mergeConversation(existingConv, newConv);
                        InboxUtils.sortMessagesById(existingConv.messages);
                        updatedConversations.add(existingConv);
                        break;
                    }
                }
            }
        }
        return updatedConversations;
    }

    private void onVideoUploadSuccess(int conversationId, InboxMessage message, boolean fetchIfMissing, boolean applyContacts) {
        broadcastMessage(conversationId, message, fetchIfMissing, applyContacts, 0);
        InboxUploadVideoEvent event = new InboxUploadVideoEvent();
        event.setStatus("success");
        event.setConversationId(conversationId);
        event.setMessage(message);
        EventBus.getDefault().post(event);
    }

    /**
     * Inserts a message into a list kept in ascending id order by walking back from the newest
     * entry. It returns the index used, or -1 when the message was not inserted. Example: ids [3,
     * 5, 9] with a new 7 from another user gives [3, 5, 7, 9] and returns 2. A new 10 returns 3,
     * and a new 1 ends at index 0.
     */
    private int insertMessageSorted(InboxConversation conversation, InboxMessage newMessage) {
        String lastMessageCreatedAt = conversation.lastMessageCreatedAt;
        String newMessageCreatedAt = newMessage.createdAt;
        // createdAt strings are compared as text, which only orders correctly while both use the
        // same timestamp pattern and offset; a null new createdAt throws here once the
        // conversation has a time.
        if (lastMessageCreatedAt == null || lastMessageCreatedAt.compareTo(newMessageCreatedAt) < 0) {
            conversation.lastMessageCreatedAt = newMessage.createdAt;
        }
        // Checks the Room table of reported messages on the calling thread, once for every message
        // inserted.
        if (isMessageReported(newMessage.id)) {
            newMessage.isReported = true;
        }
        ArrayList<InboxMessage> messages = conversation.messages;
        int existingIndex = 0;
        if (messages.size() > 0) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i) != null) {
                    // The same id is treated as a duplicate: only the sender object is refreshed,
                    // when the new copy has one, and nothing is inserted.
                    if (messages.get(i).id == newMessage.id) {
                        if (newMessage.user != null) {
                            messages.get(i).user = newMessage.user;
                            return -1;
                        }
                        return -1;
                    } else if (messages.get(i).id < newMessage.id) {
                        // Messages from others, and messages without a user, go right after the
                        // first older entry found.
                        if (newMessage.user != null && newMessage.user.inboxUserId != currentInboxUserId) {
                            messages.add(i + 1, newMessage);
                            return i + 1;
                        } else if (newMessage.user != null && newMessage.user.inboxUserId == currentInboxUserId) {
                            // An existing id of 0 is an own message the server has not answered
                            // yet; a non-zero older id takes the new own message right after it.
                            if (messages.get(i).id == 0) {
                                // An own message next to a not yet sent local copy: a duplicate is dropped,
                                // otherwise the search goes on with the earlier messages.
                                if ((!TextUtils.isEmpty(newMessage.content) && newMessage.content.equalsIgnoreCase(messages.get(i).content)) || (newMessage.attachedPhoto != null && messages.get(i).attachedPhoto != null && newMessage.attachedPhoto.equals(messages.get(i).attachedPhoto)) || (newMessage.attachedVideo != null && messages.get(i).attachedVideo != null ? (!TextUtils.isEmpty(newMessage.attachedVideo.videoUrl) && newMessage.attachedVideo.videoUrl.equalsIgnoreCase(messages.get(i).attachedVideo.videoUrl)) || (!TextUtils.isEmpty(newMessage.audioPath) && newMessage.audioPath.equalsIgnoreCase(messages.get(i).audioPath)) : (newMessage.attachedAudio != null && messages.get(i).attachedAudio != null && ((!TextUtils.isEmpty(newMessage.attachedAudio.audioUrl) && newMessage.attachedAudio.audioUrl.equalsIgnoreCase(messages.get(i).attachedAudio.audioUrl)) || (!TextUtils.isEmpty(newMessage.audioPath) && newMessage.audioPath.equalsIgnoreCase(messages.get(i).audioPath)))))) {
                                    return -1;
                                }
                            } else {
                                messages.add(i + 1, newMessage);
                                return i + 1;
                            }
                        } else {
                            messages.add(i + 1, newMessage);
                            return i + 1;
                        }
                    } else {
                        // The current entry is newer, so the new message goes here only when the
                        // entry before it is older; otherwise the walk continues toward the front.
                        if (i > 0 && messages.get(i - 1) != null && messages.get(i - 1).id < newMessage.id) {
                            messages.add(i, newMessage);
                            return i;
                        }
                        if (i == 0) {
                            messages.add(0, newMessage);
                            return 0;
                        }
                    }
                }
            }
            // Reached when the walk ends with no slot, for example an own message whose older
            // neighbours are all non-matching unsent copies; the message is then not added.
            existingIndex = -1;
        } else {
            // An empty list takes the message at index 0. handleMessageFromServer only counts
            // results above 0, so there such an insert does not raise newMessagesCount.
            messages.add(newMessage);
            existingIndex = 0;
        }
        return existingIndex;
    }

    /**
     * Failure for a new-conversation send: it carries no conversation id, and the error may be
     * null when the reply body lacked the message or upload targets.
     */
    private void postSendMessageFailed(Throwable throwable) {
        InboxSendMessageEvent event = new InboxSendMessageEvent();
        event.setStatus("failed");
        event.setError(throwable);
        event.setNewConversation(true);
        EventBus.getDefault().post(event);
    }

    /**
     * Records a successful first message. It spends one direct allowance while any is left, copies
     * the server ids into the local message, and gives the server message the current user's
     * object. When the conversation is not loaded yet, the sender is a stub holding only the given
     * name. A held conversation gets the new last-message time and is saved.
     */
    private void onSendMessageSuccess(String actualName, InboxMessage message, InboxMessage sentMessage, boolean isDirectConversation) {
        if (isDirectConversation && remainingDirectConversations > 0) {
            remainingDirectConversations--;
        }
        message.id = sentMessage.id;
        message.conversationId = sentMessage.conversationId;
        int conversationId = sentMessage.conversationId;
        InboxConversation conversation = getConversationById(conversationId);
        InboxUser primaryUser = getPrimaryUser(conversation);
        if (primaryUser == null) {
            primaryUser = new InboxUser();
            primaryUser.name = actualName;
        }
        sentMessage.user = primaryUser;
        if (conversation != null) {
            conversation.lastMessageCreatedAt = sentMessage.createdAt;
            if (roomManagement != null) {
                roomManagement.saveConversationAsync(conversation);
            }
        }
        InboxSendMessageEvent event = new InboxSendMessageEvent();
        event.setNewConversation(true);
        event.setStatus("success");
        event.setConversationId(conversationId);
        EventBus.getDefault().post(event);
    }

    private boolean isMessageReported(long messageId) {
        return roomManagement.isMessageReported(messageId);
    }

    /**
     * Marks the local message as failed and posts a failed send event for the conversation; the
     * message stays in the list unless the caller removed it.
     */
    private void postSendConversationMessageFailed(InboxConversation conversation, InboxMessage message, Throwable throwable) {
        message.status = "failed";
        InboxSendMessageEvent event = new InboxSendMessageEvent();
        event.setStatus("failed");
        event.setConversationId(conversation.id);
        event.setError(throwable);
        EventBus.getDefault().post(event);
    }

    /**
     * Adds the like unconditionally, then saves and posts InboxUpdateEncounterLikeEvent; duplicate
     * handling is left to addEncounterLikeByUserId.
     */
    private void addEncounterLikeAndSave(InboxConversation conversation, int inboxUserId) {
        conversation.addEncounterLikeByUserId(inboxUserId);
        saveConversationToRoomAsync(conversation);
        InboxUpdateEncounterLikeEvent event = new InboxUpdateEncounterLikeEvent();
        event.setConversationId(conversation.id);
        EventBus.getDefault().post(event);
    }

    /**
     * The local message is already in the conversation, so the server's id, time and status are
     * written into it instead of inserting a second copy. The conversation is then saved and
     * re-sorted, a message-created event is posted unless the id is pending, and a send success
     * event follows.
     */
    private void addSentMessageToConversation(InboxConversation conversation, InboxMessage localMessage, InboxMessage sentMessage) {
        localMessage.conversationId = sentMessage.conversationId;
        localMessage.id = sentMessage.id;
        localMessage.createdAt = sentMessage.createdAt;
        localMessage.status = sentMessage.status;
        conversation.lastMessageCreatedAt = sentMessage.createdAt;
        if (roomManagement != null) {
            roomManagement.saveConversationAsync(conversation);
        }
        InboxUtils.sortConversationsByLastMessage(getConversations());
        postMessageCreatedEvent(conversation.id, false);
        InboxSendMessageEvent event = new InboxSendMessageEvent();
        event.setStatus("success");
        event.setConversationId(conversation.id);
        EventBus.getDefault().post(event);
    }

    /**
     * Removes the conversation from the reply on a background thread and reports success at once,
     * without waiting for the local delete.
     */
    private void onBlockUserResponse(int feedUserId, int targetInboxUserId, InboxConversation conversation) {
        deleteConversationAsync(conversation.id);
        InboxBlockUserEvent event = new InboxBlockUserEvent();
        event.setStatus("success");
        event.setFeedUserId(feedUserId);
        event.setInboxUserId(targetInboxUserId);
        EventBus.getDefault().post(event);
    }

    /**
     * Reads the error body once, as OkHttp bodies allow, and takes "error" before "message". Any
     * parse problem is printed and leaves the empty default. Example: {"error":"limit"} gives
     * "limit", and a non-JSON body gives "".
     */
    private static SendMessageFailError parseSendMessageFailError(ResponseBody errorBody) {
        SendMessageFailError error = new SendMessageFailError();
        try {
            JsonObject errorObj = JsonParser.parseString(errorBody.string()).getAsJsonObject();
            if (errorObj != null) {
                if (errorObj.has("error")) {
                    SendMessageFailError.setMessage(error, errorObj.get("error").getAsString());
                } else if (errorObj.has("message")) {
                    SendMessageFailError.setMessage(error, errorObj.get("message").getAsString());
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return error;
    }

    /**
     * Adds or removes the current user's like on the conversation found by findConversationInList
     * for the given id. Nothing is saved and no event is posted, and non-encounter conversations
     * are left as they are.
     */
    private void updateEncounterLikeStatus(int responderInboxUserId, boolean isEncounterLike) {
        InboxConversation conversation = findConversationInList(responderInboxUserId);
        if (conversation != null && conversation.isEncounterConversation()) {
            if (isEncounterLike) {
                conversation.addEncounterLikeByUserId(currentInboxUserId);
            } else {
                conversation.removeEncounterLikeByUserId(currentInboxUserId);
            }
        }
    }

    /**
     * Applies a pushed chat message to a known conversation, or starts a single fetch for an
     * unknown one. A message from someone else also counts as that sender having seen the
     * conversation at the message time. message.user must not be null here, which
     * onNewConversationFromStart ensures.
     */
    private void handleNewMessageForConversation(InboxMessage message, InboxConversation conversation) {
        if (contextRef.get() == null || currentInboxUserId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
        } else if (conversation != null) {
            boolean incomingMessageUnread = message.user.inboxUserId != currentInboxUserId;
            if (incomingMessageUnread) {
                ArrayList<InboxSeenTime> seenTimestamp = conversation.seenTimestamp;
                // Only an existing entry for the sender is moved; a list without one is not
                // extended, while a null list becomes a one-entry list.
                if (seenTimestamp != null) {
                    for (int i = 0; i < seenTimestamp.size(); i++) {
                        if (seenTimestamp.get(i).inboxUserId == message.user.inboxUserId) {
                            seenTimestamp.get(i).seenAt = message.createdAt;
                            break;
                        }
                    }
                } else {
                    seenTimestamp = new ArrayList<>();
                    InboxSeenTime newTime = new InboxSeenTime();
                    newTime.inboxUserId = message.user.inboxUserId;
                    newTime.seenAt = message.createdAt;
                    seenTimestamp.add(newTime);
                }
                conversation.seenTimestamp = seenTimestamp;
                updateSeenMessageIds(conversation);
                conversation.lastMessageCreatedAt = message.createdAt;
            }
            // Any result other than -1 counts as new. Only an incoming message can turn a read
            // conversation unread, raising the counter once.
            if (insertMessageSorted(conversation, message) != -1) {
                conversation.newMessagesCount++;
                if (incomingMessageUnread && !InboxUtils.isUnread(conversation)) {
                    conversation.status = "unread";
                    unreadConversationCount++;
                    EventBus.getDefault().post(new InboxUnreadMessagesCountChangedEvent());
                }
            }
            if (roomManagement != null) {
                roomManagement.saveConversationAsync(conversation);
            }
            InboxUtils.sortConversationsByLastMessage(getConversations());
            // Uses the message's conversation id, which postMessageCreatedEvent ignores while that
            // id is still pending.
            postMessageCreatedEvent(message.conversationId, false);
        } else {
            // The pending id keeps a burst of messages for the same unknown conversation down to
            // one fetch; fetchIfMissing is false on this path.
            int conversationId = message.conversationId;
            if (!pendingConversationIds.contains(conversationId)) {
                pendingConversationIds.add(conversationId);
                fetchConversationWithRetry(message.conversationId, false, 0);
            }
        }
    }

    private void onDeleteConversationSuccess(int conversationId) {
        deleteConversationAsync(conversationId);
    }

    /**
     * Applies a system notice, a message without a user, to a known conversation. It can rename
     * the conversation, marks it unread unless its status is "left", and refetches it after a
     * leave notice. Unknown conversations are fetched once with fetchIfMissing true.
     */
    private void handleMessageFromServer(InboxMessage message, InboxConversation conversation) {
        if (conversation != null) {
            String msgContent = message.content;
            if (msgContent != null) {
                int markerIndex = msgContent.lastIndexOf(" named the conversation: ");
                // The marker must follow some text (an index above 0). Example: Ann named the
                // conversation: "Trip" gives a segment starting at the marker, and the text after
                // its first quote, minus the final character, is Trip.
                if (markerIndex > 0) {
                    String nameSegment = message.content.substring(markerIndex);
                    int quoteIndex = nameSegment.indexOf('"');
                    nameSegment = nameSegment.substring(quoteIndex + 1, nameSegment.length() - 1);
                    conversation.name = nameSegment;
                }
            }
            conversation.lastMessageCreatedAt = message.createdAt;
            // Only results above 0 raise newMessagesCount, so a notice stored at the front or into
            // an empty list is not counted.
            if (insertMessageSorted(conversation, message) > 0) {
                conversation.newMessagesCount++;
            }
            if (!"left".equalsIgnoreCase(conversation.status) && !InboxUtils.isUnread(conversation)) {
                conversation.status = "unread";
                unreadConversationCount++;
                EventBus.getDefault().post(new InboxUnreadMessagesCountChangedEvent());
            }
            if (roomManagement != null) {
                roomManagement.saveConversationAsync(conversation);
            }
            InboxUtils.sortConversationsByLastMessage(getConversations());
            if (!TextUtils.isEmpty(message.content)) {
                String lowerContent = message.content.toLowerCase();
                String type = "JUST_LEFT_CONVERSATION".toLowerCase();
                // The content is matched case-insensitively against the leave marker, and the
                // refetch uses the current user as the request identity.
                if (lowerContent.contains(type)) {
                    retryFetchConversation(message, currentInboxUserId, 0);
                }
            }
            postMessageCreatedEvent(message.conversationId, true);
        } else {
            int conversationId = message.conversationId;
            if (!pendingConversationIds.contains(conversationId)) {
                pendingConversationIds.add(conversationId);
                fetchConversationWithRetry(message.conversationId, true, 0);
            }
        }
    }

    /**
     * Asks the server to delete everything up to the last listed message, which is the newest in
     * the ascending list. An empty conversation is only removed locally, and an unknown id does
     * nothing and posts nothing.
     */
    private void deleteConversationMessages(int conversationId) {
        InboxConversation conversation = getConversationById(conversationId);
        if (conversation != null) {
            if (conversation.messages.size() > 0) {
                long lastMessageId = conversation.messages.get(conversation.messages.size() - 1).id;
                DeleteMessages params = new DeleteMessages(authToken, currentInboxUserId, clientVersion, deviceId);
                params.setLastDeletedMessageId(String.valueOf(lastMessageId));
                connector.getInboxApi()
                        .deleteConversation(conversationId, params.toParams())
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.computation())
                        .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                        .subscribe(() -> {
                            onDeleteConversationSuccess(conversationId);
                        }, (throwable) -> {
                            InboxDeleteConversationEvent event = new InboxDeleteConversationEvent();
                            event.setStatus("failed");
                            event.setConversationId(conversationId);
                            event.setError(throwable);
                            EventBus.getDefault().post(event);
                        });
            } else {
                deleteConversationAsync(conversationId);
            }
        }
    }

    /**
     * Fetches a conversation announced by a message or broadcast. Success goes to
     * onNewConversationFetched. Failures retry through onFetchNewConversationError, with at most
     * four requests for retry counts 0 to 3.
     */
    private void fetchConversationWithRetry(int conversationId, boolean fetchIfMissing, int retryCount) {
        if (contextRef.get() == null || currentInboxUserId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
        } else {
            BaseRequest request = new BaseRequest(authToken, currentInboxUserId, clientVersion, deviceId);
            connector.getInboxApi()
                    .getConversation(conversationId, request.toParams())
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                    .subscribe((conversation) -> {
                        onNewConversationFetched(conversationId, fetchIfMissing, conversation);
                    }, (Throwable throwable) -> {
                        onFetchNewConversationError(retryCount, conversationId, fetchIfMissing, throwable);
                    });
        }
    }

    /**
     * Removes a conversation from memory and from Room. The unread counter drops first if the
     * conversation was unread, and the allowance is refreshed. The success event carries the
     * removed object, which is null for an id not held.
     */
    private void deleteConversationLocally(int conversationId) {
        InboxConversation conversation = getConversationById(conversationId);
        if (InboxUtils.isUnread(conversation)) {
            unreadConversationCount--;
            EventBus.getDefault().post(new InboxUnreadMessagesCountChangedEvent());
        }
        getConversations().remove(conversation);
        fetchRemainingDirectConversationsAsync();
        if (roomManagement != null) {
            // The Room delete is a direct call, unlike the async saves elsewhere, so it runs on
            // the deleteConversationAsync io thread.
            roomManagement.deleteConversation(conversationId);
        }
        InboxDeleteConversationEvent event = new InboxDeleteConversationEvent();
        event.setStatus("success");
        event.setConversationId(conversationId);
        event.setConversation(conversation);
        EventBus.getDefault().post(event);
    }

    /**
     * Removing the message also posts InboxMessageDeletedEvent when it is found, so listeners
     * receive two events for one delete.
     */
    private void onDeleteMessageSuccess(int conversationId, InboxMessage message) {
        removeMessageById(getConversationById(conversationId), message.id);
        InboxDeleteMessageEvent event = new InboxDeleteMessageEvent();
        event.setStatus("success");
        event.setConversationId(conversationId);
        event.setMessage(message);
        EventBus.getDefault().post(event);
    }

    /**
     * The id sent as the path of getConversation is also used as a conversation id for the local
     * lookup. A new conversation is added at the front, its profile load is requested, and the
     * counter rises if it is unread. A held one is merged, and the counter rises only when it
     * turns from read to unread. The callback gets the held object so callers share one instance.
     */
    private void onConversationFetched(int inboxUserId, InboxGetConversationCallback callback, InboxConversation conversation) {
        InboxConversation existing = getConversationById(inboxUserId);
        if (existing == null || existing.id == 0) {
            InboxUtils.sortMessagesById(conversation.messages);
            if (!getConversations().contains(conversation)) {
                getConversations().add(0, conversation);
            }
            notifyConversationLoadedAsync(conversation.id, false);
            if (InboxUtils.isUnread(conversation)) {
                unreadConversationCount++;
                EventBus.getDefault().post(new InboxUnreadMessagesCountChangedEvent());
            }
            if (roomManagement != null) {
                roomManagement.saveConversationAsync(conversation);
            }
            InboxUtils.sortConversationsByLastMessage(getConversations());
            callback.onConversationLoaded(conversation);
        } else {
            // Unread state is sampled before the merge; the fetched copy's status is what the
            // merge copies, so checking it tells whether the held conversation just turned unread.
            boolean beforeMerge = InboxUtils.isUnread(existing);
            mergeConversation(existing, conversation);
            InboxUtils.sortMessagesById(existing.messages);
            if (!beforeMerge && InboxUtils.isUnread(conversation)) {
                unreadConversationCount++;
                EventBus.getDefault().post(new InboxUnreadMessagesCountChangedEvent());
            }
            if (roomManagement != null) {
                roomManagement.saveConversationAsync(existing);
            }
            InboxUtils.sortConversationsByLastMessage(getConversations());
            callback.onConversationLoaded(existing);
        }
    }

    /**
     * Same flow as onConversationFetched, except the held copy is found by user with
     * findConversationInList. It also posts InboxGetConversationEvent, which carries the raw
     * server copy rather than the merged object given to the callback.
     */
    private void onConversationLoaded(int inboxUserId, InboxGetConversationCallback callback, InboxConversation conversation) {
        InboxConversation existing = findConversationInList(inboxUserId);
        if (existing == null || existing.id == 0) {
            InboxUtils.sortMessagesById(conversation.messages);
            if (!getConversations().contains(conversation)) {
                getConversations().add(0, conversation);
            }
            notifyConversationLoadedAsync(conversation.id, false);
            if (InboxUtils.isUnread(conversation)) {
                unreadConversationCount++;
                EventBus.getDefault().post(new InboxUnreadMessagesCountChangedEvent());
            }
            if (roomManagement != null) {
                roomManagement.saveConversationAsync(conversation);
            }
            InboxUtils.sortConversationsByLastMessage(getConversations());
            callback.onConversationLoaded(conversation);
        } else {
            boolean beforeMerge = InboxUtils.isUnread(existing);
            mergeConversation(existing, conversation);
            InboxUtils.sortMessagesById(existing.messages);
            if (!beforeMerge && InboxUtils.isUnread(conversation)) {
                unreadConversationCount++;
                EventBus.getDefault().post(new InboxUnreadMessagesCountChangedEvent());
            }
            if (roomManagement != null) {
                roomManagement.saveConversationAsync(existing);
            }
            InboxUtils.sortConversationsByLastMessage(getConversations());
            callback.onConversationLoaded(existing);
        }
        InboxGetConversationEvent event = new InboxGetConversationEvent();
        event.setStatus("success");
        event.setInboxUserId(inboxUserId);
        event.setConversation(conversation);
        EventBus.getDefault().post(event);
    }

    /**
     * Asks the server to deliver a stored message to the other participants, setting the
     * direct-chat flag from applyContacts. Success may fetch the conversation. Failures retry
     * through onBroadcastMessageError, with at most four requests.
     */
    private void broadcastMessage(int conversationId, InboxMessage message, boolean fetchIfMissing, boolean applyContacts, int retryCount) {
        if (contextRef.get() == null || currentInboxUserId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
            return;
        }

        // A null message stops after the readiness check and without any event.
        if (message == null) {
            return;
        }

        BroadcastMessage params = new BroadcastMessage(authToken, currentInboxUserId, clientVersion, deviceId);
        params.setSentDirectChatByAd(applyContacts);

        connector.getInboxApi()
                .broadcastMessage(message.id, params)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe(() -> {
                    onBroadcastMessageSuccess(fetchIfMissing, conversationId, message);
                }, (throwable) -> {
                    onBroadcastMessageError(retryCount, conversationId, message, fetchIfMissing, applyContacts, throwable);
                });
    }

    /**
     * Replaces the held messages with the newest server page. The list is cleared first, so local
     * entries, including unsent copies with id 0, are dropped. Expired flash messages are filtered
     * out and senders are swapped for shared user objects. The seen times are taken from the
     * response. An empty page leaves everything as it was and still reports success with loading
     * false.
     */
    private void onLatestMessagesFetched(int conversationId, GetMessagesResponse response) {
        ArrayList messages = response.getMessages();
        InboxConversation conversation = getConversationById(conversationId);
        boolean shouldFetchMore = false;
        if (conversation != null && messages != null && messages.size() > 0) {
            conversation.messages.clear();
            List filteredMessages = filterExpiredFlashMessages(messages);
            InboxUser primaryUser = getPrimaryUser(conversation);
            ArrayList conversationUsers = getConversationUsers(conversation);
            for (InboxMessage message : (List<InboxMessage>) filteredMessages) {
                if (message != null) {
                    replaceMessageUser(primaryUser, conversationUsers, message);
                    insertMessageSorted(conversation, message);
                }
            }
            InboxUtils.sortMessagesById(conversation.messages);
            conversation.seenTimestamp = response.getSeenTimestamps();
            updateSeenMessageIds(conversation);
            if (roomManagement != null) {
                roomManagement.saveConversationAsync(conversation);
            }
            // When fewer than 15 messages remain after filtering, an older page is requested at
            // once, and loading true tells listeners more is on the way.
            shouldFetchMore = shouldFetchMoreMessages(conversationId, filteredMessages, messages, 0);
        }
        InboxGetLatestMessageEvent event = new InboxGetLatestMessageEvent();
        event.setStatus("success");
        event.setLoading(shouldFetchMore);
        event.setConversationId(conversationId);
        EventBus.getDefault().post(event);
    }

    /**
     * Silent when not ready; the result overwrites the local counter and posts a count-changed
     * event.
     */
    private void fetchUnreadConversationCount() {
        if (contextRef.get() == null || currentInboxUserId <= 0) {
            return;
        }
        BaseRequest request = new BaseRequest(authToken, currentInboxUserId, clientVersion, deviceId);
        connector.getInboxApi()
                .getUnreadConversationCount(currentInboxUserId, request.toParams())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe((response) -> {
                    onUnreadCountFetched(response);
                }, Throwable::printStackTrace);
    }

    /**
     * Adds an older page to a known, non-placeholder conversation, with the same filtering and
     * user swapping as the latest page. The third argument carries the running total handed over
     * by fetchMoreMessages. The event carries only this page's kept messages, or null when nothing
     * was processed.
     */
    private void onMoreMessagesFetched(int conversationId, int retryCount, GetMessagesResponse response) {
        ArrayList messages = response.getMessages();
        InboxConversation conversation = getConversationById(conversationId);
        boolean shouldFetchMore = false;
        ArrayList filteredMessages = null;
        if (conversation != null && conversation.id != 0 && messages != null && messages.size() > 0) {
            filteredMessages = filterExpiredFlashMessages(messages);
            InboxUser primaryUser = getPrimaryUser(conversation);
            ArrayList conversationUsers = getConversationUsers(conversation);
            for (InboxMessage message : (List<InboxMessage>) filteredMessages) {
                if (message != null) {
                    replaceMessageUser(primaryUser, conversationUsers, message);
                    insertMessageSorted(conversation, message);
                }
            }
            InboxUtils.sortMessagesById(conversation.messages);
            conversation.seenTimestamp = response.getSeenTimestamps();
            updateSeenMessageIds(conversation);
            if (roomManagement != null) {
                roomManagement.saveConversationAsync(conversation);
            }
            shouldFetchMore = shouldFetchMoreMessages(conversationId, filteredMessages, messages, retryCount);
        }
        InboxGetMoreMessageEvent event = new InboxGetMoreMessageEvent();
        event.setStatus("success");
        event.setMessages(filteredMessages);
        event.setLoading(shouldFetchMore);
        event.setConversationId(conversationId);
        EventBus.getDefault().post(event);
    }

    /**
     * Silent when not ready; only remainingDirectConversations changes, and no event is posted.
     */
    private void fetchRemainingDirectConversationsAsync() {
        if (contextRef.get() == null || currentInboxUserId <= 0) {
            return;
        }
        BaseRequest request = new BaseRequest(authToken, currentInboxUserId, clientVersion, deviceId);
        connector.getInboxApi()
                .getRemainingDirectConversations(currentInboxUserId, request.toParams())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe((response) -> {
                    onRemainingCountFetched(response);
                }, Throwable::printStackTrace);
    }

    /**
     * Uses the id of the last message of the first listed conversation as the cursor for newer
     * conversations. Without messages there, no cursor is sent. The list must be non-empty, which
     * fetchNewConversations checks before building.
     */
    private GetNewConversations buildNewConversationsRequest() {
        GetNewConversations request = new GetNewConversations(authToken, currentInboxUserId, clientVersion, deviceId);
        if (((InboxConversation) getConversations().get(0)).messages != null && ((InboxConversation) getConversations().get(0)).messages.size() > 0) {
            request.setLatestMessageId(String.valueOf(((InboxConversation) getConversations().get(0)).messages.get(((InboxConversation) getConversations().get(0)).messages.size() - 1).id));
        }
        return request;
    }

    /**
     * Runs notifyConversationLoaded on the background scheduler so the host can load the profiles
     * for the users of the conversation.
     */
    private void notifyConversationLoadedAsync(int conversationId, boolean fetchIfMissing) {
        io.reactivex.Completable.fromAction(() -> notifyConversationLoaded(conversationId, fetchIfMissing))
                .subscribeOn(Schedulers.io())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe();
    }

    /**
     * Returned as a Publisher so it can be passed to flatMap in fetchNewConversations.
     */
    private Publisher<ArrayList<InboxConversation>> fetchNewConversationsStream(GetNewConversations request) {
        return connector.getInboxApi().getNewConversations(request.toParams());
    }

    /**
     * Hands the ids and participant ids of a received page to the host callback on io so it can
     * load profiles; an empty or null page is skipped.
     */
    private void persistConversationsAsync(ArrayList conversations) {
        if (CollectionUtils.isEmpty(conversations)) {
            return;
        }

        io.reactivex.Completable.fromAction(() -> notifyConversationsUpdated(conversations))
                .subscribeOn(Schedulers.io())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe();
    }

    /**
     * An empty or null page is reported as failed. Otherwise the page is merged, the list
     * re-sorted, and the host asked for profiles of the whole page. Added and merged conversations
     * have their messages saved and the allowance refreshed. A success event is posted even when
     * nothing changed.
     */
    private void onNewConversationsFetched(ArrayList conversations) {
        if (CollectionUtils.isEmpty(conversations)) {
            InboxBaseEvent event = new InboxGetNewConversationsEvent();
            event.setStatus("failed");
            EventBus.getDefault().post(event);
            return;
        }
        ArrayList inserted = mergeConversations(conversations);
        InboxUtils.sortConversationsByLastMessage(getConversations());
        persistConversationsAsync(conversations);
        if (!CollectionUtils.isEmpty(inserted)) {
            if (roomManagement != null) {
                roomManagement.saveMessagesAsync(inserted);
            }
            fetchRemainingDirectConversationsAsync();
        }
        InboxBaseEvent event = new InboxGetNewConversationsEvent();
        event.setStatus("success");
        EventBus.getDefault().post(event);
    }

    /**
     * Pages backward from the lastMessageCreatedAt of the entry chosen by findLatestConversation;
     * an empty list or no dated entry sends no cursor and gets the first page.
     */
    private GetOlderConversations buildOlderConversationsRequest() {
        GetOlderConversations request = new GetOlderConversations(authToken, currentInboxUserId, clientVersion, deviceId);
        if (!CollectionUtils.isEmpty(getConversations())) {
            InboxConversation lastConversation = findLatestConversation(getConversations());
            if (lastConversation != null) {
                request.setLastMessageCreatedAt(lastConversation.lastMessageCreatedAt);
            }
        }
        return request;
    }

    private Publisher<ArrayList<InboxConversation>> fetchOlderConversationsStream(GetOlderConversations request) {
        return connector.getInboxApi().getConversations(request.toParams());
    }

    /**
     * Same handling as for newer conversations, except the success event is only posted when the
     * merge changed something. A page that merges nothing, for example while the field is null
     * after reset, ends with no event at all.
     */
    private void onOlderConversationsFetched(ArrayList conversations) {
        if (CollectionUtils.isEmpty(conversations)) {
            InboxBaseEvent event = new InboxGetOlderConversationsEvent();
            event.setStatus("failed");
            EventBus.getDefault().post(event);
            return;
        }
        ArrayList inserted = mergeConversations(conversations);
        InboxUtils.sortConversationsByLastMessage(getConversations());
        persistConversationsAsync(conversations);
        if (!CollectionUtils.isEmpty(inserted)) {
            if (roomManagement != null) {
                roomManagement.saveMessagesAsync(inserted);
            }
            fetchRemainingDirectConversationsAsync();
            InboxBaseEvent event = new InboxGetOlderConversationsEvent();
            event.setStatus("success");
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Runs when the Room load in initialize completes. The local list becomes the memory list,
     * both counters are requested, and listeners are told local data is ready. An empty store
     * starts the first page of older conversations, while a non-empty one asks only for newer
     * conversations.
     */
    private void onLocalConversationsLoaded(List conversations) {
        setConversations(conversations);
        fetchUnreadConversationCount();
        fetchRemainingDirectConversationsAsync();
        EventBus.getDefault().post(new InboxLocalConversationsLoaded());
        if (CollectionUtils.isEmpty(getConversations())) {
            fetchOlderConversations();
        } else {
            fetchNewConversations();
        }
    }

    /**
     * Handles a fetched conversation announced by a message. A new one is added at the front and
     * its profile load requested; its pending id stays until updateConversationProfiles clears it.
     * A held one is merged and saved, its pending id removed and the message-created event posted.
     * Both cases re-sort and post a success NewConversationEvent.
     */
    private void onNewConversationFetched(int conversationId, boolean fetchIfMissing, InboxConversation conversation) {
        if (conversation != null) {
            InboxUtils.sortMessagesById(conversation.messages);
            InboxConversation existing = getConversationById(conversationId);
            if (existing == null || existing.id == 0) {
                getConversations().add(0, conversation);
                notifyConversationLoadedAsync(conversation.id, fetchIfMissing);
                if (InboxUtils.isUnread(conversation)) {
                    unreadConversationCount++;
                    EventBus.getDefault().post(new InboxUnreadMessagesCountChangedEvent());
                }
                if (roomManagement != null) {
                    roomManagement.saveConversationAsync(conversation);
                }
            } else {
                boolean beforeMerge = InboxUtils.isUnread(existing);
                mergeConversation(existing, conversation);
                InboxUtils.sortMessagesById(existing.messages);
                if (!beforeMerge && InboxUtils.isUnread(conversation)) {
                    unreadConversationCount++;
                    EventBus.getDefault().post(new InboxUnreadMessagesCountChangedEvent());
                }
                if (roomManagement != null) {
                    roomManagement.saveConversationAsync(existing);
                }
                // The id must leave the pending list before the next call, because
                // postMessageCreatedEvent posts nothing for pending ids.
                pendingConversationIds.remove(Integer.valueOf(existing.id));
                postMessageCreatedEvent(conversationId, fetchIfMissing);
            }
            InboxUtils.sortConversationsByLastMessage(getConversations());
            InboxBaseEvent event = new NewConversationEvent(conversationId);
            event.setStatus("success");
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Decides whether to fetch another older page and starts it. The kept count is added to the
     * running total, and the cursor is the id of the last entry of the unfiltered page, or 0 when
     * that entry is null. originalMessages must be non-empty. Example: 20 fetched with 8 filtered
     * gives 12, so another page is requested; 10 more kept gives 22 and the chain stops.
     */
    private boolean shouldFetchMoreMessages(int conversationId, List messages, List originalMessages, int currentCount) {
        int totalCount = messages.size() + currentCount;
        long lastMessageId = 0;
        if (originalMessages.get(originalMessages.size() - 1) != null) {
            lastMessageId = ((InboxMessage) originalMessages.get(originalMessages.size() - 1)).id;
        }
        if (totalCount < 15) {
            fetchMoreMessages(conversationId, totalCount, lastMessageId);
            return true;
        }
        return false;
    }

    /**
     * After the fourth failed request the id leaves the pending list, so a later message can start
     * a new fetch, and a failed NewConversationEvent is posted.
     */
    private void onFetchNewConversationError(int retryCount, int conversationId, boolean fetchIfMissing, Throwable throwable) {
        if (retryCount < 3) {
            fetchConversationWithRetry(conversationId, fetchIfMissing, retryCount + 1);
        } else {
            pendingConversationIds.remove(Integer.valueOf(conversationId));
            InboxBaseEvent event = new NewConversationEvent(conversationId);
            event.setStatus("failed");
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Keeps the same list object and replaces its contents, so lists already returned by
     * getConversations stay valid. A null argument leaves the contents untouched.
     */
    private void setConversations(List newConversations) {
        if (conversations == null) {
            conversations = new ArrayList<>();
        }
        if (newConversations != null) {
            conversations.clear();
            conversations.addAll(newConversations);
            InboxUtils.sortConversationsByLastMessage(conversations);
        }
    }

    /**
     * Posts nothing while the conversation is pending; the held-back event is posted later by
     * updateConversationProfiles or onNewConversationFetched.
     */
    private void postMessageCreatedEvent(int conversationId, boolean fetchIfMissing) {
        if (pendingConversationIds.contains(conversationId)) {
            return;
        }
        InboxMessageCreatedEvent event = new InboxMessageCreatedEvent();
        event.setConversationId(conversationId);
        event.setNewConversation(fetchIfMissing);
        EventBus.getDefault().post(event);
    }

    /**
     * Only sends that opened a conversation pass fetchIfMissing true. message.conversationId holds
     * the server id written by onSendMessageSuccess, and the pending entry stops a second fetch
     * and holds back created events.
     */
    private void onBroadcastMessageSuccess(boolean fetchIfMissing, int conversationId, InboxMessage message) {
        if (fetchIfMissing && !pendingConversationIds.contains(conversationId)) {
            pendingConversationIds.add(conversationId);
            fetchConversationWithRetry(message.conversationId, false, 0);
        }
    }

    /**
     * Retry counts 0 to 3 give at most four broadcast requests; a failure after the last one is
     * dropped.
     */
    private void onBroadcastMessageError(int retryCount, int conversationId, InboxMessage message, boolean fetchIfMissing, boolean applyContacts, Throwable throwable) {
        if (retryCount < 3) {
            broadcastMessage(conversationId, message, fetchIfMissing, applyContacts, retryCount + 1);
        }
    }

    private void onUnreadCountFetched(GetUnreadConversationCountResponse response) {
        unreadConversationCount = response.getCount();
        EventBus.getDefault().post(new InboxUnreadMessagesCountChangedEvent());
    }

    private void onRemainingCountFetched(RemainingDirectConversationsCanCreateResponse response) {
        remainingDirectConversations = response.getCount();
    }

    /**
     * Locks on the conversation object while scanning, removes only the first message with that
     * id, and saves and posts only when one was found. Every listed message must be non-null.
     */
    private void removeMessageById(InboxConversation conversation, long messageId) {
        if (conversation != null) {
            synchronized (conversation) {
                for (int i = 0; i < conversation.messages.size(); i++) {
                    if (conversation.messages.get(i).id == messageId) {
                        conversation.messages.remove(i);
                        if (roomManagement != null) {
                            roomManagement.saveConversationAsync(conversation);
                        }
                        InboxMessageDeletedEvent event = new InboxMessageDeletedEvent();
                        event.setConversationId(conversation.id);
                        event.setMessageId(messageId);
                        EventBus.getDefault().post(event);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Asks the host to load profiles for every participant; a conversation without users triggers
     * no callback, so a pending id for it is not cleared there.
     */
    private void notifyConversationLoaded(int conversationId, boolean fetchIfMissing) {
        ArrayList userIds = getConversationUserIds(conversationId);
        if (userIds != null && userIds.size() > 0) {
            callback.onConversationUsersLoaded(conversationId, userIds, fetchIfMissing);
        }
    }

    /**
     * The callback runs only when both the conversation ids and the participant ids are non-empty.
     */
    private void notifyConversationsUpdated(ArrayList conversations) {
        ArrayList conversationIds = toConversationIds(conversations);
        ArrayList inboxUserIds = collectInboxUserIds(conversations);
        if (!(CollectionUtils.isEmpty(conversationIds) || CollectionUtils.isEmpty(inboxUserIds))) {
            callback.onConversationsUsersLoaded(conversationIds, inboxUserIds);
        }
    }

    /**
     * A readiness failure posts the unblock event with status "null" and no ids.
     */
    public void unblockUser(int feedUserId, int targetInboxUserId) {
        if (contextRef.get() != null && currentInboxUserId > 0) {
            BaseRequest request = new BaseRequest(authToken, currentInboxUserId, clientVersion, deviceId);
            connector.getInboxApi()
                    .unblockUser(targetInboxUserId, request.toParams())
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                    .subscribe((conversation) -> {
                        onUnblockUserResponse(feedUserId, targetInboxUserId, conversation);
                    }, (Throwable throwable) -> {
                        InboxUnblockUserEvent event = new InboxUnblockUserEvent();
                        event.setStatus("failed");
                        event.setFeedUserId(feedUserId);
                        event.setInboxUserId(targetInboxUserId);
                        EventBus.getDefault().post(event);
                    });
        } else {
            InboxBaseEvent event = new InboxUnblockUserEvent();
            event.setStatus("null");
            EventBus.getDefault().post(event);
        }
    }

    /**
     * No readiness guard: connector must exist. The inboxUserId argument is sent as the
     * conversation path, and errors reach only the callback, with no event.
     */
    public void getConversation(int inboxUserId, InboxGetConversationCallback callback) {
        BaseRequest request = new BaseRequest(authToken, currentInboxUserId, clientVersion, deviceId);
        connector.getInboxApi()
                .getConversation(inboxUserId, request.toParams())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe((conversation) -> {
                    onConversationFetched(inboxUserId, callback, conversation);
                }, callback::onError);
    }

    /**
     * A readiness failure or a non-positive id posts an event with status "null" and also calls
     * onError. Network failures report both ways too. Success is handled by onConversationLoaded.
     */
    public void fetchConversationById(int inboxUserId, InboxGetConversationCallback callback) {
        if (contextRef.get() == null || currentInboxUserId <= 0 || inboxUserId <= 0) {
            InboxGetConversationEvent event = new InboxGetConversationEvent();
            event.setStatus("null");
            event.setInboxUserId(inboxUserId);
            EventBus.getDefault().post(event);
            callback.onError(new IllegalArgumentException("Invalid inboxUserId or targetInboxUserId"));
            return;
        }

        BaseRequest request = new BaseRequest(authToken, currentInboxUserId, clientVersion, deviceId);
        connector.getInboxApi()
                .getDirectConversation(inboxUserId, request.toParams())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe((conversation) -> {
                    onConversationLoaded(inboxUserId, callback, conversation);
                }, (Throwable throwable) -> {
                    callback.onError(throwable);
                    InboxGetConversationEvent event = new InboxGetConversationEvent();
                    event.setStatus("failed");
                    event.setInboxUserId(inboxUserId);
                    EventBus.getDefault().post(event);
                });
    }

    /**
     * This Completable has no scheduler, so updateViewedMessageCount runs on the calling thread;
     * only its network request moves to io.
     */
    public void saveConversation(InboxConversation conversation) {
        if (contextRef.get() == null || currentInboxUserId <= 0 || conversation == null) {
            EventBus.getDefault().post(new InboxNullEvent());
            return;
        }
        io.reactivex.Completable.fromAction(() -> updateViewedMessageCount(conversation)).subscribe();
    }

    /**
     * Returns the live list, not a copy. Only this accessor is synchronized, and the other code
     * changes the list without this lock.
     */
    public synchronized ArrayList getConversations() {
        if (conversations == null) {
            conversations = new ArrayList<>();
        }
        return conversations;
    }

    /**
     * Stores the status on the other participant. A banned, scam, spammer or deleted participant
     * has the whole conversation removed locally; otherwise the conversation is saved. Only the
     * one user returned by getOtherUser is checked.
     */
    public void updateUserStatus(InboxConversation conversation, String status) {
        if (conversation != null) {
            InboxUser primaryUser = InboxUtils.getOtherUser(conversation, currentInboxUserId);
            if (primaryUser != null) {
                primaryUser.userStatus = status;
                if (primaryUser.isBanned() || primaryUser.isScammed() || primaryUser.isSpammer() || primaryUser.isDeleted()) {
                    deleteConversationAsync(conversation.id);
                } else {
                    saveConversationToRoomAsync(conversation);
                }
            }
        }
    }

    public InboxUser getConversationUser(InboxConversation conversation) {
        return InboxUtils.getOtherUser(conversation, currentInboxUserId);
    }

    /**
     * For each seen entry belonging to a user returned by getConversationUsers, records the newest
     * non-flash own message created at or before that user's seen time. Messages are scanned from
     * the end. Example: own messages at 10:00 (id 5) and 10:05 (id 8) with a seen time of 10:03
     * give id 5. When none qualifies, the old seenMessageId stays.
     */
    public void updateSeenMessageIds(InboxConversation conversation) {
        if (conversation != null) {
            ArrayList seenTimestamp = conversation.seenTimestamp;
            if (seenTimestamp != null && seenTimestamp.size() > 0) {
                ArrayList users = getConversationUsers(conversation);
                for (InboxSeenTime timestamp : conversation.seenTimestamp) {
                    for (InboxUser user : (List<InboxUser>) users) {
                        if (timestamp.inboxUserId == user.inboxUserId) {
                            String userSeenLastTime = conversation.getSeenAt(user);
                            for (int j = conversation.messages.size() - 1; j >= 0; j--) {
                                InboxMessage message = conversation.messages.get(j);
                                if (message != null && message.user != null && message.user.inboxUserId == currentInboxUserId) {
                                    // Only positive parsed times count, and the seen time comes
                                    // from conversation.getSeenAt(user) rather than directly from
                                    // the entry being updated.
                                    if (message.flashDuration == 0 && DateTimeUtil.parseTimeMillis(message.createdAt, "yyyy-MM-dd'T'HH:mm:ssZZZZZ") > 0 && DateTimeUtil.parseTimeMillis(message.createdAt, "yyyy-MM-dd'T'HH:mm:ssZZZZZ") <= DateTimeUtil.parseTimeMillis(userSeenLastTime, "yyyy-MM-dd'T'HH:mm:ssZZZZZ")) {
                                        timestamp.seenMessageId = message.id;
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    public ArrayList getConversationUsers(InboxConversation conversation) {
        return InboxUtils.getOtherUsers(conversation, currentInboxUserId);
    }

    /**
     * Returns each distinct participant id, the current user included; an unknown conversation
     * gives an empty list.
     */
    public ArrayList getConversationUserIds(int conversationId) {
        ArrayList userIds = new ArrayList<>();
        InboxConversation conversation = getConversationById(conversationId);
        if (conversation != null) {
            for (int i = 0; i < conversation.users.size(); i++) {
                if (!userIds.contains(conversation.users.get(i).inboxUserId)) {
                    userIds.add(conversation.users.get(i).inboxUserId);
                }
            }
        }
        return userIds;
    }

    /**
     * Applies profiles loaded by the host. Message senders are swapped for the profile objects,
     * and matching participants get name, ids, photo and a fresh cacheTime. The conversation is
     * then saved. A pending conversation has its held message-created event posted and its id
     * cleared. An unknown conversation posts a failed event carrying the users.
     */
    public void updateConversationProfiles(int conversationId, ArrayList users, boolean fetchIfMissing) {
        HashMap userMap = new HashMap<>();
        // Locks the caller's list while copying it into a map keyed by the id as a string; the
        // first profile for an id wins.
        synchronized (users) {
            for (int i = 0; i < users.size(); i++) {
                InboxUser user = (InboxUser) users.get(i);
                if (!userMap.containsKey(String.valueOf(user.inboxUserId))) {
                    userMap.put(String.valueOf((user).inboxUserId), user);
                }
            }
        }
        InboxConversation conversation = getConversationById(conversationId);
        if (conversation != null) {
            ArrayList<InboxMessage> messages = conversation.messages;
            for (int i = 0; i < messages.size(); i++) {
                InboxMessage message = messages.get(i);
                if (message != null && message.user != null) {
                    InboxUser user = (InboxUser) userMap.get(String.valueOf(message.user.inboxUserId));
                    if (user != null) {
                        message.user = user;
                    }
                }
            }
            for (int i = 0; i < conversation.users.size(); i++) {
                InboxUser inboxUser = conversation.users.get(i);
                InboxUser user = (InboxUser) userMap.get(String.valueOf((inboxUser).inboxUserId));
                if (user != null) {
                    inboxUser.name = user.name;
                    inboxUser.id = user.id;
                    inboxUser.inboxUserId = user.inboxUserId;
                    inboxUser.profilePhotoUrl = user.profilePhotoUrl;
                    inboxUser.cacheTime = System.currentTimeMillis();
                    conversation.users.set(i, inboxUser);
                    // For each matching participant, every sender object and every participant is
                    // set again from the map, so all objects that share an id end with the same
                    // values.
                    if (conversation.messages != null) {
                        for (InboxMessage message : conversation.messages) {
                            if (message.user != null) {
                                InboxUser updatedUser = (InboxUser) userMap.get(String.valueOf(message.user.inboxUserId));
                                if (updatedUser != null) {
                                    message.user.name = updatedUser.name;
                                    message.user.id = updatedUser.id;
                                    message.user.inboxUserId = updatedUser.inboxUserId;
                                    message.user.profilePhotoUrl = updatedUser.profilePhotoUrl;
                                }
                            }
                        }
                    }
                    for (int j = 0; j < conversation.users.size(); j++) {
                        InboxUser mergedUser = conversation.users.get(j);
                        InboxUser updatedUser = (InboxUser) userMap.get(String.valueOf(mergedUser.inboxUserId));
                        if (updatedUser != null) {
                            mergedUser.name = updatedUser.name;
                            mergedUser.id = updatedUser.id;
                            mergedUser.inboxUserId = updatedUser.inboxUserId;
                            mergedUser.profilePhotoUrl = updatedUser.profilePhotoUrl;
                        }
                    }
                }
            }
            if (roomManagement != null) {
                roomManagement.saveConversationAsync(conversation);
            }
            if (pendingConversationIds.contains(conversationId)) {
                InboxMessageCreatedEvent event = new InboxMessageCreatedEvent();
                event.setConversationId(conversationId);
                event.setNewConversation(fetchIfMissing);
                EventBus.getDefault().post(event);
                // The Integer cast selects remove(Object), so the id is removed by value rather
                // than as an index.
                pendingConversationIds.remove((Integer) conversationId);
            }
            InboxUpdateProfileForConversationEvent event = new InboxUpdateProfileForConversationEvent();
            event.setStatus("success");
            event.setConversation(conversation);
            EventBus.getDefault().post(event);
        } else {
            InboxUpdateProfileForConversationEvent event = new InboxUpdateProfileForConversationEvent();
            event.setStatus("failed");
            event.setUsers(users);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Batch version of updateConversationProfiles for many conversations. Here a later profile
     * with the same id replaces an earlier one. Message entries must be non-null. Pending ids are
     * not touched, and success is posted even when no conversation was found.
     */
    public void updateUserProfilesInConversations(ArrayList conversationIds, ArrayList users) {
        HashMap userMap = new HashMap<>();
        synchronized (users) {
            for (int i = 0; i < users.size(); i++) {
                InboxUser user = (InboxUser) users.get(i);
                userMap.put(String.valueOf((user).inboxUserId), user);
            }
        }
        synchronized (conversationIds) {
            for (int i = 0; i < conversationIds.size(); i++) {
                InboxConversation conversation = getConversationById((Integer) conversationIds.get(i));
                if (conversation != null) {
                    ArrayList<InboxMessage> messages = conversation.messages;
                    for (int j = 0; j < messages.size(); j++) {
                        InboxMessage message = messages.get(j);
                        if (message.user != null) {
                            InboxUser user = (InboxUser) userMap.get(String.valueOf(message.user.inboxUserId));
                            if (user != null) {
                                message.user = user;
                            }
                        }
                    }
                    for (int j = 0; j < conversation.users.size(); j++) {
                        InboxUser inboxUser = conversation.users.get(j);
                        if (inboxUser != null) {
                            InboxUser user = (InboxUser) userMap.get(String.valueOf((inboxUser).inboxUserId));
                            if (user != null) {
                                inboxUser.name = user.name;
                                inboxUser.id = user.id;
                                inboxUser.inboxUserId = user.inboxUserId;
                                inboxUser.profilePhotoUrl = user.profilePhotoUrl;
                                inboxUser.cacheTime = System.currentTimeMillis();
                                conversation.users.set(j, inboxUser);
                                if (conversation.messages != null) {
                                    for (InboxMessage message : conversation.messages) {
                                        if (message.user != null) {
                                            InboxUser updatedUser = (InboxUser) userMap.get(String.valueOf(message.user.inboxUserId));
                                            if (updatedUser != null) {
                                                message.user.name = updatedUser.name;
                                                message.user.id = updatedUser.id;
                                                message.user.inboxUserId = updatedUser.inboxUserId;
                                                message.user.profilePhotoUrl = updatedUser.profilePhotoUrl;
                                            }
                                        }
                                    }
                                }
                                for (int k = 0; k < conversation.users.size(); k++) {
                                    InboxUser mergedUser = conversation.users.get(k);
                                    InboxUser updatedUser = (InboxUser) userMap.get(String.valueOf(mergedUser.inboxUserId));
                                    if (updatedUser != null) {
                                        mergedUser.name = updatedUser.name;
                                        mergedUser.id = updatedUser.id;
                                        mergedUser.inboxUserId = updatedUser.inboxUserId;
                                        mergedUser.profilePhotoUrl = updatedUser.profilePhotoUrl;
                                    }
                                }
                            }
                        }
                    }
                    if (roomManagement != null) {
                        roomManagement.saveConversationAsync(conversation);
                    }
                }
            }
        }
        InboxBaseEvent event = new InboxUpdateProfileForConversationsEvent();
        event.setStatus("success");
        EventBus.getDefault().post(event);
    }

    /**
     * Requests the newest page with only the conversation id; failures post a failed event
     * carrying the throwable.
     */
    public void fetchLatestMessages(int conversationId) {
        if (contextRef.get() == null || currentInboxUserId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
            return;
        }
        GetLatestMessages request = new GetLatestMessages(authToken, currentInboxUserId, clientVersion, deviceId);
        request.setConversationId(String.valueOf(conversationId));
        connector.getInboxApi()
                .getMessages(request.toParams())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe((response) -> {
                    onLatestMessagesFetched(conversationId, response);
                }, (Throwable throwable) -> {
                    InboxGetLatestMessageEvent event = new InboxGetLatestMessageEvent();
                    event.setStatus("failed");
                    event.setConversationId(conversationId);
                    event.setError(throwable);
                    EventBus.getDefault().post(event);
                });
    }

    /**
     * Searches the memory list when it has entries and otherwise falls back to a Room lookup on
     * the calling thread. A non-empty list that lacks the id gets no Room fallback.
     */
    public InboxConversation getConversationById(int id) {
        if (getConversations() != null && !getConversations().isEmpty()) {
            return InboxUtils.findConversationById(id, getConversations());
        }
        if (roomManagement != null) {
            return roomManagement.getConversation(id);
        }
        return null;
    }

    /**
     * Looks up by user id in memory only, with no Room fallback.
     */
    public InboxConversation findConversationInList(int id) {
        return InboxUtils.findConversationByUserId(id, getConversations());
    }

    /**
     * Requests an older page of a conversation. The request argument is the running message total,
     * passed on to onMoreMessagesFetched.
     */
    public void fetchMoreMessages(int conversationId, int request, long lastMessageId) {
        if (contextRef.get() == null || currentInboxUserId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
            return;
        }
        InboxConversation conversation = getConversationById(conversationId);
        if (conversation == null) {
            InboxGetMoreMessageEvent event = new InboxGetMoreMessageEvent();
            event.setStatus("failed");
            event.setConversationId(conversationId);
            EventBus.getDefault().post(event);
            return;
        }
        // A cursor of 0 is replaced by the first non-zero id in the list. insertMessageSorted
        // keeps that list in ascending id order, so this is the oldest stored server message.
        if (lastMessageId == 0 && conversation.messages != null && conversation.messages.size() > 0) {
            for (int i = 0; i < conversation.messages.size(); i++) {
                if (conversation.messages.get(i).id != 0) {
                    lastMessageId = conversation.messages.get(i).id;
                    break;
                }
            }
        }
        GetMoreMessages requestParams = new GetMoreMessages(authToken, currentInboxUserId, clientVersion, deviceId);
        requestParams.setConversationId(String.valueOf(conversation.id));
        requestParams.setLastMessageId(String.valueOf(lastMessageId));
        connector.getInboxApi()
                .getMessages(requestParams.toParams())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe((response) -> {
                    onMoreMessagesFetched(conversationId, request, response);
                }, (Throwable throwable) -> {
                    InboxGetMoreMessageEvent event = new InboxGetMoreMessageEvent();
                    event.setStatus("failed");
                    event.setConversationId(conversationId);
                    event.setError(throwable);
                    EventBus.getDefault().post(event);
                });
    }

    /**
     * Returns the current user's own object in the conversation, as opposed to
     * getConversationUser, which returns the other side.
     */
    public InboxUser getPrimaryUser(InboxConversation conversation) {
        return InboxUtils.findUserById(conversation, currentInboxUserId);
    }

    /**
     * Needs a non-empty list, because the cursor comes from its first entry. The request is built
     * inside fromCallable on io, so it reads the list as it is at subscription time.
     */
    public void fetchNewConversations() {
        if (contextRef.get() == null || currentInboxUserId <= 0 || CollectionUtils.isEmpty(getConversations())) {
            InboxBaseEvent event = new InboxGetNewConversationsEvent();
            event.setStatus("failed");
            EventBus.getDefault().post(event);
            return;
        }
        io.reactivex.Flowable.fromCallable(this::buildNewConversationsRequest)
                .flatMap(this::fetchNewConversationsStream)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe((conversations) -> {
                    onNewConversationsFetched(conversations);
                }, (throwable) -> {
                    InboxBaseEvent event = new InboxGetNewConversationsEvent();
                    event.setStatus("failed");
                    event.setError(throwable);
                    EventBus.getDefault().post(event);
                });
    }

    public int getUnreadConversationCount() {
        return unreadConversationCount;
    }

    /**
     * An empty list is allowed and simply sends no cursor.
     */
    public void fetchOlderConversations() {
        if (contextRef.get() == null || currentInboxUserId <= 0) {
            InboxBaseEvent event = new InboxGetOlderConversationsEvent();
            event.setStatus("failed");
            EventBus.getDefault().post(event);
            return;
        }
        io.reactivex.Flowable.fromCallable(this::buildOlderConversationsRequest)
                .flatMap(this::fetchOlderConversationsStream)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe((conversations) -> {
                    onOlderConversationsFetched(conversations);
                }, (throwable) -> {
                    InboxBaseEvent event = new InboxGetOlderConversationsEvent();
                    event.setStatus("failed");
                    event.setError(throwable);
                    EventBus.getDefault().post(event);
                });
    }

    public int getRemainingDirectConversations() {
        return remainingDirectConversations;
    }

    /**
     * Stores the request identity, builds the connector with the language and company id, then
     * starts the Room load whose result drives the first sync. initialized becomes true at once,
     * before that load completes. Calling it again builds a new connector and loads again.
     */
    public void initialize(String authToken, int currentInboxUserId, String clientVersion, String language, String deviceId, long companyId) {
        this.authToken = authToken;
        this.currentInboxUserId = currentInboxUserId;
        this.clientVersion = clientVersion;
        this.deviceId = deviceId;
        this.connector = new RetrofitConnector(contextRef.get(), credentials, language, companyId);
        if (roomManagement != null) {
            roomManagement.getConversations()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                    .subscribe((conversations) -> {
                        onLocalConversationsLoaded(conversations);
                    }, Throwable::printStackTrace);
        }
        this.initialized = true;
    }

    /**
     * Success clears the conversation's mark-as-seen flag; both outcomes post
     * InboxMarkConversationAsSeenEvent.
     */
    public void markConversationAsSeen(InboxConversation conversation) {
        if (contextRef.get() == null || currentInboxUserId <= 0 || conversation == null) {
            EventBus.getDefault().post(new InboxNullEvent());
            return;
        }
        BaseRequest request = new BaseRequest(authToken, currentInboxUserId, clientVersion, deviceId);
        connector.getInboxApi()
                .markConversationAsSeen(conversation.id, request.toParams())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe(() -> {
                    conversation.setShouldMarkConversationAsSeen(false);
                    InboxMarkConversationAsSeenEvent event = new InboxMarkConversationAsSeenEvent();
                    event.setStatus("success");
                    event.setConversationId(conversation.id);
                    EventBus.getDefault().post(event);
                }, (throwable) -> {
                    InboxMarkConversationAsSeenEvent event = new InboxMarkConversationAsSeenEvent();
                    event.setStatus("failed");
                    event.setConversationId(conversation.id);
                    event.setError(throwable);
                    EventBus.getDefault().post(event);
                });
    }

    /**
     * Saves the report locally only; insertMessageSorted checks this table and flags matching
     * messages as reported.
     */
    public void reportMessage(long messageId) {
        InboxMessageReported messageReported = new InboxMessageReported(messageId);
        roomManagement.reportMessage(messageReported);
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Clears the identity, the list and the initialized flag. The token, counters, pending ids,
     * connector and Room data stay; the list is created again by getConversations.
     */
    public void reset() {
        currentInboxUserId = 0;
        clientVersion = null;
        deviceId = null;
        conversations = null;
        initialized = false;
    }

    /**
     * Cancels every call queued or running on the OkHttp dispatcher of the connector, including
     * uploads.
     */
    public void cancelPendingRequests() {
        if (connector != null && connector.getDispatcher() != null) {
            connector.getDispatcher().cancelAll();
        }
    }

    /**
     * Returns null when not ready, after posting InboxNullEvent. Otherwise it returns the report
     * Completable unsubscribed, so nothing is sent until the caller subscribes.
     */
    public io.reactivex.Completable reportMessageWithDetails(long messageId, String reason, String option, String description, String attachment) {
        if (contextRef.get() == null || currentInboxUserId <= 0 || messageId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
            return null;
        }
        ReportMessage request = new ReportMessage(authToken, currentInboxUserId, clientVersion, deviceId);
        request.setCategory(reason);
        request.setLayer1Reason(option);
        request.setLayer2Reason(description);
        request.setLayer3Reason(attachment);
        return connector.getInboxApi().reportMessage(messageId, request);
    }

    /**
     * Reloads the action-token settings of the chat client's interceptor; nothing happens before
     * initialize has created the connector.
     */
    public void reloadActionTokens() {
        if (connector != null && connector.getActionTokenInterceptor() != null) {
            connector.getActionTokenInterceptor().reloadSettings();
        }
    }

    /**
     * Adds removal of the whole Room database to reset; the in-memory counters are not cleared.
     */
    public void clear() {
        initialized = false;
        reset();
        roomManagement.deleteDatabase();
    }

    public void saveConversationToRoomAsync(InboxConversation conversation) {
        if (conversation != null) {
            roomManagement.saveConversationAsync(conversation);
        }
    }

    /**
     * Sends the first message to one user; the participants are the current user and userId.
     * Photo, then video, then audio decides the media type. Text and Giphy go through
     * onSendTextMessageResponse, media through onSendMediaMessageResponse. There is no readiness
     * guard, so connector must exist.
     */
    public void sendMessage(InboxMessage message, int userId, String senderName, boolean isDirectConversation) {
        List inboxUserIds = Arrays.asList(currentInboxUserId, userId);
        if (TextUtils.isEmpty(message.photoPath) && TextUtils.isEmpty(message.videoPath) && TextUtils.isEmpty(message.audioPath)) {
            io.reactivex.Flowable<Response<SendMessageResponse>> flowable;
            if (message.getGiphyContent() != null) {
                flowable = connector.getInboxApi()
                        .sendGiphyMessage(new SendMessageGiphy(authToken, currentInboxUserId, clientVersion, deviceId, inboxUserIds, message.flashDuration, message.getGiphyContent()));
            } else {
                flowable = connector.getInboxApi()
                        .sendTextMessage(new SendMessageText(authToken, currentInboxUserId, clientVersion, deviceId, inboxUserIds, message.flashDuration, message.content));
            }
            flowable
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                    .subscribe((response) -> {
                        onSendTextMessageResponse(senderName, message, isDirectConversation, (Response) response);
                    }, (Throwable throwable) -> {
                        postSendMessageFailed(throwable);
                    });
        } else {
            Map requestMap = new HashMap<>();
            io.reactivex.Flowable<Response<SendMessageResponse>> flowable;
            if (!TextUtils.isEmpty(message.photoPath)) {
                // The photo is resized with a 1080 limit, and the original path is kept when
                // resizing returns nothing. message.photoPath is updated so the later upload sends
                // the same file whose type and size are reported.
                String compressed = FileUtil.resizeImage(contextRef.get(), message.photoPath, 1080);
                if (TextUtils.isEmpty(compressed)) {
                    compressed = message.photoPath;
                }
                Objects.requireNonNull(compressed);
                message.photoPath = compressed;
                File photoFile = new File(compressed);
                requestMap.put("filetype", FileUtil.getFileType(photoFile));
                requestMap.put("filesize", photoFile.length());
                flowable = connector.getInboxApi()
                        .sendPhotoMessage(new SendMessagePhoto(authToken, currentInboxUserId, clientVersion, deviceId, inboxUserIds, message.flashDuration, message.attachedPhoto), requestMap);
            } else if (!TextUtils.isEmpty(message.videoPath)) {
                String vidPath = message.videoPath;
                File videoFile = new File(vidPath);
                requestMap.put("filetype", FileUtil.getFileType(videoFile));
                requestMap.put("filesize", videoFile.length());
                flowable = connector.getInboxApi()
                        .sendVideoMessage(new SendMessageVideo(authToken, currentInboxUserId, clientVersion, deviceId, inboxUserIds, message.flashDuration, message.attachedVideo), requestMap);
            } else if (!TextUtils.isEmpty(message.audioPath)) {
                File audioFile = new File(message.audioPath);
                // Audio type is always sent as "m4a", while photo and video types come from
                // FileUtil.getFileType.
                requestMap.put("filetype", "m4a");
                requestMap.put("filesize", audioFile.length());
                flowable = connector.getInboxApi()
                        .sendAudioMessage(new SendMessageAudio(authToken, currentInboxUserId, clientVersion, deviceId, inboxUserIds, message.flashDuration, message.attachedAudio), requestMap);
            } else {
                // The outer check ensures one of the three paths is non-empty, so this branch is
                // not reached and requireNonNull passes.
                flowable = null;
            }
            Objects.requireNonNull(flowable);
            // The media chain has no observeOn, so the response handler runs on whatever thread
            // the API call completes on.
            flowable.subscribeOn(Schedulers.io())
                    .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                    .subscribe((response) -> {
                        onSendMediaMessageResponse(senderName, message, isDirectConversation, (Response) response);
                    }, (Throwable throwable) -> {
                        postSendMessageFailed(throwable);
                    });
        }
    }

    /**
     * A null conversation, a missing context or a non-positive id posts InboxNullEvent. The
     * Completable has no scheduler, so the like is added, saved and announced on the calling
     * thread.
     */
    public void updateEncounterLike(InboxConversation conversation, int inboxUserId) {
        if (contextRef.get() == null || inboxUserId <= 0 || conversation == null) {
            EventBus.getDefault().post(new InboxNullEvent());
            return;
        }
        io.reactivex.Completable.fromAction(() -> addEncounterLikeAndSave(conversation, inboxUserId)).subscribe();
    }

    /**
     * Sends to an existing conversation, with the recipients taken from InboxUtils.getUserIds. A
     * null conversation or message returns without any event. Media handling matches sendMessage.
     */
    public void sendConversationMessage(InboxConversation conversation, InboxMessage message) {
        if (contextRef.get() == null || currentInboxUserId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
            return;
        }
        if (conversation == null || message == null) {
            return;
        }
        int conversationId = conversation.id;
        ArrayList otherUserIds = InboxUtils.getUserIds(conversation);
        if (TextUtils.isEmpty(message.photoPath) && TextUtils.isEmpty(message.videoPath) && TextUtils.isEmpty(message.audioPath)) {
            io.reactivex.Flowable<Response<SendMessageResponse>> flowable;
            if (message.getGiphyContent() != null) {
                flowable = connector.getInboxApi()
                        .sendGiphyMessage(new SendMessageGiphy(authToken, currentInboxUserId, clientVersion, deviceId, conversationId, otherUserIds, message.flashDuration, message.getGiphyContent()));
            } else {
                flowable = connector.getInboxApi()
                        .sendTextMessage(new SendMessageText(authToken, currentInboxUserId, clientVersion, deviceId, conversationId, otherUserIds, message.flashDuration, message.content));
            }
            flowable
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                    .subscribe((response) -> {
                        onSendConversationMessageResponse(conversation, message, (Response) response);
                    }, (Throwable throwable) -> {
                        onSendMessageError(conversation, message, throwable);
                    });
        } else {
            Map requestMap = new HashMap<>();
            io.reactivex.Flowable<Response<SendMessageResponse>> flowable;
            if (!TextUtils.isEmpty(message.photoPath)) {
                String compressed = FileUtil.resizeImage(contextRef.get(), message.photoPath, 1080);
                // A failed resize keeps the original path; either way message.photoPath is the
                // file measured and uploaded.
                message.photoPath = TextUtils.isEmpty(compressed) ? message.photoPath : compressed;
                Objects.requireNonNull(message.photoPath);
                File photoFile = new File(message.photoPath);
                requestMap.put("filetype", FileUtil.getFileType(photoFile));
                requestMap.put("filesize", photoFile.length());
                flowable = connector.getInboxApi()
                        .sendPhotoMessage(new SendMessagePhoto(authToken, currentInboxUserId, clientVersion, deviceId, conversationId, otherUserIds, message.flashDuration, message.attachedPhoto), requestMap);
            } else if (!TextUtils.isEmpty(message.videoPath)) {
                String vidPath = message.videoPath;
                File videoFile = new File(vidPath);
                requestMap.put("filetype", FileUtil.getFileType(videoFile));
                requestMap.put("filesize", videoFile.length());
                flowable = connector.getInboxApi()
                        .sendVideoMessage(new SendMessageVideo(authToken, currentInboxUserId, clientVersion, deviceId, conversationId, otherUserIds, message.flashDuration, message.attachedVideo), requestMap);
            } else if (!TextUtils.isEmpty(message.audioPath)) {
                File audioFile = new File(message.audioPath);
                requestMap.put("filetype", "m4a");
                requestMap.put("filesize", audioFile.length());
                flowable = connector.getInboxApi()
                        .sendAudioMessage(new SendMessageAudio(authToken, currentInboxUserId, clientVersion, deviceId, conversationId, otherUserIds, message.flashDuration, message.attachedAudio), requestMap);
            } else {
                flowable = null;
            }
            Objects.requireNonNull(flowable);
            flowable.subscribeOn(Schedulers.io())
                    .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                    .subscribe((response) -> {
                        onSendConversationMediaResponse(conversation, message, conversationId, (Response) response);
                    }, (Throwable throwable) -> {
                        onSendConversationMessageError(conversation, message, throwable);
                    });
        }
    }

    /**
     * Success removes the conversation from the reply locally and posts InboxBlockUserEvent; a
     * readiness failure posts that event with status "null".
     */
    public void blockUser(int feedUserId, int targetInboxUserId) {
        if (contextRef.get() == null || currentInboxUserId <= 0) {
            InboxBaseEvent event = new InboxBlockUserEvent();
            event.setStatus("null");
            EventBus.getDefault().post(event);
            return;
        }
        BaseRequest request = new BaseRequest(authToken, currentInboxUserId, clientVersion, deviceId);
        connector.getInboxApi()
                .blockUser(targetInboxUserId, request.toParams())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe((conversation) -> {
                    onBlockUserResponse(feedUserId, targetInboxUserId, conversation);
                }, (Throwable throwable) -> {
                    InboxUnblockUserEvent event = new InboxUnblockUserEvent();
                    event.setStatus("failed");
                    event.setFeedUserId(feedUserId);
                    event.setInboxUserId(targetInboxUserId);
                    EventBus.getDefault().post(event);
                });
    }

    /**
     * Marks a flash message as seen on the server; both outcomes post
     * InboxSendReadFlashMessageEvent with the message, and failures carry no error.
     */
    public void sendReadFlashMessage(InboxMessage message) {
        if (contextRef.get() == null || currentInboxUserId <= 0 || message == null) {
            EventBus.getDefault().post(new InboxNullEvent());
            return;
        }
        BaseRequest request = new BaseRequest(authToken, currentInboxUserId, clientVersion, deviceId);
        connector.getInboxApi()
                .markMessageAsSeen(message.id, request.toParams())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe(() -> {
                    InboxSendReadFlashMessageEvent event = new InboxSendReadFlashMessageEvent();
                    event.setStatus("success");
                    event.setMessage(message);
                    EventBus.getDefault().post(event);
                }, (throwable) -> {
                    InboxSendReadFlashMessageEvent event = new InboxSendReadFlashMessageEvent();
                    event.setStatus("failed");
                    event.setMessage(message);
                    EventBus.getDefault().post(event);
                });
    }

    /**
     * There is no readiness guard. A held conversation with the target user supplies
     * conversation_id before the argument, which is used only when positive. The event always
     * reports the argument, not the id that was sent.
     */
    public void checkCanSendMessage(int conversationId, int targetInboxUserId) {
        BaseRequest request = new BaseRequest(authToken, currentInboxUserId, clientVersion, deviceId);
        Map<String, Object> params = request.toParams();
        params.put("receiver_id", targetInboxUserId);
        params.put("support_remind_user", true);
        params.put("support_direct_chat", true);
        InboxConversation existing = findConversationInList(targetInboxUserId);
        if (existing != null) {
            params.put("conversation_id", existing.id);
        } else if (conversationId > 0) {
            params.put("conversation_id", conversationId);
        }
        connector.getInboxApi()
                .canSendMessage(currentInboxUserId, params)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe((response) -> {
                    InboxCanSendMessageEvent event = new InboxCanSendMessageEvent();
                    event.setConversationId(conversationId);
                    event.setTargetInboxUserId(targetInboxUserId);
                    event.setResponse(response);
                    EventBus.getDefault().post(event);
                }, (Throwable throwable) -> {
                    InboxCanSendMessageEvent event = new InboxCanSendMessageEvent();
                    event.setConversationId(conversationId);
                    event.setTargetInboxUserId(targetInboxUserId);
                    event.setError(throwable);
                    EventBus.getDefault().post(event);
                });
    }

    /**
     * Already-read conversations are skipped. The Completable has no scheduler, so the local
     * status change happens on the calling thread before the request moves to io.
     */
    public void markConversationReadIfUnread(InboxConversation conversation) {
        if (contextRef.get() == null || currentInboxUserId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
            return;
        }
        if (!InboxUtils.isUnread(conversation)) {
            return;
        }
        io.reactivex.Completable.fromAction(() -> markConversationAsRead(conversation)).subscribe();
    }

    /**
     * Only requests built after this call carry the new device id.
     */
    public void setDeviceId(String deviceUuid) {
        this.deviceId = deviceUuid;
    }

    /**
     * Runs updateEncounterLikeStatus on io; the id given here is looked up through
     * findConversationInList.
     */
    public void updateConversationStatus(int conversationId, boolean isEncounterLike) {
        io.reactivex.Completable.fromAction(() -> updateEncounterLikeStatus(conversationId, isEncounterLike))
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    public void handleConversationSeenEvent(String eventData) {
        io.reactivex.Completable.fromAction(() -> onConversationSeenEvent(eventData))
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * Readiness failure posts InboxNullEvent. Otherwise deleteConversationMessages runs on the
     * calling thread, since no scheduler is set, and its request then moves to io.
     */
    public void deleteConversation(int conversationId) {
        if (contextRef.get() == null || currentInboxUserId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
        } else {
            io.reactivex.Completable.fromAction(() -> deleteConversationMessages(conversationId)).subscribe();
        }
    }

    public void applyEncounterLikeAsync(int conversationId) {
        io.reactivex.Completable.fromAction(() -> applyEncounterLike(conversationId))
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * All local removals go through here, so list, counter and Room changes run on an io thread.
     */
    public void deleteConversationAsync(int conversationId) {
        io.reactivex.Completable.fromAction(() -> deleteConversationLocally(conversationId))
                .subscribeOn(Schedulers.io())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe();
    }

    /**
     * Parses the pushed message on the calling thread. The lookup, which may hit Room, runs on io,
     * and routing runs on computation. A message that does not parse is ignored.
     */
    public void handleIncomingMessageEvent(String eventData) {
        InboxMessage message = InboxUtils.parseMessage(eventData);
        if (message != null) {
            io.reactivex.Single.fromCallable(() -> getConversationForMessage(message))
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                    .subscribe((conversation) -> {
                        onNewConversationFromStart(message, conversation);
                    });
        }
    }

    /**
     * Parses on the calling thread; the payload must contain conversation_id and id, and the
     * removal runs on io.
     */
    public void handleMessageDeletedEvent(String eventData) {
        JsonObject obj = JsonParser.parseString(eventData).getAsJsonObject();
        if (obj != null) {
            int conversationId = obj.get("conversation_id").getAsInt();
            long messageId = obj.get("id").getAsLong();
            io.reactivex.Completable.fromAction(() -> removeMessageFromConversation(conversationId, messageId))
                    .subscribeOn(Schedulers.io())
                    .subscribe();
        }
    }

    /**
     * A non-positive conversation id or a null message returns silently after the readiness check.
     * Success removes the message locally and posts both deletion events.
     */
    public void deleteMessage(int conversationId, InboxMessage message) {
        if (contextRef.get() == null || currentInboxUserId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
            return;
        }
        if (conversationId <= 0 || message == null) {
            return;
        }
        BaseRequest request = new BaseRequest(authToken, currentInboxUserId, clientVersion, deviceId);
        connector.getInboxApi()
                .deleteMessage(message.id, request.toParams())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe(() -> {
                    onDeleteMessageSuccess(conversationId, message);
                }, (throwable) -> {
                    InboxDeleteMessageEvent event = new InboxDeleteMessageEvent();
                    event.setStatus("failed");
                    event.setConversationId(conversationId);
                    event.setMessage(message);
                    EventBus.getDefault().post(event);
                });
    }

    public void handleRewindEncounterLikeEvent(String eventData) {
        io.reactivex.Completable.fromAction(() -> rewindEncounterLike(eventData))
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * Holds the parsed server error text. It starts as an empty string, so the Throwable built
     * from it never has a null message.
     */
    private static class SendMessageFailError {
        private String message = "";

        static String getMessage(SendMessageFailError e) {
            return e.message;
        }

        static void setMessage(SendMessageFailError e, String s) {
            e.message = s;
        }

    }
}
