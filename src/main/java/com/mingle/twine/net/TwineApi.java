/*
 * Declares the app server's endpoints for Retrofit; each method makes one HTTP call when its
 * Single, Completable, Observable or Flowable is subscribed. Paths start with a slash, so Retrofit
 * resolves them from the host of the base URL and drops any path the base URL has. Completable
 * calls report only success or failure and never decode the reply. Null @Query values are left out
 * of the URL, while primitive ones are always sent.
 */
package com.mingle.twine.net;

import com.mingle.global.model.response.ActionTokenSettingResponse;
import com.mingle.inbox.model.InboxUser;
import com.mingle.twine.models.ChannelSettings;
import com.mingle.twine.models.Charm;
import com.mingle.twine.models.CreditProduct;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.IceBreakMessage;
import com.mingle.twine.models.OnBoarding;
import com.mingle.twine.models.User;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.models.requests.GetInboxUsersProfile;
import com.mingle.twine.models.requests.GoogleAuthentication;
import com.mingle.twine.models.requests.Register;
import com.mingle.twine.models.requests.ReportUser;
import com.mingle.twine.models.requests.TwineLocation;
import com.mingle.twine.models.requests.UpdateFeedSearchHidden;
import com.mingle.twine.models.requests.UpdateUserSetting;
import com.mingle.twine.models.requests.UploadMedia;
import com.mingle.twine.models.response.EncounterResponse;
import com.mingle.twine.models.response.MyFansCount;
import com.mingle.twine.models.response.FeedUserResponse;
import com.mingle.twine.models.response.GetInboxUserIdResponse;
import com.mingle.twine.models.response.PlaceResponse;
import com.mingle.twine.models.response.RewindResponse;
import com.mingle.twine.models.response.SetPasswordRespone;
import com.mingle.twine.models.response.SuggestionsResponse;
import com.mingle.twine.models.response.UnlockExpired;
import com.mingle.twine.models.response.UnlockFan;
import com.mingle.twine.models.response.UnlockViewedMe;
import com.mingle.twine.models.response.ValidateAttribute;
import com.mingle.twine.models.response.VerifyAccount;
import com.mingle.twine.models.response.WhoOnlineResponse;
import com.mingle.twine.models.response.amazons3.S3PhotoResponse;
import com.mingle.twine.models.response.amazons3.S3PhotoVerificationResponse;
import com.mingle.twine.models.response.amazons3.S3VideoResponse;
import com.mingle.twine.models.response.charm.CharmSendResponse;
import com.mingle.twine.models.response.charm.CharmUnViewedCount;
import com.mingle.twine.models.response.charm.CharmsResponse;

import com.google.gson.JsonObject;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The app's REST API, relative to TwineCredentials.BASE_URL. The client adds the Auth-Token
 * header, so only the parameters of each call are passed here.
 */
public interface TwineApi {

    /**
     * Each map entry becomes one query parameter, with its value turned into a string.
     */
    @GET("/onboarding")
    Single<OnBoarding> getOnBoarding(@QueryMap Map<String, Object> params);

    @GET("/users/validate_email")
    Single<ValidateAttribute> validateEmail(@Query("email") String email);

    /**
     * The three sign-up routes take the same Register body; only the path selects email, phone or
     * Google.
     */
    @POST("/users")
    Single<User> register(@Body Register register);

    @POST("/users/sms")
    Single<User> registerWithPhone(@Body Register register);

    @POST("/users/google")
    Single<User> registerWithGoogle(@Body Register register);

    /**
     * This takes a raw map body whose keys are sent exactly as given, because Gson's naming policy
     * renames class fields, not map keys.
     */
    @POST("/users/login")
    Single<User> login(@Body Map<String, Object> params);

    @POST("/users/login_google")
    Single<User> loginWithGoogle(@Body GoogleAuthentication request);

    @POST("/users/logout")
    Completable logout();

