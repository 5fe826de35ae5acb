/*
 * Plain mutable holder for a match push, filled one setter at a time; it does no checks, so any
 * value, including a null message or avatar URL, passes through unchanged.
 */
package com.mingle.twine.models.eventbus;

/**
 * A match push; unset ids read as 0, notificationId is set once the notification is stored.
 */
public class NewMatchedNotificationEvent {

    private String message;
    /**
     * Each side of the match has two ids kept in separate fields, an app user id and an inbox user
     * id; getInboxUserId in the API maps the first to the second.
     */
    private int userId;
    private String userName;
    private int inboxUserId;
    /**
     * matchedUserId and matchedInboxUserId have getters but no setters in this class.
     */
    private int matchedUserId;
    private int matchedInboxUserId;
    private String avatarUrl;
    private int conversationId;
    private long notificationId;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getInboxUserId() {
        return inboxUserId;
    }

    public void setInboxUserId(int inboxUserId) {
        this.inboxUserId = inboxUserId;
    }

    public int getMatchedUserId() {
        return matchedUserId;
    }

    public int getMatchedInboxUserId() {
        return matchedInboxUserId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public long getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }
}
