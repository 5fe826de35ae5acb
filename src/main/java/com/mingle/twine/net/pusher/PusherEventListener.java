package com.mingle.twine.net.pusher;

/**
 * PusherManagement hands the inbox events of the user's channel, and the conversations that a
 * notification asks to reload, to the application through this.
 */
public interface PusherEventListener {

    void onInboxMessageCreated(String channel, String event, String data);

    void onInboxMessageDeleted(String channel, String event, String data);

    void onInboxConversationSeen(String channel, String event, String data);

    void onRewindEncounterLiked(String channel, String event, String data);

    void refreshConversation(int friendInboxUserId);
}
