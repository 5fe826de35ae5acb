/*
 * Carries a video message request, sent as JSON through the shared base with message_type fixed to
 * "video". The video itself sits in a transient field, so Gson leaves it out of the body.
 */
package com.mingle.inbox.model.request.message;

import com.mingle.inbox.model.InboxMediaInfo;

import java.util.List;

public class SendMessageVideo extends SendMessageBase {

    /**
     * Gson excludes transient fields by default, and createGson keeps that default, so this media
     * info stays off the wire.
     */
    private final transient InboxMediaInfo attachedVideo;

    public SendMessageVideo(
        final String authToken,
        final int recipientId,
        final String msisdn,
        final String appVersion,
        final List<Integer> recipientInboxUserIds,
        final int flashDurationSeconds,
        final InboxMediaInfo attachedVideo
    ) {
        super(
            authToken,
            recipientId,
            msisdn,
            appVersion,
            recipientInboxUserIds,
            flashDurationSeconds,
            "video"
        );
        this.attachedVideo = attachedVideo;
    }

    /**
     * This overload adds the conversation id; the other one leaves conversation_id at 0.
     */
    public SendMessageVideo(
        final String authToken,
        final int recipientId,
        final String msisdn,
        final String appVersion,
        final int conversationId,
        final List<Integer> recipientInboxUserIds,
        final int flashDurationSeconds,
        final InboxMediaInfo attachedVideo
    ) {
        super(
            authToken,
            recipientId,
            msisdn,
            appVersion,
            conversationId,
            recipientInboxUserIds,
            flashDurationSeconds,
            "video");
        this.attachedVideo = attachedVideo;
    }

}
