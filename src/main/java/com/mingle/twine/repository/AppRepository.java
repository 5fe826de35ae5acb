/*
 * Thin wrappers over TwineApi, one per server call, grouped by feature. Most methods either pass
 * their arguments through or build a params map, then wrap the call in io(). io() subscribes on
 * the io scheduler and delivers on the Android main thread. Some methods return the stream with no
 * schedulers, and the fire-and-forget methods go through fire(). State is two TwineApi references
 * on one shared instance. api serves every call except uploadFile, which alone uses alternateApi.
 * Both must be set before the matching calls run.
 */
package com.mingle.twine.repository;

import com.mingle.global.model.response.ActionTokenSettingResponse;
import com.mingle.inbox.model.InboxUser;
import com.mingle.twine.TwineApplication;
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
import com.mingle.twine.net.TwineApi;

import com.google.gson.JsonObject;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import timber.log.Timber;

/**
 * One place for the app's server calls. Each call runs on the io scheduler and delivers on the
 * main thread; the APIs are set by TwineApplication once RetrofitHelper is built.
 */
public class AppRepository {

    /**
     * Lazily created by getInstance and kept for the life of the process.
     */
    private static AppRepository instance;

    /**
     * Every method except uploadFile dereferences this field, so calling any of them before setApi
     * throws NullPointerException.
     */
    private TwineApi api;
    // Built on a client with longer timeouts, for uploads.
    private TwineApi alternateApi;

    /**
     * The method is synchronized, so two threads racing on the first call still see one instance.
     * Every later call returns that same object.
     */
    public static synchronized AppRepository getInstance() {
        if (instance == null) {
            instance = new AppRepository();
        }
        return instance;
    }

    /**
     * Each later call uses whichever api was set last. Requests already subscribed keep the
     * instance they were built from.
     */
    public void setApi(TwineApi api) {
        this.api = api;
    }

    /**
     * Only uploadFile reads this field. Until it is set, uploadFile throws NullPointerException.
     */
    public void setAlternateApi(TwineApi alternateApi) {
        this.alternateApi = alternateApi;
    }

