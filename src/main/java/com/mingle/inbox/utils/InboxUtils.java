/*
 * Static helpers for inbox data. They look up conversations and users in lists, pull the users and
 * ids out of a conversation, parse a single message from JSON, check whether a conversation is
 * unread, and sort conversation and message lists in place. The conversation-list lookups and both
 * sorts lock on the list passed in, so callers that also lock on that list while changing it get a
 * consistent view. User matching here reads inboxUserId, and parseMessage copies the older id
 * field into it.
 */
package com.mingle.inbox.utils;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.model.InboxUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class InboxUtils {
    public static boolean objectsEqual(Object a, Object b) {
        // True when both are null or when a.equals(b) is true. A null a with a non-null b gives
        // false without calling equals, and a non-null a leaves the case of a null b to its own
        // equals.
        return a == null && b == null || a != null && a.equals(b);
    }

    /**
     * Scans the list for the first conversation whose id matches, and returns null for a null list
     * or no match. The raw list is cast element by element, so a non-InboxConversation element
     * throws ClassCastException and a null element throws NullPointerException once reached.
     */
    public static InboxConversation findConversationById(int id, ArrayList list) {
        if (list != null) {
            // A writer that also locks on this list cannot change its size between the size check
            // and get.
            synchronized (list) {
                for (int i = 0; i < list.size(); i++) {
                    InboxConversation conversation = (InboxConversation) list.get(i);
                    if (conversation.id == id) {
                        return conversation;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first conversation, in list order, that contains any user with the given
     * inboxUserId. Any exception during the scan becomes a printed stack trace and a null result,
     * the same as no match. Examples are a null users list, a null user, or a
     * ConcurrentModificationException from a writer that does not lock the list.
     */
    public static InboxConversation findConversationByUserId(int userId, ArrayList<InboxConversation> allConversations) {
        if (allConversations != null) {
            try {
                synchronized (allConversations) {
                    Iterator<InboxConversation> iterator = allConversations.iterator();
                    while (iterator.hasNext()) {
                        InboxConversation ic = iterator.next();
                        Iterator<InboxUser> userIterator = ic.users.iterator();
                        while (userIterator.hasNext()) {
                            InboxUser user = userIterator.next();
                            if (user.inboxUserId == userId) {
                                return ic;
                            }
                        }
                    }
                }
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the first non-null user whose inboxUserId differs from userId. Example: users 5 and
     * 9 with userId 5 give user 9, while users 5 and 5 give null, as does a missing conversation
     * or user list.
     */
    public static InboxUser getOtherUser(InboxConversation conversation, int userId) {

        if (conversation != null && !CollectionUtils.isEmpty(conversation.users)) {
            for (int i = 0; i < conversation.users.size(); i++) {
                if (conversation.users != null && conversation.users.get(i) != null && conversation.users.get(i).inboxUserId != userId) {
                    return conversation.users.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Applies the same filter as getOtherUser but collects every match in list order. It never
     * returns null, only an empty list when nothing matches.
     */
    public static ArrayList getOtherUsers(InboxConversation conversation, int userId) {

        final ArrayList otherUsers = new ArrayList();

        if (conversation != null && !CollectionUtils.isEmpty(conversation.users)) {
            for (int i = 0; i < conversation.users.size(); i++) {
                if (conversation.users != null && conversation.users.get(i) != null && conversation.users.get(i).inboxUserId != userId) {
                    otherUsers.add(conversation.users.get(i));
                }
            }
        }
        return otherUsers;
    }

    /**
     * A default Gson parses one message. A null or empty string comes back as null, and malformed
     * JSON throws JsonSyntaxException to the caller.
     */
    public static InboxMessage parseMessage(String messageStr) {
        Gson gson = new GsonBuilder().create();
        InboxMessage msg = gson.fromJson(messageStr, InboxMessage.class);
        if (msg != null) {
            // Move a legacy "id" into inboxUserId when only the former is set
            if (msg.user != null && msg.user.id != 0 && msg.user.inboxUserId == 0) {
                // Example: a user parsed with id 42 and inboxUserId 0 leaves with inboxUserId 42
                // and id 0. A user with both fields set is left unchanged.
                msg.user.inboxUserId = msg.user.id;
                msg.user.id = 0;
            }
        }
        return msg;
    }

    /**
     * Collects the inboxUserId of each non-null user, boxed, in list order, and includes the
     * caller's own id. It returns an empty list rather than null when there are no users.
     */
    public static ArrayList getUserIds(InboxConversation conversation) {
        final ArrayList userIds = new ArrayList();
        if (conversation != null && !CollectionUtils.isEmpty(conversation.users)) {
            for (int i = 0; i < conversation.users.size(); i++) {
                if (conversation.users != null && conversation.users.get(i) != null) {
                    userIds.add(conversation.users.get(i).inboxUserId);
                }
            }
        }
        return userIds;
    }

    /**
     * Unlike getOtherUser, this returns the user whose id equals userId. An empty but non-null
     * users list just skips the loop and gives null.
     */
    public static InboxUser findUserById(InboxConversation conversation, int userId) {
        if (conversation != null && conversation.users != null) {
            for (int i = 0; i < conversation.users.size(); i++) {
                if (conversation.users.get(i) != null && conversation.users.get(i).inboxUserId == userId) {
                    return conversation.users.get(i);
                }
            }
        }

        return null;
    }

    /**
     * True only for a status exactly equal to "unread", compared case-sensitively. A null
     * conversation, a null status and "left" in any casing all give false.
     */
    public static boolean isUnread(InboxConversation conversation) {
        if (conversation != null && conversation.status != null && !"left".equalsIgnoreCase(conversation.status)) {
            return conversation.status.equals("unread");
        }
        return false;
    }

    /**
     * Locks both the class and the list. Two sorts never run at once, and writers that lock the
     * list are held off while it is reordered.
     */
    public static synchronized void sortConversationsByLastMessage(ArrayList toSort) {

        synchronized (toSort) {
            try {
                // Newest last message first
                Collections.sort(toSort, (InboxConversation o1, InboxConversation o2) -> {
                    // A missing time sorts last. A null conversation still compares as equal to
                    // all, so the sort may throw, and the exception is swallowed with the list
                    // left partly sorted.
                    if (o1 != null && o2 != null) {
                        if (o1.lastMessageCreatedAt == null || o2.lastMessageCreatedAt == null) {
                            // Example: o1 with a time and o2 without gives Boolean.compare(false,
                            // true) = -1, so o1 comes first. Both missing gives 0.
                            return Boolean.compare(o1.lastMessageCreatedAt == null, o2.lastMessageCreatedAt == null);
                        }
                        // The arguments are swapped so that a later time compares as smaller and
                        // comes first.
                        return o2.lastMessageCreatedAt.compareTo(o1.lastMessageCreatedAt);
                    } else {
                        return 0;
                    }
                });
            } catch (Throwable ignored) {

            }
        }

    }

    /**
     * Sorts messages in place by ascending id. Unlike the conversation sort, nothing is caught, so
     * a null element or a non-InboxMessage element throws to the caller.
     */
    public static synchronized void sortMessagesById(ArrayList toSort) {
        synchronized (toSort) {
            Collections.sort(toSort, (InboxMessage o1, InboxMessage o2) -> Long.compare(o1.id, o2.id));
        }

    }

}
