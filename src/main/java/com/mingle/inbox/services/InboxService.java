/*
 * Bound service that holds the inbox client. The first bind intent with extras creates
 * InboxManagement with this service as its callback, and callers reach the service through
 * InboxBinder. The app then sets its InboxServiceCallback and calls login. When InboxManagement
 * needs user profiles, it calls onConversationUsersLoaded or onConversationsUsersLoaded, the
 * service passes the request to the app callback, and the app answers through setConversationUsers
 * or setConversationsUsers. Most other methods pass straight through to InboxManagement, so they
 * need a bind to have created it first.
 */
package com.mingle.inbox.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.mingle.inbox.interfaces.InboxGetConversationCallback;
import com.mingle.inbox.interfaces.InboxManagementCallback;
import com.mingle.inbox.interfaces.InboxServiceCallback;
import com.mingle.inbox.management.InboxManagement;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.model.InboxUser;

import java.util.ArrayList;

import io.reactivex.Completable;

/**
 * Bound service that holds the chat client. The first bind intent carries the inbox server
 * settings (IS_STAGING, STAGING_AUTHORIZATION_USER/PASSWORD, INBOX_SERVER_ADDRESS, _TOKEN, _SALT);
 * login() then opens the session on that server through InboxManagement.
 */
public class InboxService extends Service implements InboxManagementCallback {

    /**
     * One binder serves every bind; getService hands back this running instance, so callers in the
     * same process call its methods directly.
     */
    private final IBinder binder = new InboxBinder();
    private InboxManagement inboxManagement;
    private InboxServiceCallback callback;

    public class InboxBinder extends Binder {
        public InboxService getService() {
            return InboxService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Built only once: extras on later binds are ignored. A missing IS_STAGING reads as false
        // and a missing string extra as null.
        if (inboxManagement == null && intent != null) {
            inboxManagement = InboxManagement.getInstance(
                    getApplicationContext(),
                    intent.getBooleanExtra("IS_STAGING", false),
                    intent.getStringExtra("STAGING_AUTHORIZATION_USER"),
                    intent.getStringExtra("STAGING_AUTHORIZATION_PASSWORD"),
                    intent.getStringExtra("INBOX_SERVER_TOKEN"),
                    intent.getStringExtra("INBOX_SERVER_SALT"),
                    intent.getStringExtra("INBOX_SERVER_ADDRESS"),
                    this);
        }
        return binder;
    }

    public void setCallback(InboxServiceCallback callback) {
        // Until this is set, or after onDisconnected, profile requests from InboxManagement are
        // dropped.
        this.callback = callback;
    }

    /**
     * Opens the inbox session: every later request carries the app name, the inbox user, the
     * user's identity, the auth token header and the language.
     */
    public void login(String appName, int inboxUserId, String userIdentity, String authToken, String language, long cloudProjectNumber) {
        // Does nothing before a bind has created InboxManagement.
        if (inboxManagement != null) {
            inboxManagement.initialize(appName, inboxUserId, userIdentity, authToken, language, cloudProjectNumber);
        }
    }

    public void reloadActionTokens() {
        if (inboxManagement != null) {
            inboxManagement.reloadActionTokens();
        }
    }

    public void logout() {
        if (inboxManagement != null) {
            // Keeps the InboxManagement object, so login can be called again on the same service.
            inboxManagement.clear();
        }
    }

    public void onDisconnected() {
        // Only the app callback is released; InboxManagement and its session stay.
        callback = null;
    }

    public void setLanguage(String language) {
        if (inboxManagement != null) {
            inboxManagement.setDeviceId(language);
        }
    }

    @Override
    public void onConversationUsersLoaded(int conversationId, ArrayList<Integer> inboxUserIds, boolean isSystemMessage) {
        // With no callback, the request is dropped and not retried here.
        if (callback != null) {
            callback.onConversationUsersRequired(conversationId, inboxUserIds, isSystemMessage);
        }
    }

    @Override
    public void onConversationsUsersLoaded(ArrayList<Integer> conversationIds, ArrayList<Integer> inboxUserIds) {
        if (callback != null) {
            callback.onConversationsUsersRequired(conversationIds, inboxUserIds);
        }
    }

    public void setConversationUsers(int conversationId, ArrayList<InboxUser> inboxUsers, boolean isSystemMessage) {
        // The app's answer to a profile request; isSystemMessage is passed back as it came in the
        // request.
        inboxManagement.updateConversationProfiles(conversationId, inboxUsers, isSystemMessage);
    }

    public void setConversationsUsers(ArrayList<Integer> conversationIds, ArrayList<InboxUser> inboxUsers) {
        inboxManagement.updateUserProfilesInConversations(conversationIds, inboxUsers);
    }

    public void handleMessageCreated(String data) {
        inboxManagement.handleIncomingMessageEvent(data);
    }

    public void handleMessageUpdated(String data) {
        inboxManagement.handleMessageDeletedEvent(data);
    }

    public void handleConversationUpdated(String data) {
        inboxManagement.handleConversationSeenEvent(data);
    }

