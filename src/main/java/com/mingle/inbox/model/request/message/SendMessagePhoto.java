/*
 * Carries a photo message request, sent as JSON through the shared base with message_type "photos"
 * (plural, unlike the singular strings of the other types). The image itself sits in a transient
 * field outside the body.
 */
package com.mingle.inbox.model.request.message;

import com.mingle.inbox.model.InboxPhotoInfo;

import java.util.List;

public class SendMessagePhoto extends SendMessageBase {

    /**
     * Transient, so the Gson used by the inbox API skips it and the photo never appears in the
     * JSON body.
     */
    private final transient InboxPhotoInfo attachedPhoto;

    public SendMessagePhoto(
        final String authToken,
        final int recipientId,
        final String msisdn,
        final String appVersion,
        final List<Integer> recipientInboxUserIds,
        final int flashDurationSeconds,
        final InboxPhotoInfo attachedPhoto
    ) {
        super(
            authToken,
            recipientId,
            msisdn,
            appVersion,
            recipientInboxUserIds,
            flashDurationSeconds,
            "photos"
        );
        this.attachedPhoto = attachedPhoto;
    }

    /**
     * This overload adds the conversation id; the other one leaves it at 0.
     */
    public SendMessagePhoto(
        final String authToken,
        final int recipientId,
        final String msisdn,
        final String appVersion,
        final int conversationId,
        final List<Integer> recipientInboxUserIds,
        final int flashDurationSeconds,
        final InboxPhotoInfo attachedPhoto
    ) {
        super(
            authToken,
            recipientId,
            msisdn,
            appVersion,
            conversationId,
            recipientInboxUserIds,
            flashDurationSeconds,
            "photos"
        );
        this.attachedPhoto = attachedPhoto;
    }

}
