/*
 * Resolves a usable soft-keyboard height and opens the soft keyboard for a text field. The height
 * lookup reads SharedPrefHelper's private preference file, so a height saved there under the same
 * key is used whenever the caller passes zero.
 */
package com.mingle.sticker.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.mingle.sticker.R;

public class KeyboardUtils {
    // Falls back to the stored height, then to the default dimension, when no height is known yet.
    public static int getKeyboardHeight(Context context, int realKeyboardHeight) {
        // Without a context neither preferences nor resources can be read, so the caller's value,
        // even zero, comes back unchanged.
        if (context == null) {
            return realKeyboardHeight;
        }
        if (realKeyboardHeight == 0) {
            realKeyboardHeight = SharedPrefHelper.getInt(context, "prefs_key_keyboard_height", 0);
            if (realKeyboardHeight == 0) {
                realKeyboardHeight = context.getResources().getDimensionPixelSize(R.dimen.default_keyboard_height);
            }
        }
        return realKeyboardHeight;
    }

    public static void showKeyboard(Context context, EditText input) {
        if (context == null) {
            return;
        }
        input.requestFocus();
        final InputMethodManager imm2 = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm2.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }
}
