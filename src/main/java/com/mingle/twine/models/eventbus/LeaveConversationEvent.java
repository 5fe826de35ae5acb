package com.mingle.twine.models.eventbus;

/**
 * Result of leaving a conversation; status is e.g. "leave_conversation_success".
 */
public class LeaveConversationEvent {

    private String status;

    public String getStatus() {
        return status;
    }
}
