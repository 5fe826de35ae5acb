/*
 * Builds a GIF message request whose giphy_content object is serialized into the JSON body beside
 * the shared fields, with message_type fixed to "giphy".
 */
package com.mingle.inbox.model.request.message;

import com.google.gson.annotations.SerializedName;
import com.mingle.inbox.model.InboxGiphyContent;

import java.util.List;

public class SendMessageGiphy extends SendMessageBase {

    /**
     * This field is not transient, unlike the audio, photo and video payloads. Gson therefore
     * writes it into the request body as a nested object under the giphy_content key.
     */
    @SerializedName("giphy_content")
    private final InboxGiphyContent giphyContent;

    public SendMessageGiphy(
        final String authToken,
        final int recipientId,
        final String msisdn,
        final String appVersion,
        final List<Integer> recipientInboxUserIds,
        final int flashDurationSeconds,
        final InboxGiphyContent giphyContent
    ) {
        super(
            authToken,
            recipientId,
            msisdn,
            appVersion,
            recipientInboxUserIds,
            flashDurationSeconds,
            "giphy"
        );
        this.giphyContent = giphyContent;
    }

    /**
     * This overload also sets the target conversation id; the other one leaves conversation_id at
     * 0 in the sent JSON.
     */
    public SendMessageGiphy(
        final String authToken,
        final int recipientId,
        final String msisdn,
        final String appVersion,
        final int conversationId,
        final List<Integer> recipientInboxUserIds,
        final int flashDurationSeconds,
        final InboxGiphyContent giphyContent
    ) {
        super(
            authToken,
            recipientId,
            msisdn,
            appVersion,
            conversationId,
            recipientInboxUserIds,
            flashDurationSeconds,
            "giphy"
        );
        this.giphyContent = giphyContent;
    }

}
