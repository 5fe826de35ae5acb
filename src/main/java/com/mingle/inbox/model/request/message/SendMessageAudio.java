/*
 * Carries an audio message request, which goes out as JSON through the shared base with
 * message_type fixed to "audio". The clip is held in a transient field, so Gson leaves it out of
 * the body.
 */
package com.mingle.inbox.model.request.message;

import com.mingle.inbox.model.InboxMediaInfo;

import java.util.List;

public class SendMessageAudio extends SendMessageBase {

    /**
     * Gson skips transient fields by default, and createGson does not change that, so this clip
     * never reaches the JSON body.
     */
    private final transient InboxMediaInfo attachedAudio;

    public SendMessageAudio(
        final String authToken,
        final int recipientId,
        final String msisdn,
        final String appVersion,
        final List<Integer> recipientInboxUserIds,
        final int flashDurationSeconds,
        final InboxMediaInfo attachedAudio
    ) {
        super(
            authToken,
            recipientId,
            msisdn,
            appVersion,
            recipientInboxUserIds,
            flashDurationSeconds,
            "audio"
        );
        this.attachedAudio = attachedAudio;
    }

    /**
     * This overload also sets the target conversation id; the other one leaves conversation_id at
     * 0.
     */
    public SendMessageAudio(
        final String authToken,
        final int recipientId,
        final String msisdn,
        final String appVersion,
        final int conversationId,
        final List<Integer> recipientInboxUserIds,
        final int flashDurationSeconds,
        final InboxMediaInfo attachedAudio
    ) {
        super(
            authToken,
            recipientId,
            msisdn,
            appVersion,
            conversationId,
            recipientInboxUserIds,
            flashDurationSeconds,
            "audio"
        );
        this.attachedAudio = attachedAudio;
    }

}