    public void handleMessagesRead(String data) {
        inboxManagement.handleRewindEncounterLikeEvent(data);
    }

    /**
     * Reloads the conversation with this inbox user from the server.
     */
    public void handleFriendRemoved(int friendInboxUserId) {
        // The result and any error are dropped by this empty callback.
        inboxManagement.fetchConversationById(friendInboxUserId, new InboxGetConversationCallback() {
            @Override
            public void onConversationLoaded(InboxConversation conversation) {
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    public InboxConversation getConversation(int conversationId) {
        return inboxManagement.getConversationById(conversationId);
    }

    public InboxConversation getConversationByInboxUserId(int inboxUserId) {
        return inboxManagement.findConversationInList(inboxUserId);
    }

    public ArrayList getConversations() {
        return inboxManagement.getConversations();
    }

    public InboxUser getCurrentInboxUser(InboxConversation conversation) {
        return inboxManagement.getPrimaryUser(conversation);
    }

    public InboxUser getPartnerInboxUser(InboxConversation conversation) {
        return inboxManagement.getConversationUser(conversation);
    }

    public void fetchConversation(int conversationId, InboxGetConversationCallback callback) {
        // Looks up by conversation id.
        inboxManagement.getConversation(conversationId, callback);
    }

    public void fetchConversationByInboxUserId(int inboxUserId, InboxGetConversationCallback callback) {
        // fetchConversationById takes the partner's inbox user id here, not a conversation id.
        inboxManagement.fetchConversationById(inboxUserId, callback);
    }

    public void loadOlderConversations() {
        inboxManagement.fetchOlderConversations();
    }

    public void loadNewConversations() {
        inboxManagement.fetchNewConversations();
    }

    public void saveConversation(InboxConversation conversation) {
        inboxManagement.saveConversation(conversation);
    }

    public void updateConversation(InboxConversation conversation) {
        // Goes to the Room-saving path of InboxManagement, unlike saveConversation.
        inboxManagement.saveConversationToRoomAsync(conversation);
    }

    public void updateUserStatus(InboxConversation conversation, String status) {
        inboxManagement.updateUserStatus(conversation, status);
    }

    public void deleteConversation(int conversationId) {
        inboxManagement.deleteConversation(conversationId);
    }

    public void deleteMessage(int conversationId, InboxMessage message) {
        inboxManagement.deleteMessage(conversationId, message);
    }

    public Completable reportMessageWithDetails(long messageId, String reason, String option, String description, String attachment) {
        // The caller gets the Completable and learns of success or failure by subscribing to it.
        return inboxManagement.reportMessageWithDetails(messageId, reason, option, description, attachment);
    }

    public void reportMessage(long messageId) {
        inboxManagement.reportMessage(messageId);
    }

    public void blockUser(int feedUserId, int inboxUserId) {
        inboxManagement.blockUser(feedUserId, inboxUserId);
    }

    public void unblockUser(int feedUserId, int inboxUserId) {
        inboxManagement.unblockUser(feedUserId, inboxUserId);
    }

    public void sendMessage(InboxConversation conversation, InboxMessage message) {
        // Sends into a conversation that already exists.
        inboxManagement.sendConversationMessage(conversation, message);
    }

    public void sendFirstMessage(InboxMessage message, int targetInboxUserId, String senderName, boolean isDirectConversation) {
        // Used when no conversation exists yet: the message goes to the target inbox user's id.
        inboxManagement.sendMessage(message, targetInboxUserId, senderName, isDirectConversation);
    }

    public void getLatestMessages(int conversationId) {
        inboxManagement.fetchLatestMessages(conversationId);
    }

    /**
     * Older messages are paged from the oldest message the server has assigned an id.
     */
    public void getMoreMessages(int conversationId) {
        inboxManagement.fetchMoreMessages(conversationId, 0, 0);
    }

    public ArrayList getConversationUserIds(int conversationId) {
        return inboxManagement.getConversationUserIds(conversationId);
    }

    public void markConversationReadIfUnread(InboxConversation conversation) {
        inboxManagement.markConversationReadIfUnread(conversation);
    }

    public void sendSeen(InboxConversation conversation) {
        inboxManagement.markConversationAsSeen(conversation);
    }

    public void markFlashMessageViewed(InboxMessage message) {
        inboxManagement.sendReadFlashMessage(message);
    }

    public void markLiked(InboxConversation conversation, int inboxUserId) {
        inboxManagement.updateEncounterLike(conversation, inboxUserId);
    }

    public void updateInteraction(int inboxUserId, boolean isInteracted) {
        // Keyed by inbox user id, not by conversation.
        inboxManagement.updateConversationStatus(inboxUserId, isInteracted);
    }

    public void checkCanSendMessage(int conversationId, int targetInboxUserId) {
        inboxManagement.checkCanSendMessage(conversationId, targetInboxUserId);
    }

    /**
     * Whether the server still allows direct conversations opened by watching an ad.
     */
    public boolean hasFreeChatAds() {
        // A remaining count of 1 or more gives true; 0 or a negative count gives false.
        return inboxManagement.getRemainingDirectConversations() > 0;
    }
}
