package com.mingle.inbox.interfaces;

import java.util.ArrayList;

/**
 * Set on InboxService by the application; the service hands on InboxManagement's profile requests
 * through it.
 */
public interface InboxServiceCallback {

    void onConversationUsersRequired(int conversationId, ArrayList<Integer> inboxUserIds, boolean isSystemMessage);

    void onConversationsUsersRequired(ArrayList<Integer> listConversationId, ArrayList<Integer> inboxUserIds);
}