    /**
     * The token goes in the query as auth_token, besides any Auth-Token header the client adds.
     */
    @GET("/users/{user_id}")
    Single<User> fetchUser(@Path("user_id") int userId, @Query("auth_token") String authToken);

    /**
     * The whole User is serialised, but Gson leaves null fields out by default, so only set fields
     * reach the server.
     */
    @PUT("/users/{user_id}")
    Observable<User> updateUser(@Path("user_id") int userId, @Body User user);

    @PUT("/users/{user_id}/encounter_settings")
    Observable<User> updateEncounterSettings(@Path("user_id") int userId, @Body User user);

    @PUT("/users/{user_id}/settings")
    Observable<User> updateUserSetting(@Path("user_id") int userId, @Body UpdateUserSetting request);

    @PUT("/users/{user_id}/feed_search_hidden")
    Observable<User> updateFeedSearchHidden(@Path("user_id") int userId, @Body UpdateFeedSearchHidden request);

    /**
     * A list becomes a repeated query, so keywords [a, b] gives keywords[]=a&keywords[]=b; the
     * POST body itself is empty.
     */
    @POST("/users/{user_id}/about_me_suggestions")
    Flowable<SuggestionsResponse> fetchMatchingUsers(@Path("user_id") int userId, @Query("keywords[]") List<String> keywords);

    @POST("/users/{user_id}/icebreaker_suggestions")
    Flowable<SuggestionsResponse> fetchMatchingUsersFor(@Path("user_id") int userId, @Query("keywords[]") List<String> keywords);

    @GET("/daily_set_of_likes")
    Single<ArrayList<User>> fetchAllUsers();

    /**
     * Ids go as repeated user_ids[] query values, and the reply stays a raw JsonObject for the
     * caller to read.
     */
    @POST("/daily_set_of_likes/like")
    Flowable<JsonObject> fetchUsersByIds(@Query("user_ids[]") List<Integer> ids);

    @DELETE("/users/{user_id}")
    Completable deleteAccount(@Path("user_id") int userId);

    /**
     * Raw map bodies, as with login, keep their keys unchanged.
     */
    @POST("/users/{user_id}/invitees")
    Completable addInvitee(@Path("user_id") int userId, @Body Map<String, Object> params);

    @PUT("/users/{user_id}/push_token")
    Completable updatePushToken(@Path("user_id") int userId, @Body Map<String, Object> params);

    /**
     * TwineLocation passes through the shared Gson, so its fields follow the snake_case policy
     * unless annotated.
     */
    @PUT("/users/{user_id}/location")
    Completable updateLocation(@Path("user_id") int userId, @Body TwineLocation location);

    @GET("/users/{user_id}/inbox_user_id")
    Single<GetInboxUserIdResponse> getInboxUserId(@Path("user_id") int userId);

    /**
     * The users are listed in a POST body, and the reply is a list of InboxUser.
     */
    @POST("/users/inbox_profiles")
    Single<ArrayList<InboxUser>> getInboxUsersProfile(@Body GetInboxUsersProfile request);

    /**
     * Replies with SetPasswordRespone, whose canLogout is false when the key is absent.
     */
    @PUT("/users/{user_id}/password")
    Single<SetPasswordRespone> changePassword(@Path("user_id") int userId, @Body Map<String, Object> params);

    @POST("/passwords/reset_request")
    Completable requestPasswordReset(@Body Map<String, Object> params);

    @PUT("/passwords/reset")
    Completable resetPassword(@Body Map<String, Object> params);

    @POST("/users/{user_id}/google_account")
    Single<VerifyAccount> verifyGoogleAccount(@Path("user_id") int userId, @Body GoogleAuthentication request);

    @DELETE("/users/google_account")
    Single<SetPasswordRespone> unlinkGoogleAccount(@QueryMap Map<String, Object> params);

    @GET("/channel_settings")
    Single<ChannelSettings> getChannelSettings(@Query("app_name") String appName);

    /**
     * A null lastChangedAt drops the parameter from the URL.
     */
    @GET("/action_token_settings")
    Single<ActionTokenSettingResponse> getActionTokenSettings(@Query("last_changed_at") String lastChangedAt);

