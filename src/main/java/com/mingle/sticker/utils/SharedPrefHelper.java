/*
 * Reads and writes integers in one private preference file that every method here opens by the
 * same name. Reads run on the caller's thread and fall back to the default without a context;
 * writes run as an RxJava Completable on the io scheduler.
 */
package com.mingle.sticker.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

public final class SharedPrefHelper {

    public static int getInt(Context context, final String key, final int defaultValue) {
        if (context != null) {
            return context.getSharedPreferences("sticker_prefs", Context.MODE_PRIVATE).getInt(key, defaultValue);
        }
        return defaultValue;
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("sticker_prefs", Context.MODE_PRIVATE);
    }

    // Writes the value off the calling thread.
    public static void putIntAsync(final Context context, final String key, final int value) {
        if (context == null) {
            return;
        }

        Completable.fromAction(() -> {
            SharedPreferences.Editor editor = getPreferences(context).edit();
            editor.putInt(key, value);
            editor.commit();
        })
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.computation())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe();
    }
}
