package com.mingle.inbox.model.eventbus.net;

/**
 * Base of the inbox net events: status is "success", "failed" or "null"; error is set on failure.
 */
public class InboxBaseEvent {

    private String status;
    private Throwable error;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        this.error = error;
    }
}