    /**
     * offset is a string and is left out when null, while preContentEnabled is a primitive and is
     * always sent.
     */
    @GET("/charms")
    Single<CharmsResponse> getCharms(@Query("offset") String offset, @Query("pre_content_enabled") boolean preContentEnabled);

    @GET("/charms/unviewed_count")
    Single<CharmUnViewedCount> getCharmUnViewedCount(@QueryMap Map<String, Object> params);

    @POST("/charms/{charm_id}/view")
    Completable viewCharm(@Path("charm_id") int charmId);

    /**
     * Unlike viewCharm, delete and claim answer with the resulting Charm.
     */
    @DELETE("/charms/{charm_id}")
    Single<Charm> deleteCharm(@Path("charm_id") int charmId);

    @POST("/charms/{charm_id}/claim_reward")
    Single<Charm> claimCharmReward(@Path("charm_id") int charmId);

    @DELETE("/charms")
    Completable clearCharms();

    /**
     * A string-to-string map, sent as one JSON object with its keys as given.
     */
    @POST("/users/{user_id}/charms")
    Single<CharmSendResponse> sendCharm(@Path("user_id") int userId, @Body Map<String, String> data);

    @POST("/users/{user_id}/interactions")
    Completable sendInteraction(@Path("user_id") int userId, @Body Map<String, String> data);

    @POST("/users/{user_id}/block")
    Completable blockUser(@Path("user_id") int userId);

    @POST("/users/{user_id}/unblock")
    Completable unblockUser(@Path("user_id") int userId);

    /**
     * The user is named twice, in the path and as user_id inside the ReportUser body.
     */
    @POST("/users/{user_id}/report")
    Completable reportUser(@Path("user_id") int userId, @Body ReportUser request);

    @POST("/users/{user_id}/remind")
    Completable remindUser(@Path("user_id") int userId);

    /**
     * This is a Single rather than a Completable because the reply carries the new coin balance.
     */
    @POST("/users/{user_id}/rewind")
    Single<RewindResponse> rewindUser(@Path("user_id") int userId);

    /**
     * source is optional in the URL, and null leaves it out.
     */
    @POST("/users/{user_id}/profile_views")
    Completable markProfileViewed(@Path("user_id") int userId, @Query("source") String source);

    /**
     * Two overloads share /feed_users: this one sends no query, while the other asks for given ids
     * and whether to add interaction info.
     */
    @GET("/feed_users")
    Single<ArrayList<FeedUser>> getFeedUsers();

    @GET("/feed_users")
    Single<ArrayList<FeedUser>> getFeedUsers(@Query("ids[]") List<String> ids, @Query("get_interaction_info") boolean getInteractionInfo);

    /**
     * An empty likedUserIds list adds no liked_user_ids[] parameter, while page is always sent.
     */
    @GET("/meet_feed_users")
    Single<List<FeedUser>> getMeetFeedUsers(@Query("page") int page, @Query("liked_user_ids[]") List<Integer> likedUserIds);

    /**
     * Pages by the starting_after cursor, as getMyFans and fetchViewedMeUsers do; null leaves the
     * cursor out.
     */
    @GET("/users/{user_id}/people_i_liked")
    Single<FeedUserResponse> getPeopleILiked(@Path("user_id") int userId, @Query("starting_after") String startingAfter);

    @GET("/users/{user_id}/my_fans")
    Single<FeedUserResponse> getMyFans(@Path("user_id") int userId, @Query("starting_after") String startingAfter);

    @GET("/users/{user_id}/my_fans_count")
    Single<MyFansCount> getMyFansCount(@Path("user_id") int userId);

    @PUT("/users/{user_id}/my_fans_count/reset")
    Completable resetMyFansCount(@Path("user_id") int userId);

    /**
     * This path starts at /my_fans with the fan id, not under a user id.
     */
    @POST("/my_fans/{fan_id}/unlock")
    Single<UnlockFan> unlockFan(@Path("fan_id") int fanId);

