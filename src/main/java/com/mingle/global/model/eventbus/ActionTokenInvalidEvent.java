package com.mingle.global.model.eventbus;

/**
 * Immutable event that pairs a user-facing message with request log text; MaintenanceInterceptor
 * posts it when a 401 reports an invalid token.
 */
public class ActionTokenInvalidEvent {

    private final String message;

    private final String loggingMessage;

    public ActionTokenInvalidEvent(String message, String loggingMessage) {
        this.message = message;
        this.loggingMessage = loggingMessage;
    }

    public String getLoggingMessage() {
        return loggingMessage;
    }

    public String getMessage() {
        return message;
    }
}
