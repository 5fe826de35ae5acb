/*
 * Holds the data for a received "hi": icon, message, URL, type, notification id and the sending
 * feed user's id. Fields are filled through setters and read through getters. Numeric fields stay
 * 0 and strings stay null until they are set.
 */
package com.mingle.twine.models.eventbus;

public class ReceivedHiEvent {

    private String icon;
    private String message;
    private String url;
    private String type;
    /**
     * A long, unlike the int user id, so it can hold notification ids larger than an int allows.
     */
    private long notificationId;
    private int feedUserId;

    public long getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getFeedUserId() {
        return feedUserId;
    }

    public void setFeedUserId(int feedUserId) {
        this.feedUserId = feedUserId;
    }
}