    /**
     * subscribeOn moves the subscription, and so the network request, onto the io pool wherever it
     * sits in the chain. observeOn then hands the success or error to the main thread, where the
     * caller may touch views.
     */
    private static <T> Single<T> io(Single<T> single) {
        return single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same as the Single overload: every emission and the completion arrive on the main thread.
     */
    private static <T> Observable<T> io(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Completion or error is delivered on the main thread. Nothing is emitted.
     */
    private static Completable io(Completable completable) {
        return completable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    // For the calls whose callers do not wait for the answer: failures are only logged.
    private static void fire(Completable completable) {
        // No observeOn is needed because nothing is delivered to a caller. The error consumer is
        // required: without it RxJava would route a failed request to its global error handler
        // instead of just logging it. The Disposable is dropped, so the request cannot be
        // cancelled.
        completable.subscribeOn(Schedulers.io()).subscribe(() -> { }, Timber::d);
    }

    // Sign-in and sign-up

    public Single<OnBoarding> getOnBoarding(Map<String, Object> params) {
        // The caller builds the params map, and it goes to the server as given.
        return io(api.getOnBoarding(params));
    }

    public Single<ValidateAttribute> validateEmail(String email) {
        return io(api.validateEmail(email));
    }

    /**
     * loginType picks the registration path: 1 is SMS, 2 is Google, anything else e-mail.
     */
    public Single<User> register(Register register, int loginType) {
        // For example, loginType 1 calls registerWithPhone, 2 calls registerWithGoogle, and 0, 3
        // or any other value calls register. All three send the same Register body.
        switch (loginType) {
            case 1:
                return io(api.registerWithPhone(register));
            case 2:
                return io(api.registerWithGoogle(register));
            default:
                return io(api.register(register));
        }
    }

    public Single<User> login(String email, String password) {
        // Starts from the common parameters that Base builds from the application, then adds the
        // credentials. A Base key named email or password would be overwritten by these puts.
        Map<String, Object> params = new Base(TwineApplication.instance).toParams();
        params.put("email", email);
        params.put("password", password);
        return io(api.login(params));
    }

    public Single<User> loginWithGoogle(GoogleAuthentication request) {
        return io(api.loginWithGoogle(request));
    }

    /**
     * The Completable only signals whether the server accepted the logout. Clearing local state is
     * left to the caller.
     */
    public Completable logout() {
        return io(api.logout());
    }

    public Completable addInvitee(int userId, Map<String, Object> params) {
        return io(api.addInvitee(userId, params));
    }

    public Single<VerifyAccount> verifyGoogleAccount(int userId, GoogleAuthentication request) {
        return io(api.verifyGoogleAccount(userId, request));
    }

    /**
     * The caller builds the params map, and it is sent as given.
     */
    public Single<SetPasswordRespone> unlinkGoogleAccount(Map<String, Object> params) {
        return io(api.unlinkGoogleAccount(params));
    }

    /**
     * A null email changes only the password; otherwise the email is set with it.
     */
    public Single<SetPasswordRespone> changePassword(int userId, String email, String password) {
        // A fresh map is built on each call, so only these keys are sent and no Base parameters
        // are added.
        Map<String, Object> params = new HashMap<>();
        if (email != null) {
            params.put("email", email);
        }
        params.put("password", password);
        return io(api.changePassword(userId, params));
    }

    public Completable requestPasswordReset(String email) {
        // Only the email is sent. The Completable succeeds if the server accepts the request.
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        return io(api.requestPasswordReset(params));
    }

    public Completable resetPassword(String token, String password) {
        // The token and the new password go together in one map.
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("password", password);
        return io(api.resetPassword(params));
    }

    // The user

    public Single<User> fetchUser(int userId, String authToken) {
        // The auth token is passed with the request rather than taken from stored state, so a user
        // can be fetched with a token just received.
        return io(api.fetchUser(userId, authToken));
    }

    public Observable<User> updateUser(int userId, User user) {
        // Callers that need the updated User back use this. saveUser sends the same request
        // without waiting for an answer.
        return io(api.updateUser(userId, user));
    }

    public void saveUser(int userId, User user) {
        // ignoreElements drops the returned User so that only success or failure is left, and fire
        // logs a failure.
        fire(api.updateUser(userId, user).ignoreElements());
    }

    public Observable<User> updateEncounterSettings(int userId, User user) {
        return io(api.updateEncounterSettings(userId, user));
    }

    public Observable<User> updateUserSetting(int userId, UpdateUserSetting request) {
        return io(api.updateUserSetting(userId, request));
    }

    public Observable<User> updateFeedSearchHidden(int userId, UpdateFeedSearchHidden request) {
        return io(api.updateFeedSearchHidden(userId, request));
    }

    // AI suggestions for the keywords given: about-me texts and icebreakers

    public Flowable<SuggestionsResponse> fetchMatchingUsers(int userId, List<String> keywords) {
        // No schedulers are applied here, so the caller must choose them before subscribing.
        return api.fetchMatchingUsers(userId, keywords);
    }

    /**
     * As with fetchMatchingUsers, no io() is applied, so the caller decides the threading.
     */
    public Flowable<SuggestionsResponse> fetchMatchingUsersFor(int userId, List<String> keywords) {
        return api.fetchMatchingUsersFor(userId, keywords);
    }

    // The daily set of likes

    public Single<ArrayList<User>> fetchAllUsers() {
        // Returned unscheduled, unlike most Single calls in this class.
        return api.fetchAllUsers();
    }

    public Flowable<JsonObject> fetchUsersByIds(List<Integer> ids) {
        // A raw JsonObject stream. The caller both schedules it and reads the fields.
        return api.fetchUsersByIds(ids);
    }

    public Completable deleteAccount(int userId) {
        return io(api.deleteAccount(userId));
    }

    public void updatePushToken(int userId, Map<String, Object> params) {
        // Fire-and-forget: the caller gets no result, and a failure is only logged.
        fire(api.updatePushToken(userId, params));
    }

    public Completable updateLocation(int userId, TwineLocation location) {
        // Completes once the server accepts the location. No body is returned.
        return io(api.updateLocation(userId, location));
    }

    public Single<GetInboxUserIdResponse> getInboxUserId(int userId) {
        return io(api.getInboxUserId(userId));
    }

    public Single<ArrayList<InboxUser>> getInboxUsersProfile(GetInboxUsersProfile request) {
        return io(api.getInboxUsersProfile(request));
    }

    public Single<ChannelSettings> getChannelSettings(String appName) {
        return io(api.getChannelSettings(appName));
    }

    /**
     * Sends the time of the settings held, so the server can answer with the changes since.
     */
    public Single<ActionTokenSettingResponse> getActionTokenSettings(ActionTokenSettingResponse oldResponse) {
        // oldResponse must be non-null because its getLastChangedAt is read straight away.
        return io(api.getActionTokenSettings(oldResponse.getLastChangedAt()));
    }

    // Charms

    public Single<CharmUnViewedCount> getCharmUnViewedCount(Map<String, Object> params) {
        return io(api.getCharmUnViewedCount(params));
    }

    /**
     * A null offset asks for the first page; later pages pass the oldest charm's latestCharmedAt.
     */
    public Single<CharmsResponse> getCharms(String offset, boolean preContentEnabled) {
        // preContentEnabled is passed through as given. Its effect is decided on the server.
        return io(api.getCharms(offset, preContentEnabled));
    }

    public Completable viewCharm(int charmId) {
        return io(api.viewCharm(charmId));
    }

    public Single<Charm> deleteCharm(int charmId) {
        return io(api.deleteCharm(charmId));
    }

    public Single<Charm> claimCharmReward(int charmId) {
        return io(api.claimCharmReward(charmId));
    }

    public Completable clearCharms() {
        return io(api.clearCharms());
    }

    public Single<CharmSendResponse> sendCharm(int userId, Map<String, String> data) {
        // The data map is sent as given. The response reports the outcome of sending the charm.
        return io(api.sendCharm(userId, data));
    }

    // Other users

    public Completable sendInteraction(int userId, Map<String, String> data) {
        return io(api.sendInteraction(userId, data));
    }

    public Completable blockUser(int userId) {
        return io(api.blockUser(userId));
    }

    public Completable unblockUser(int userId) {
        return io(api.unblockUser(userId));
    }

    public Completable reportUser(int userId, ReportUser request) {
        return io(api.reportUser(userId, request));
    }

    public Completable remindUser(int userId) {
        return io(api.remindUser(userId));
    }

    public Single<RewindResponse> rewindUser(int userId) {
        return io(api.rewindUser(userId));
    }

    public Completable markProfileViewed(int userId, String source) {
        return io(api.markProfileViewed(userId, source));
    }

    public Single<ArrayList<FeedUser>> getFeedUsers() {
        return io(api.getFeedUsers());
    }

    public Single<ArrayList<FeedUser>> getFeedUsers(List<String> userIds, boolean getInteractionInfo) {
        // Overload of getFeedUsers that asks only for the listed ids. getInteractionInfo is passed
        // through.
        return io(api.getFeedUsers(userIds, getInteractionInfo));
    }

    public Single<List<FeedUser>> getMeetFeedUsers(int page, List<Integer> likedUserIds) {
        // The page number and the already-liked ids go to the server as given, for the server to
        // apply.
        return io(api.getMeetFeedUsers(page, likedUserIds));
    }

    public Single<FeedUserResponse> getPeopleILiked(int userId, String startingAfter) {
        // startingAfter is the cursor for the next page. getMyFans and fetchViewedMeUsers page the
        // same way.
        return io(api.getPeopleILiked(userId, startingAfter));
    }

    public Single<FeedUserResponse> getMyFans(int userId, String startingAfter) {
        return io(api.getMyFans(userId, startingAfter));
    }

    public Single<MyFansCount> getMyFansCount(int userId) {
        return io(api.getMyFansCount(userId));
    }

    public Completable resetMyFansCount(int userId) {
        // Clears the fans count on the server. Any local copy of the count is left to the caller.
        return io(api.resetMyFansCount(userId));
    }

    public Single<UnlockFan> unlockFan(int fanId) {
        return io(api.unlockFan(fanId));
    }

    public Single<UnlockExpired> unlockMyFans(int userId, String duration) {
        // duration is passed through as a string. The answer says until when the fans stay
        // unlocked.
        return io(api.unlockMyFans(userId, duration));
    }

    public Single<FeedUserResponse> fetchViewedMeUsers(int userId, String startingAfter) {
        return io(api.fetchViewedMeUsers(userId, startingAfter));
    }

    public Completable resetViewedMeCount(int userId) {
        return io(api.resetViewedMeCount(userId));
    }

    public Single<UnlockViewedMe> unlockViewedMe(int viewerId, String unlockOption) {
        return io(api.unlockViewedMe(viewerId, unlockOption));
    }

    public Single<WhoOnlineResponse> getWhoOnline(int page) {
        return io(api.getWhoOnline(page));
    }

    public Single<EncounterResponse> getEncounters(int userId) {
        // Asks with the refresh flag false. getRefreshedEncounters sends the same request with it
        // true.
        return io(api.getEncounters(userId, false));
    }

    public Single<EncounterResponse> getRefreshedEncounters(int userId) {
        // Same endpoint as getEncounters, with the flag set to true.
        return io(api.getEncounters(userId, true));
    }

    public Single<List<IceBreakMessage>> getIceBreakMessages() {
        return io(api.getIceBreakMessages());
    }

    public Single<PlaceResponse> searchPlaces(String countryCode, String query) {
        return io(api.searchPlaces(countryCode, query));
    }

    // Coins and the power account

    public Single<List<CreditProduct>> getCreditProducts(String countryCode, String productType) {
        return io(api.getCreditProducts(countryCode, productType));
    }

    public void sendPowerAccountScreenView(int userId) {
        // Only reports a screen view. It is fire-and-forget, and a failure is logged.
        fire(api.sendPowerAccountScreenView(userId));
    }

    public Completable sendTransaction(Map<String, Object> params) {
        // The purchase details arrive prebuilt in params and are sent unchanged.
        return io(api.sendTransaction(params));
    }

    public Completable sendRenewTransaction(int userId) {
        return io(api.sendRenewTransaction(userId));
    }

    // Media

    public Single<S3PhotoResponse> uploadPhoto(UploadMedia media) {
        // The S3PhotoResponse carries the upload details. The file itself is then sent by
        // uploadFile, and the upload is confirmed with approvePhoto.
        return io(api.uploadPhoto(media));
    }

    public Single<S3VideoResponse> uploadVideo(UploadMedia media) {
        return io(api.uploadVideo(media));
    }

    /**
     * Posts the file to its pre-signed upload URL on the upload client; the caller picks the
     * schedulers.
     */
    public Completable uploadFile(String url, Map<String, RequestBody> partMap) {
        // This is the only method that uses alternateApi. The Completable is returned without
        // io(), so it runs on whatever thread subscribes unless the caller adds schedulers.
        return alternateApi.uploadFile(url, partMap);
    }

    public Completable approvePhoto(int photoId, String filename, Base base) {
        // Sent after the file upload, using the filename the upload used. Base carries the common
        // request parameters.
        return io(api.approvePhoto(photoId, filename, base));
    }

    public Completable approveVideo(int videoId, String filename, Base base) {
        return io(api.approveVideo(videoId, filename, base));
    }

    public Completable setPrimaryPhoto(int photoId, Base base) {
        // Sets the photo as primary on the server. The local User copy is updated by whoever calls
        // this.
        return io(api.setPrimaryPhoto(photoId, base));
    }

    public Completable setPrimaryVideo(int videoId, Base base) {
        return io(api.setPrimaryVideo(videoId, base));
    }

    public void deletePhoto(int photoId, Map<String, Object> params) {
        // Fire-and-forget: the photo is removed on the server with no result returned, and a
        // failure is only logged.
        fire(api.deletePhoto(photoId, params));
    }

    public void deleteVideo(int videoId, Map<String, Object> params) {
        // Same as deletePhoto, for videos.
        fire(api.deleteVideo(videoId, params));
    }

    public Completable requestVerification(int userId) {
        return io(api.requestVerification(userId));
    }

    public Completable resetVerification() {
        return io(api.resetVerification());
    }

    public Single<S3PhotoVerificationResponse> uploadVerifyPhoto(UploadMedia media) {
        // Same flow as uploadPhoto, but the response type is for a verification photo.
        return io(api.uploadVerifyPhoto(media));
    }
}
