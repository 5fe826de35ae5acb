package com.mingle.global.utils;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Hides the soft keyboard and tells whether it is shown.
 */
public final class KeyboardUtil {
    private KeyboardUtil() {
    }

    /**
     * Hides the keyboard from the window of the activity's focused view, or its content view.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = getRootView(activity);
        }
        if (view != null) {
            hideKeyboardFromWindow(activity, view.getWindowToken());
        }
    }

    public static void hideKeyboardFromWindow(Context context, IBinder windowToken) {
        if (context == null || windowToken == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    public static boolean isKeyboardShown(Activity activity) {
        View rootView = getRootView(activity);
        if (rootView == null) {
            return false;
        }
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(rootView);
        return insets != null && insets.isVisible(WindowInsetsCompat.Type.ime());
    }

    /**
     * The activity's content view, which is resized when the keyboard opens.
     */
    public static View getRootView(Activity activity) {
        return activity != null ? activity.findViewById(android.R.id.content) : null;
    }
}
