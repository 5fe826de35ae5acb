/*
 * Builds a plain-text message request: the shared base fields plus a content string, with
 * message_type fixed to "text".
 */
package com.mingle.inbox.model.request.message;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SendMessageText extends SendMessageBase {

    /**
     * Serialized as "content". A null string is still written as JSON null, because the API's Gson
     * serializes nulls.
     */
    @SerializedName("content")
    private final String content;

    public SendMessageText(
        final String authToken,
        final int recipientId,
        final String msisdn,
        final String appVersion,
        final List<Integer> recipientInboxUserIds,
        final int flashDurationSeconds,
        final String content
    ) {
        super(
            authToken,
            recipientId,
            msisdn,
            appVersion,
            recipientInboxUserIds,
            flashDurationSeconds,
            "text"
        );
        this.content = content;
    }

    /**
     * This overload also targets an existing conversation by id; the other one sends
     * conversation_id as 0.
     */
    public SendMessageText(
        final String authToken,
        final int recipientId,
        final String msisdn,
        final String appVersion,
        final int conversationId,
        final List<Integer> recipientInboxUserIds,
        final int flashDurationSeconds,
        final String content
    ) {
        super(
            authToken,
            recipientId,
            msisdn,
            appVersion,
            conversationId,
            recipientInboxUserIds,
            flashDurationSeconds,
            "text"
        );
        this.content = content;
    }

}
