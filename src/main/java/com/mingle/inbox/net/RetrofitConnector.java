/*
 * Builds two Retrofit clients for the inbox backend during construction and hands them out through
 * getters. The JSON client stacks auth headers, a Play Integrity backed action-token interceptor,
 * a maintenance check, logging and Chucker capture, and converts bodies with a snake_case Gson;
 * its dispatcher is kept so that pending calls can be cancelled. The upload client skips the auth
 * and action-token steps, allows six-minute writes and posts multipart parts to a URL the caller
 * supplies. Both clients share one Chucker interceptor and the base URL from the credentials.
 */
package com.mingle.inbox.net;

import android.content.Context;
import android.text.TextUtils;

import com.chuckerteam.chucker.api.ChuckerCollector;
import com.chuckerteam.chucker.api.ChuckerInterceptor;
import com.chuckerteam.chucker.api.RetentionManager;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.StandardIntegrityManager;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mingle.global.interceptor.ActionTokenInterceptor;
import com.mingle.global.interceptor.PlayIntegrityTokenExecutor;
import com.mingle.global.net.MaintenanceInterceptor;
import com.mingle.global.net.deserializer.CustomDateTypeAdapter;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxUser;
import com.mingle.inbox.model.credentials.InboxCredentials;
import com.mingle.inbox.model.request.UpdateConversationStatus;
import com.mingle.inbox.model.request.message.BroadcastMessage;
import com.mingle.inbox.model.request.message.ReportMessage;
import com.mingle.inbox.model.request.message.SendMessageAudio;
import com.mingle.inbox.model.request.message.SendMessageGiphy;
import com.mingle.inbox.model.request.message.SendMessagePhoto;
import com.mingle.inbox.model.request.message.SendMessageText;
import com.mingle.inbox.model.request.message.SendMessageVideo;
import com.mingle.inbox.model.response.CanSendMessageResponse;
import com.mingle.inbox.model.response.GetMessagesResponse;
import com.mingle.inbox.model.response.GetUnreadConversationCountResponse;
import com.mingle.inbox.model.response.RemainingDirectConversationsCanCreateResponse;
import com.mingle.inbox.model.response.SendMessageResponse;
import com.mingle.inbox.net.deserializer.InboxUserDeserializer;

