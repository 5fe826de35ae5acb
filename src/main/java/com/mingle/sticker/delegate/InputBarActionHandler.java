package com.mingle.sticker.delegate;

import android.view.View;

import com.mingle.sticker.models.GiphyData;
import com.mingle.sticker.models.InputBarData;

/**
 * What the input bar asks of its host: sending, opening and closing the photo picker, messages to
 * the user and Giphy picks. The notifications a host may ignore do nothing by default.
 */
public interface InputBarActionHandler {
    void onSend(InputBarData data);

    void onCameraClick();

    /**
     * Returns whether a picker was showing and is now hidden.
     */
    boolean onHidePhotoPicker();

    void onKeyboardVisibilityChanged(boolean isKeyboardVisible);

    void onGiphySelected(GiphyData data);

    void onIcebreakerButtonShown(View btnIcebreaker);

    void onGalleryClick();

    void onMoreClick();

    void onError(String content);

    default void onRecordViewClicked(View view) {
    }

    default void onGifPanelVisibilityChanged(boolean visible) {
    }

    default void onFlashAnimationEnd() {
    }
}
