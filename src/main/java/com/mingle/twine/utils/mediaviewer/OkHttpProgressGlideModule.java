/*
 * Glide module that swaps Glide's URL loader for an OkHttp client whose network interceptor wraps
 * every response body to count bytes as they are read. Each read reports the running total to a
 * DispatchingProgressListener. That listener finds a UI listener by the request URL string,
 * throttles calls to granularity steps and posts them to the main thread. Listeners are added and
 * removed through the static addListener and removeListener, which share static maps with every
 * dispatcher. A listener is also dropped on its own once the last read arrives.
 */
package com.mingle.twine.utils.mediaviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.LibraryGlideModule;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

@GlideModule
public class OkHttpProgressGlideModule extends LibraryGlideModule {
    private static Interceptor createInterceptor(final ResponseProgressListener listener) {
        // Only the body is replaced; status and headers pass through unchanged, and counting
        // starts when Glide reads the wrapped body.
        return chain -> {
            final Request request = chain.request();
            Response response = chain.proceed(request);
            return response.newBuilder()
                    .body(new OkHttpProgressResponseBody(request.url(), response.body(), listener))
                    .build();
        };
    }

    public static void addListener(String url, UIProgressListener listener) {
        DispatchingProgressListener.register(url, listener);
    }

    public static void removeListener(String url) {
        DispatchingProgressListener.unregister(url);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(createInterceptor(new DispatchingProgressListener()))
                .build();

        // Replacing the GlideUrl loader routes Glide's URL fetches through this client, so the
        // interceptor sees them.
        registry.replace(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(client));
    }

    private interface ResponseProgressListener {
        void onResponseProgress(HttpUrl url, long bytesRead, long contentLength);
    }

    private static class DispatchingProgressListener implements ResponseProgressListener {
        /**
         * Static, so listeners registered through the module's static methods reach the dispatcher
         * instance created in registerComponents.
         */
        private static final Map<String, UIProgressListener> listeners = new HashMap<>();
        /**
         * Last percentage step dispatched for each URL, used to drop repeats; cleared together
         * with the listener in unregister.
         */
        private static final Map<String, Long> lastPercent = new HashMap<>();
        private final Handler handler;

        DispatchingProgressListener() {
            this.handler = new Handler(Looper.getMainLooper());
        }

        static void register(String url, UIProgressListener listener) {
            listeners.put(url, listener);
        }

        static void unregister(String url) {
            listeners.remove(url);
            lastPercent.remove(url);
        }

        /**
         * Example with granularity 1: 2,500 of 10,000 bytes gives step 25; a later read at 2,550
         * gives 25.5, truncated to 25, and is dropped. With granularity 5 the same reads give step
         * 5. First, last and zero-granularity reads always pass.
         */
        private boolean shouldDispatch(String url, long bytesRead, long contentLength, float granularity) {
            if (granularity == 0f
                    || bytesRead == 0
                    || contentLength == bytesRead) {
                return true;
            }

            long percent = (long) ((100f * bytesRead / contentLength) / granularity);
            Long last = lastPercent.get(url);
            if (last != null && percent == last) {
                // This percentage step was already dispatched.
                return false;
            }

            lastPercent.put(url, percent);
            return true;
        }

        @Override
        public void onResponseProgress(HttpUrl url, long bytesRead, long contentLength) {
            String key = url.toString();
            final UIProgressListener listener = listeners.get(key);
            if (listener == null) {
                return;
            }

            // Removed before dispatching, so the final progress call still reaches the listener
            // fetched above, while later reads for this URL find none.
            if (contentLength <= bytesRead) {
                // This is the last read
                unregister(key);
            }

            if (shouldDispatch(key, bytesRead, contentLength, listener.getGranularity())) {
                // Posted to the main looper so UI listeners can touch views; the byte counts are
                // captured for the posted call.
                handler.post(() -> listener.onProgress(bytesRead, contentLength));
            }
        }
    }

    public interface UIProgressListener {
        // Size in percent of the steps at which progress is dispatched; 0f dispatches every read.
        float getGranularity();

        void onProgress(long bytesRead, long expectedLength);
    }

    private static class OkHttpProgressResponseBody extends ResponseBody {
        private final HttpUrl url;
        private final ResponseBody body;
        private final ResponseProgressListener listener;
        /**
         * Created on the first source call and reused, so every read goes through one counting
         * wrapper.
         */
        private BufferedSource bufferedSource;

        OkHttpProgressResponseBody(HttpUrl url, ResponseBody body, ResponseProgressListener listener) {
            this.url = url;
            this.body = body;
            this.listener = listener;
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public BufferedSource source() {
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(wrapSource(body.source()));
            }

            return bufferedSource;
        }

        private Source wrapSource(Source source) {
            return new ForwardingSource(source) {
                // Running byte count for this body, kept across calls to read.
                long totalRead = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    long contentLength = body.contentLength();
                    // At end of stream the total is set to the declared length, so the last report
                    // has bytesRead equal to contentLength and counts as finished.
                    if (bytesRead == -1) {
                        totalRead = contentLength;
                    } else {
                        totalRead += bytesRead;
                    }

                    // Every read is reported, the final -1 included, so the dispatcher sees the
                    // end even when the last data was already counted.
                    listener.onResponseProgress(url, totalRead, contentLength);
                    return bytesRead;
                }
            };
        }
    }
}
