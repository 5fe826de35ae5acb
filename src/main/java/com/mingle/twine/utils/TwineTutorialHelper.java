/*
 * Each call builds a new ToolTip from the anchor view, a tutorial string read through the given
 * activity, and the click listener. Nothing is kept between calls.
 */
package com.mingle.twine.utils;

import android.app.Activity;
import android.view.View;

import com.mingle.DutchCupid.R;
import com.mingle.twine.views.tooltip.ToolTip;

/**
 * Builds the tooltips that introduce a feature the first time it is shown.
 */
public class TwineTutorialHelper {

    /**
     * Reads the same string resource as createVideoSelectTutorial, so these two tooltips show the
     * same text.
     */
    public static ToolTip createPhotoPreviewTutorial(Activity activity, View anchor, View.OnClickListener onClickListener) {
        return new ToolTip(anchor, activity.getString(R.string.tw_auto_delete_tutorial), onClickListener);
    }

    public static ToolTip createOnlineTooltip(Activity activity, View anchor, View.OnClickListener onClickListener) {
        return new ToolTip(anchor, activity.getString(R.string.tw_who_online_tutorial), onClickListener);
    }

    /**
     * Shares its text resource with createPhotoPreviewTutorial.
     */
    public static ToolTip createVideoSelectTutorial(Activity activity, View anchor, View.OnClickListener onClickListener) {
        return new ToolTip(anchor, activity.getString(R.string.tw_auto_delete_tutorial), onClickListener);
    }

    public static ToolTip createBlockDeleteTooltip(Activity activity, View anchor, View.OnClickListener onClickListener) {
        return new ToolTip(anchor, activity.getString(R.string.tw_inbox_swipe_menu_tutorial), onClickListener);
    }
}
