package com.mingle.sticker.data;

import com.mingle.sticker.models.Giphy;

import io.reactivex.Single;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Giphy's REST API: trending GIFs and GIF search, paged by limit and offset.
 */
public interface UtilsApi {
    @GET("v1/gifs/trending")
    Single<Giphy> fetchAll(@Query("limit") int limit, @Query("offset") int offset);

    @GET("v1/gifs/search")
    Single<Giphy> search(@Query("q") String query, @Query("limit") int limit, @Query("offset") int offset);

    /**
     * baseUrl is the Giphy server's address from the app's settings; the key is sent with every
     * request as api_key.
     */
    static UtilsApi getApi(String baseUrl, String key) {
        final OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    final Request request = chain.request();
                    final HttpUrl url = request.url().newBuilder()
                            .addQueryParameter("api_key", key)
                            .build();
                    return chain.proceed(request.newBuilder().url(url).build());
                })
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(UtilsApi.class);
    }
}
