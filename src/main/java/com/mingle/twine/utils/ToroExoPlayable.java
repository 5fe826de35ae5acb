/*
 * An ExoPlayable that sends player error messages to Firebase Crashlytics as non-fatal exceptions,
 * without calling the base handler.
 */
package com.mingle.twine.utils;

import android.net.Uri;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import im.ene.toro.exoplayer.ExoCreator;
import im.ene.toro.exoplayer.ExoPlayable;

public class ToroExoPlayable extends ExoPlayable {
    public ToroExoPlayable(ExoCreator exoCreator, Uri mediaUri, String fileExt) {
        super(exoCreator, mediaUri, fileExt);
    }

    @Override
    protected void onErrorMessage(String message) {
        // Reports the player error message as a non-fatal exception
        try {
            // Throwing and catching gives the exception a stack trace from this method before
            // Crashlytics records it.
            throw new IllegalArgumentException("Toro error " + message);
        } catch (Throwable throwable) {
            FirebaseCrashlytics.getInstance().recordException(throwable);
        }
    }
}