    /**
     * duration goes in the query exactly as the caller gives it.
     */
    @POST("/users/{user_id}/my_fans/unlock")
    Single<UnlockExpired> unlockMyFans(@Path("user_id") int userId, @Query("duration") String duration);

    @GET("/users/{user_id}/viewed_me")
    Single<FeedUserResponse> fetchViewedMeUsers(@Path("user_id") int userId, @Query("starting_after") String startingAfter);

    @PUT("/users/{user_id}/viewed_me_count/reset")
    Completable resetViewedMeCount(@Path("user_id") int userId);

    /**
     * Viewers are unlocked under /viewed_me by viewer id, and unlock_option is sent as given.
     */
    @POST("/viewed_me/{viewer_id}/unlock")
    Single<UnlockViewedMe> unlockViewedMe(@Path("viewer_id") int viewerId, @Query("unlock_option") String unlockOption);

    /**
     * Uses page numbers, unlike the cursor lists; the reply's totalPages says when to stop.
     */
    @GET("/who_online")
    Single<WhoOnlineResponse> getWhoOnline(@Query("page") int page);

    /**
     * refresh is a primitive, so true or false is always in the URL.
     */
    @GET("/users/{user_id}/encounters")
    Single<EncounterResponse> getEncounters(@Path("user_id") int userId, @Query("refresh") boolean refresh);

    @GET("/ice_break_messages")
    Single<List<IceBreakMessage>> getIceBreakMessages();

    @GET("/places")
    Single<PlaceResponse> searchPlaces(@Query("country_code") String countryCode, @Query("query") String query);

    /**
     * Both filters are optional strings, and a null one is left out.
     */
    @GET("/credit_products")
    Single<List<CreditProduct>> getCreditProducts(@Query("country_code") String countryCode, @Query("product_type") String productType);

    @POST("/users/{user_id}/power_account_screen_views")
    Completable sendPowerAccountScreenView(@Path("user_id") int userId);

    @POST("/transactions")
    Completable sendTransaction(@Body Map<String, Object> params);

    @POST("/users/{user_id}/transactions/renew")
    Completable sendRenewTransaction(@Path("user_id") int userId);

    /**
     * The caller chooses which service runs these, and only getAlternateApi's client has the
     * six-minute write timeout.
     */
    @POST("/photos")
    Single<S3PhotoResponse> uploadPhoto(@Body UploadMedia media);

    @POST("/videos")
    Single<S3VideoResponse> uploadVideo(@Body UploadMedia media);

    /**
     * filename goes in the query and Base fills the JSON body, so one request carries both.
     */
    @PUT("/photos/{photo_id}/approve")
    Completable approvePhoto(@Path("photo_id") int photoId, @Query("filename") String filename, @Body Base base);

    @PUT("/videos/{video_id}/approve")
    Completable approveVideo(@Path("video_id") int videoId, @Query("filename") String filename, @Body Base base);

    @PUT("/photos/{photo_id}/primary")
    Completable setPrimaryPhoto(@Path("photo_id") int photoId, @Body Base base);

    @PUT("/videos/{video_id}/primary")
    Completable setPrimaryVideo(@Path("video_id") int videoId, @Body Base base);

    @DELETE("/photos/{photo_id}")
    Completable deletePhoto(@Path("photo_id") int photoId, @QueryMap Map<String, Object> params);

    @DELETE("/videos/{video_id}")
    Completable deleteVideo(@Path("video_id") int videoId, @QueryMap Map<String, Object> params);

    @POST("/users/{user_id}/verification")
    Completable requestVerification(@Path("user_id") int userId);

    @DELETE("/users/verification")
    Completable resetVerification();

    @POST("/verification_photos")
    Single<S3PhotoVerificationResponse> uploadVerifyPhoto(@Body UploadMedia media);

    @Multipart
    @POST
    Completable uploadFile(@Url String url, @PartMap Map<String, RequestBody> partMap);
}