import io.reactivex.Completable;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public class RetrofitConnector {

    /**
     * These four fields are set once, by initClients during construction, and are never reassigned
     * afterwards.
     */
    private InboxApi inboxApi;
    private InboxS3Api inboxS3Api;
    private ActionTokenInterceptor actionTokenInterceptor;
    private Dispatcher dispatcher;

    public RetrofitConnector(
        Context context,
        InboxCredentials inboxCredentials,
        String authorizationToken,
        long cloudProjectNumber
    ) {
        // All four fields are assigned here, so the getters return the built instances once
        // construction finishes.
        initClients(context, inboxCredentials, authorizationToken, cloudProjectNumber);
    }

    /**
     * Creates the Play Integrity manager and token executor first, because the action-token
     * interceptor needs them. It then builds the JSON client and its API. Last, it builds the
     * upload client from a fresh builder, so that client inherits none of the JSON client's
     * interceptors.
     */
    private void initClients(
        Context context,
        InboxCredentials inboxCredentials,
        String authorizationToken,
        long cloudProjectNumber
    ) {
        // cloudProjectNumber only flows into the token executor; this class reads it nowhere else.
        final StandardIntegrityManager standardIntegrityManager = IntegrityManagerFactory.createStandard(context);
        PlayIntegrityTokenExecutor playIntegrityTokenExecutor = new PlayIntegrityTokenExecutor(
            standardIntegrityManager,
            cloudProjectNumber
        );
        // Uses the same base URL as both APIs, together with the action-token key from the
        // credentials. Kept in a field so callers reach this exact instance through
        // getActionTokenInterceptor.
        actionTokenInterceptor = new ActionTokenInterceptor(
            context,
            inboxCredentials.getBaseUrl(),
            inboxCredentials.getActionTokenKey(),
            playIntegrityTokenExecutor
        );
        // Added first, so every later interceptor, Chucker included, sees these headers. The
        // inboxCredentials getters run on each request, while authorizationToken is the string
        // captured at construction.
        Interceptor interceptor = chain -> {
            Request.Builder builder = chain.request().newBuilder();
            // TextUtils.isEmpty is true for both null and "", so Auth-Token is added only when a
            // real token was given.
            if (!TextUtils.isEmpty(authorizationToken)) {
                builder.addHeader("Auth-Token", authorizationToken);
            }
            // Exactly one Authorization header is added: Basic credentials when isBasicAuth() is
            // true, otherwise the token scheme. For example, a token abc gives "Token token=abc".
            if (inboxCredentials.isBasicAuth()) {
                // Credentials.basic Base64-encodes username:password after the "Basic " prefix.
                builder.addHeader(
                    "Authorization",
                    Credentials.basic(inboxCredentials.getUsername(), inboxCredentials.getPassword())
                );
            } else {
                builder.addHeader(
                    "Authorization",
                    String.format("Token token=%s", inboxCredentials.getToken())
                );
            }
            return chain.proceed(builder.build());
        };
        // Level NONE makes this logger pass every request through without writing anything.
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);


        // One Chucker instance serves both clients. It shows a notification, keeps captured calls
        // for one hour, stores at most 250000 bytes of each body, and reads response bodies even
        // when the caller does not consume them.
        ChuckerInterceptor chuckerInterceptor = new ChuckerInterceptor.Builder(context)
            .collector(new ChuckerCollector(context, true, RetentionManager.Period.ONE_HOUR))
            .maxContentLength(250000L)
            .alwaysReadResponseBody(true)
            .build();
        // OkHttp runs application interceptors in the order they are added. Headers are therefore
        // set before the action-token and maintenance steps, and Chucker records the request as
        // finally sent. No write timeout is set, so OkHttp's default applies.
        OkHttpClient.Builder newBuilder = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(interceptor)
            .addInterceptor(actionTokenInterceptor)
            .addInterceptor(new MaintenanceInterceptor())
            .addInterceptor(httpLoggingInterceptor)
            .addInterceptor(chuckerInterceptor);
        // The return value is ignored, so any customization has to change the builder in place.
        customizeBuilder(newBuilder);
        OkHttpClient okHttpClient = newBuilder.build();
        // Only this JSON client's dispatcher is kept, so calls made through the upload client
        // cannot be cancelled through it.
        dispatcher = okHttpClient.dispatcher();

        // RxJava2CallAdapterFactory.create() runs each call synchronously on the subscribing
        // thread, so callers pick the scheduler. The converter uses createGson, which is why
        // subclasses that override it change every JSON body and response.
        inboxApi = new Retrofit.Builder()
            .client(okHttpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(createGson()))
            .baseUrl(inboxCredentials.getBaseUrl())
            .build()
            .create(InboxApi.class);

        // A second logger, also at NONE, used only by the upload client.
        HttpLoggingInterceptor httpLoggingInterceptor2 = new HttpLoggingInterceptor();
        httpLoggingInterceptor2.setLevel(HttpLoggingInterceptor.Level.NONE);

        // Built from a fresh builder, so uploads carry no Auth-Token or Authorization header, no
        // action token and no maintenance check. Each write may take up to six minutes.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
            .readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(6, TimeUnit.MINUTES)
            .addInterceptor(httpLoggingInterceptor2)
            .addInterceptor(chuckerInterceptor);


        customizeBuilder(builder);
        // Reuses the local variable. The JSON client built above stays reachable through inboxApi
        // and the dispatcher field.
        okHttpClient = builder.build();

        // No converter factory is added, so this API can only carry RequestBody parts and bodyless
        // results, which is all uploadFile uses. Retrofit still needs a base URL to build, even
        // though each call passes its own upload address.
        inboxS3Api = new Retrofit.Builder()
            .client(okHttpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(inboxCredentials.getBaseUrl())
            .build()
            .create(InboxS3Api.class);
    }

    protected Gson createGson() {
        return new GsonBuilder()
            .serializeNulls()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .registerTypeAdapter(Date.class, new CustomDateTypeAdapter())
            .registerTypeAdapter(InboxUser.class, new InboxUserDeserializer())
            .create();
    }

    // Hook for extra client setup; currently returns the builder unchanged.
    private static OkHttpClient.Builder customizeBuilder(final OkHttpClient.Builder builder) {
        return builder;
    }


    /**
     * Returns the same instance that runs inside the JSON client's chain.
     */
    public ActionTokenInterceptor getActionTokenInterceptor() {
        return actionTokenInterceptor;
    }

    /**
     * The JSON client's dispatcher, through which its pending calls can be cancelled.
     */
    public Dispatcher getDispatcher() {
        return dispatcher;
    }

    public InboxApi getInboxApi() {
        return inboxApi;
    }

    public InboxS3Api getInboxS3Api() {
        return inboxS3Api;
    }

    /**
     * Calls to the inbox JSON backend. Most take a query map of authorization parameters.
     * Completable methods only signal success or failure, while the send methods wrap their result
     * in Response so the status and headers stay readable.
     */
    public interface InboxApi {

        @Headers("Content-type: application/json")
        @POST("/v3/public_users/{unblocked_user_id}/unblock_user")
        Flowable<InboxConversation> unblockUser(
            @Path("unblocked_user_id") int blockedUserId,
            @QueryMap Map<String, Object> params
        );

        @Headers("Content-type: application/json")
        @POST("/v3/public_users/{blocked_user_id}/block_user")
        Flowable<InboxConversation> blockUser(
            @Path("blocked_user_id") int blockedUserId,
            @QueryMap Map<String, Object> params
        );

        @Headers("Content-type: application/json")
        @GET("/v3/new_conversations")
        Flowable<ArrayList<InboxConversation>> getNewConversations(
            @QueryMap Map<String, Object> authorizationParams
        );

        /**
         * Takes a body and no query map, so apart from the body only the client-wide headers go
         * out.
         */
        @Headers("Content-type: application/json")
        @POST("/v3/messages/{message_id}/broadcast")
        Completable broadcastMessage(
            @Path("message_id") long messageId,
            @Body BroadcastMessage broadcastMessage
        );

        @Headers("Content-type: application/json")
        @GET("/v3/conversations/{conversation_id}")
        Flowable<InboxConversation> getConversation(
            @Path("conversation_id") int conversationId,
            @QueryMap Map<String, Object> authorizationParams
        );

        @Headers("Content-type: application/json")
        @GET("/v3/public_users/{target_inbox_user_id}/conversation")
        Flowable<InboxConversation> getDirectConversation(
            @Path("target_inbox_user_id") int inboxUserId,
            @QueryMap Map<String, Object> authorizationParams
        );

        /**
         * Every send method posts to /v4/messages, and the body class decides message_type.
         * Because of the Response wrapper, a non-2xx reply is emitted as a Response rather than as
         * an error.
         */
        @Headers("Content-type: application/json")
        @POST("/v4/messages")
        Flowable<Response<SendMessageResponse>> sendVideoMessage(
            @Body SendMessageVideo sendMessageBody,
            @QueryMap Map<String, Object> authorizationParams
        );

        @Headers("Content-type: application/json")
        @GET("/v3/conversations")
        Flowable<ArrayList<InboxConversation>> getConversations(
            @QueryMap Map<String, Object> authorizationParams
        );

        @Headers("Content-type: application/json")
        @POST("/v4/messages")
        Flowable<Response<SendMessageResponse>> sendAudioMessage(
            @Body SendMessageAudio sendMessageBody,
            @QueryMap Map<String, Object> authorizationParams
        );

        /**
         * A DELETE that carries its parameters in the query string and has no body.
         */
        @Headers("Content-type: application/json")
        @DELETE("/v3/conversations/{conversation_id}")
        Completable deleteConversation(
            @Path("conversation_id") int inboxConversationId,
            @QueryMap Map<String, Object> authorizationParams
        );

        @Headers("Content-type: application/json")
        @POST("/v4/messages")
        Flowable<Response<SendMessageResponse>> sendPhotoMessage(
            @Body SendMessagePhoto sendMessageBody,
            @QueryMap Map<String, Object> authorizationParams
        );

        @Headers("Content-type: application/json")
        @GET("/v3/users/{inbox_user_id}/number_of_remaining_direct_conversations_to_create_today")
        Flowable<RemainingDirectConversationsCanCreateResponse> getRemainingDirectConversations(
            @Path("inbox_user_id") int inboxUserId,
            @QueryMap Map<String, Object> authorizationParams
        );

        @Headers("Content-type: application/json")
        @POST("/v3/conversations/{conversation_id}/mark_as_seen")
        Completable markConversationAsSeen(
            @Path("conversation_id") int conversationId,
            @QueryMap Map<String, Object> authorizationParams
        );

        @Headers("Content-type: application/json")
        @GET("/v3/users/{inbox_user_id}/can_send_message")
        Flowable<CanSendMessageResponse> canSendMessage(
            @Path("inbox_user_id") int userId,
            @QueryMap Map<String, Object> authorizationParams
        );

        @Headers("Content-type: application/json")
        @POST("/v3/messages/{message_id}/seen")
        Completable markMessageAsSeen(
            @Path("message_id") long messageId,
            @QueryMap Map<String, Object> authorizationParams
        );

        @Headers("Content-type: application/json")
        @GET("/v3/messages")
        Flowable<GetMessagesResponse> getMessages(
            @QueryMap Map<String, Object> authorizationParams
        );

        @Headers("Content-type: application/json")
        @GET("/v3/users/{inbox_user_id}/number_of_unread")
        Flowable<GetUnreadConversationCountResponse> getUnreadConversationCount(
            @Path("inbox_user_id") int inboxUserId,
            @QueryMap Map<String, Object> authorizationParams
        );

        /**
         * Sends a ReportMessage body with no query map.
         */
        @Headers("Content-type: application/json")
        @POST("/v4/messages/{message_id}/flag")
        Completable reportMessage(
            @Path("message_id") long messageId,
            @Body ReportMessage body
        );

        /**
         * Like sendTextMessage, this send takes no query map, so only the body and the interceptor
         * headers identify the sender.
         */
        @Headers("Content-type: application/json")
        @POST("/v4/messages")
        Flowable<Response<SendMessageResponse>> sendGiphyMessage(@Body SendMessageGiphy sendMessageBody);

        /**
         * The only PUT: it sends an UpdateConversationStatus body together with the path id and
         * the query parameters.
         */
        @Headers("Content-type: application/json")
        @PUT("/v3/conversations/{conversation_id}/mark_as_read")
        Completable markConversationAsRead(
            @Body UpdateConversationStatus updateConversationStatus,
            @Path("conversation_id") int conversationId,
            @QueryMap Map<String, Object> authorizationParams
        );

        @Headers("Content-type: application/json")
        @POST("/v4/messages")
        Flowable<Response<SendMessageResponse>> sendTextMessage(@Body SendMessageText sendMessageBody);

        @Headers("Content-type: application/json")
        @DELETE("/v3/messages/{message_id}")
        Completable deleteMessage(
            @Path("message_id") long messageId,
            @QueryMap Map<String, Object> authorizationParams
        );

        @Headers("Content-type: application/json")
        @POST("/v3/conversations/{conversation_id}/update_viewed_count")
        Completable updateViewedCount(
            @Path("conversation_id") int conversationId,
            @QueryMap Map<String, Object> authorizationParams
        );
    }

    /**
     * Served by the upload client, so calls here get no auth headers and no Gson conversion.
     */
    public interface InboxS3Api {

        /**
         * encoded = true inserts s3UploadURL without percent-escaping, so its slashes and query
         * string pass through intact. Retrofit then resolves it against the base URL, and an
         * absolute URL replaces the base entirely. Each map key becomes the name of one multipart
         * part.
         */
        @Multipart
        @POST("{s3UploadURL}")
        Completable uploadFile(
            @Path(value = "s3UploadURL", encoded = true) String s3UploadURL,
            @PartMap Map<String, RequestBody> partMap
        );

    }

}
