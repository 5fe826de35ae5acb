/*
 * Mutable holder for a new-fan push, filled through its setters; notificationId reads 0 and
 * message reads null until each is set.
 */
package com.mingle.twine.models.eventbus;

/**
 * A new-fan push; notificationId is the stored notification row.
 */
public class NewFanNotificationEvent {

    private long notificationId;
    private String message;

    public long getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
