package com.mingle.inbox.interfaces;

import java.util.ArrayList;

/**
 * InboxManagement asks its host through this for the app profiles of conversation users, which
 * the inbox server does not hold.
 */
public interface InboxManagementCallback {

    void onConversationUsersLoaded(int conversationId, ArrayList<Integer> inboxUserIds, boolean isSystemMessage);

    void onConversationsUsersLoaded(ArrayList<Integer> conversationIds, ArrayList<Integer> inboxUserIds);
}
