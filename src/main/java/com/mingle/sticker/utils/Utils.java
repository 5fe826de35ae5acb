package com.mingle.sticker.utils;

import android.content.Context;

import com.mingle.sticker.GiphyManagement;

public final class Utils {
    /**
     * Giphy can be offered once a Giphy key has been given to GiphyManagement.
     */
    public static boolean isGiphyAvailable(Context context) {
        return context != null && GiphyManagement.getInstance().hasRepository();
    }
}
