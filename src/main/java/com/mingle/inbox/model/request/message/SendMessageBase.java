/*
 * Holds the JSON fields that every message-send request shares: target conversation, recipient
 * inbox user ids, flash duration, two capability flags and a message type. Each subclass passes a
 * fixed type string to these constructors and adds its own payload. The four credential values go
 * straight on to BaseRequest.
 */
package com.mingle.inbox.model.request.message;

import com.google.gson.annotations.SerializedName;
import com.mingle.inbox.model.request.BaseRequest;

import java.util.List;

public abstract class SendMessageBase extends BaseRequest {

    /**
     * Part and field names for multipart file uploads, plus a default audio extension, kept here
     * as shared constants.
     */
    public static final String PARAM_FILE = "file";

    public static final String PARAM_FILE_TYPE = "filetype";

    public static final String PARAM_FILE_SIZE = "filesize";

    public static final String DEFAULT_AUDIO_EXTENSION = "m4a";

    /**
     * The constructor without a conversation id leaves this at 0. Because it is a primitive, it is
     * still written to JSON as conversation_id 0.
     */
    @SerializedName("conversation_id")
    private int conversationId;

    @SerializedName("user_ids")
    private List<Integer> inboxUserIds;

    @SerializedName("flash_duration")
    private int flashDuration;

    /**
     * Every constructor sets both capability flags to true, and neither flag has a setter, so each
     * request sends them as true.
     */
    @SerializedName("support_remind_user")
    private boolean supportRemindUser;

    @SerializedName("support_direct_chat")
    private boolean supportDirectChat;

    @SerializedName("message_type")
    private final String messageType;

    public SendMessageBase(
        final String authToken,
        final int recipientId,
        final String msisdn,
        final String appVersion,
        final List<Integer> recipientInboxUserIds,
        final int flashDurationSeconds,
        final String messageType
    ) {
        super(authToken, recipientId, msisdn, appVersion);
        this.supportRemindUser = true;
        this.supportDirectChat = true;

        // The list reference is stored as given. A null list is sent as JSON null, because the
        // API's Gson serializes nulls.
        this.inboxUserIds = recipientInboxUserIds;
        this.flashDuration = flashDurationSeconds;
        this.messageType = messageType;
    }

    public SendMessageBase(
        final String authToken,
        final int recipientId,
        final String msisdn,
        final String appVersion,
        final int conversationId,
        final List<Integer> recipientInboxUserIds,
        final int flashDurationSeconds,
        final String messageType
    ) {
        super(authToken, recipientId, msisdn, appVersion);
        this.supportRemindUser = true;
        this.supportDirectChat = true;

        this.conversationId = conversationId;
        this.inboxUserIds = recipientInboxUserIds;
        this.flashDuration = flashDurationSeconds;
        this.messageType = messageType;
    }

}
