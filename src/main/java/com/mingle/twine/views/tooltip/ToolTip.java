/*
 * Builds a padded white-on-dark TextView once, wraps it in a wrap-content PopupWindow, and shows
 * it as a drop-down under the anchor. show() and dismiss() first check isShowing, and hide() goes
 * through dismiss(), so repeated calls do nothing.
 */
package com.mingle.twine.views.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A tooltip: a short text in a popup just below its anchor view. Tapping it dismisses it and hands
 * the tap to the click listener, if one is given.
 */
public class ToolTip {
    private final View anchor;
    private final PopupWindow popupWindow;

    public ToolTip(View anchor, CharSequence text, View.OnClickListener onClickListener) {
        this.anchor = anchor;
        Context context = anchor.getContext();
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(Color.argb(220, 0, 0, 0));
        // 8 dp in pixels, truncated: at density 2.625 this is 21 px.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        textView.setOnClickListener(v -> {
            // Dismissed before forwarding, so the listener already sees the tooltip closed.
            dismiss();
            if (onClickListener != null) {
                onClickListener.onClick(v);
            }
        });
    }

    public void show() {
        // A null window token means the anchor is not attached to a window yet, so the popup is
        // not shown.
        if (!popupWindow.isShowing() && anchor.getWindowToken() != null) {
            popupWindow.showAsDropDown(anchor);
        }
    }

    public void hide() {
        dismiss();
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }
}
