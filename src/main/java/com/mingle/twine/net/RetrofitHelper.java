/*
 * Sets up the two Retrofit services for the app server and turns failed calls into BaseError. init
 * has to run first, and until then every getter returns null. The main client passes requests
 * through the header, action-token, maintenance and logging interceptors. The alternate client
 * adds a six-minute write timeout but has only logging, so its requests carry none of the app
 * headers or action tokens. parseError and getErrorMessage decode error bodies with the shared
 * Gson.
 */
package com.mingle.twine.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mingle.global.interceptor.ActionTokenInterceptor;
import com.mingle.global.interceptor.PlayIntegrityTokenExecutor;
import com.mingle.global.net.MaintenanceInterceptor;
import com.mingle.global.net.deserializer.CustomDateTypeAdapter;
import com.mingle.twine.BuildConfig;
import com.mingle.twine.models.UserProfileProperty;
import com.mingle.twine.models.UserTag;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.models.response.BaseError;
import com.mingle.twine.net.adapters.ArrayListUserProfilePropertyTypeSerializer;
import com.mingle.twine.net.adapters.ArrayListUserTagTypeSerializer;
import com.mingle.twine.net.credentials.TwineCredentials;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.BufferedSource;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the clients for the app's API server: the main API, and an alternate one with longer
 * timeouts for uploads. Also turns failed calls into the server's BaseError.
 */
public class RetrofitHelper {

    private TwineApi api;
    private TwineApi alternateApi;
    private ActionTokenInterceptor actionTokenManager;
    private Gson gson;

    /**
     * The app name, screen size, screen type and locale go with every request as headers; the
     * cloud project number is the one Play Integrity tokens are asked for.
     */
    public void init(
            Context context,
            String appName,
            String screenSize,
            String screenType,
            String locale,
            long cloudProjectNumber
    ) {
        // Only the application context is passed on, so the long-lived interceptors hold no
        // activity or service.
        Context appContext = context.getApplicationContext();
        // Must be assigned before createRetrofit runs below, because that method reads this field
        // rather than taking the Gson as an argument.
        gson = createGson();
        // Created once and kept in a field, so the instance added to the main client is the same
        // one getActionTokenManager returns.
        actionTokenManager = new ActionTokenInterceptor(
                appContext,
                TwineCredentials.BASE_URL,
                TwineCredentials.SALT,
                new PlayIntegrityTokenExecutor(IntegrityManagerFactory.createStandard(appContext), cloudProjectNumber)
        );
        // The auth token is read for each request, so a login or logout takes effect at once.
        Interceptor headers = chain -> {
            Request.Builder builder = chain.request().newBuilder()
                    .header("App-Name", appName)
                    .header("Screen-Size", screenSize)
                    .header("Screen-Type", screenType)
                    .header("Locale", locale);
            String authToken = Base.getAuthToken(appContext);
            // A null or empty token sends no Auth-Token header at all, as before login.
            if (!TextUtils.isEmpty(authToken)) {
                builder.header("Auth-Token", authToken);
            }
            // Staging builds add HTTP basic auth on top of the app headers.
            if (BuildConfig.IS_STAGING) {
                builder.header("Authorization", Credentials.basic(
                        TwineCredentials.stagingAuthorizationUser, TwineCredentials.stagingAuthorizationPassword));
            }
            return chain.proceed(builder.build());
        };
        // One logger serves both clients; it prints bodies only in debug builds.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        // OkHttp runs these in the order added, so the action-token and maintenance steps see the
        // app headers already set, and logging, added last, shows the final request.
        OkHttpClient client = configureClientBuilder(new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(headers)
                .addInterceptor(actionTokenManager)
                .addInterceptor(new MaintenanceInterceptor())
                .addInterceptor(logging))
                .build();
        api = createRetrofit(client).create(TwineApi.class);

        // The six-minute write timeout leaves time to send large bodies; connect and read keep the
        // 60 seconds of the main client.
        OkHttpClient uploadClient = configureClientBuilder(new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(6, TimeUnit.MINUTES)
                .addInterceptor(logging))
                .build();
        alternateApi = createRetrofit(uploadClient).create(TwineApi.class);
    }

    private Retrofit createRetrofit(OkHttpClient client) {
        // create() makes calls synchronous, so each request runs on the thread the caller
        // subscribes on, and a non-2xx reply arrives as an HttpException error.
        return new Retrofit.Builder()
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(TwineCredentials.BASE_URL)
                .build();
    }

    private static Gson createGson() {
        // Fields without @SerializedName map camelCase to snake_case, e.g. inboxUserId becomes
        // inbox_user_id; map keys are not renamed. The ArrayList adapters match only those exact
        // generic types.
        return new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(Date.class, new CustomDateTypeAdapter())
                .registerTypeAdapter(new TypeToken<ArrayList<UserProfileProperty>>() { }.getType(),
                        new ArrayListUserProfilePropertyTypeSerializer())
                .registerTypeAdapter(new TypeToken<ArrayList<UserTag>>() { }.getType(),
                        new ArrayListUserTagTypeSerializer())
                .addSerializationExclusionStrategy(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        return false;
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        // A field whose declared type carries SkipSerialisation is left out of
                        // request JSON; parsing replies is unaffected.
                        return clazz.isAnnotationPresent(SkipSerialisation.class);
                    }
                })
                .create();
    }

    /**
     * The hook every client of the app passes its builder through; it returns the builder as it
     * is given.
     */
    public static OkHttpClient.Builder configureClientBuilder(OkHttpClient.Builder builder) {
        return builder;
    }

    public TwineApi getApi() {
        return api;
    }

    public TwineApi getAlternateApi() {
        return alternateApi;
    }

    public ActionTokenInterceptor getActionTokenManager() {
        return actionTokenManager;
    }

    /**
     * The server's error body of an HTTP failure; null for other failures and for bodies that are
     * not the error JSON.
     */
    public BaseError parseError(Throwable throwable) {
        // Only a non-2xx reply carries a server body; network failures and timeouts give null
        // here.
        if (!(throwable instanceof HttpException)) {
            return null;
        }
        retrofit2.Response<?> response = ((HttpException) throwable).response();
        // response() can be null on an HttpException, so both it and its error body are checked
        // before reading.
        ResponseBody body = response == null ? null : response.errorBody();
        if (body == null) {
            return null;
        }
        try {
            // Read from a copy, so a second call on the same failure still finds the body.
            BufferedSource source = body.source();
            // Pulls the whole body into the buffer, so the clone holds all of it rather than only
            // what earlier reads left there.
            source.request(Long.MAX_VALUE);
            return gson.fromJson(source.getBuffer().clone().readUtf8(), BaseError.class);
        } catch (Exception e) {
            // A read failure or a body Gson cannot parse gives null, the same as no body.
            return null;
        }
    }

    public String getErrorMessage(Throwable throwable) {
        return getErrorMessage(throwable, null);
    }

    /**
     * The server's message when it sent one, else defaultMessage.
     */
    public String getErrorMessage(Throwable throwable, String defaultMessage) {
        // Example: a 422 with body {"message":"Email taken"} returns "Email taken"; a timeout, or
        // a body with an empty or missing message, returns defaultMessage.
        BaseError error = parseError(throwable);
        if (error != null && !TextUtils.isEmpty(error.getErrorMessage())) {
            return error.getErrorMessage();
        }
        return defaultMessage;
    }
}
