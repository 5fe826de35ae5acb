package com.mingle.twine.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;

import com.mingle.global.utils.Log;
import com.mingle.twine.TwineApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Finds links in message text: YouTube videos and images, for the link previews of the inbox.
 */
public class UrlHelper {

    /**
     * The 11-character video id of youtube.com/watch?v=, youtu.be/, youtube.com/embed/, /v/ and
     * /shorts/ links.
     */
    private static final Pattern YOUTUBE_ID_PATTERN = Pattern.compile(
            "(?:https?://)?(?:www\\.|m\\.)?(?:youtube\\.com/(?:watch\\?(?:\\S*?&)?v=|embed/|v/|shorts/)|youtu\\.be/)([A-Za-z0-9_-]{11})",
            Pattern.CASE_INSENSITIVE);

    private static OkHttpClient httpClient;

    public interface ImageUrlCallback {
        /**
         * Called on the main thread with the first link that points at an image, or null.
         */
        void onResult(String imageUrl);
    }

    public static String extractYoutubeId(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = YOUTUBE_ID_PATTERN.matcher(text);
        return matcher.find() ? matcher.group(1) : null;
    }

    public static List<String> extractUrls(String text) {
        List<String> urls = new ArrayList<>();
        if (text == null) {
            return urls;
        }
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            String url = matcher.group();
            if (!url.toLowerCase(Locale.ROOT).startsWith("http://") && !url.toLowerCase(Locale.ROOT).startsWith("https://")) {
                url = "http://" + url;
            }
            urls.add(url);
        }
        return urls;
    }

    /**
     * Asks each link's server for its content type (a HEAD request, off the main thread) and
     * answers the first link served as an image; null when there is none or a request fails.
     */
    public static void checkImageUrls(List<String> urls, ImageUrlCallback callback) {
        Maybe.fromCallable(() -> findImageUrl(urls))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onResult, throwable -> {
                    Log.debugThrowable(throwable);
                    callback.onResult(null);
                }, () -> callback.onResult(null));
    }

    private static String findImageUrl(List<String> urls) {
        for (String url : urls) {
            Request request = new Request.Builder().url(url).head().build();
            try (Response response = getHttpClient().newCall(request).execute()) {
                String contentType = response.header("Content-Type");
                if (response.isSuccessful() && contentType != null
                        && contentType.toLowerCase(Locale.ROOT).startsWith("image/")) {
                    return url;
                }
            } catch (Exception e) {
                Log.debugThrowable(e);
            }
        }
        return null;
    }

    private static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        return httpClient;
    }

    public static String getYoutubeThumbnailUrl(String youtubeId) {
        return "https://img.youtube.com/vi/" + youtubeId + "/0.jpg";
    }

    /**
     * Opens the video in the YouTube app or the browser. Without an activity the application
     * context starts it in a new task.
     */
    public static void openYoutubeVideo(Activity activity, String youtubeId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + youtubeId));
        Context context = activity;
        if (context == null) {
            context = TwineApplication.instance;
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.debugThrowable(e);
        }
    }
}
