/*
 * Coordinates a chat input's soft keyboard with three alternative areas: a sticker frame that
 * offers emoji, a sticker panel and a bottom panel. Builder collects the views, and build hands
 * them to the controller, which keeps each one only through a weak reference and wires the button
 * click listeners. Keyboard events arrive through internalListener. That listener records the
 * keyboard height and whether soft input is up, then calls onKeyboardVisibilityChanged. That
 * method resizes the frame, closes the areas when the keyboard opens, and runs any pending hide
 * callback once the keyboard has closed. Button clicks ask for the keyboard to hide first and open
 * their area only in that deferred callback, so the area and the keyboard do not compete for the
 * same space.
 */
package com.mingle.sticker.widget;

import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.mingle.global.utils.PixelUtil;
import com.mingle.global.utils.ThemeUtil;
import com.mingle.sticker.R;
import com.mingle.sticker.adapters.emoji.EmojiAdapter;
import com.mingle.sticker.utils.KeyboardUtils;
import com.mingle.sticker.utils.SharedPrefHelper;

import hani.momanii.supernova_emoji_library.emoji.Emojicon;

import java.lang.ref.WeakReference;

/**
 * Views are held through weak references, so the controller does not keep the layout alive; most
 * paths check each reference for null before using it.
 */
public class StickersKeyboardController {
    private final String tag = StickersKeyboardController.class.getSimpleName();
    private final Handler handler = new Handler();
    private final String emptyText = "";
    /**
     * Drawable put on the toggle button each time the sticker frame is shown or hidden, and when
     * the keyboard closes.
     */
    private final int keyboardIconRes = R.drawable.ic_emoji;
    /**
     * Drawable tinted onto the emoji button to mark whether the sticker panel is open.
     */
    private final int stickerIconRes = R.drawable.ic_microphone;
    /**
     * Drawable tinted onto the keyboard button to mark whether the bottom panel is open.
     */
    private final int toggleIconRes = R.drawable.ic_media;
    private final int actionBarHeight;
    private final Context context;
    /**
     * Has the listener type that StickersKeyboardLayout.setKeyboardVisibilityChangeListener
     * accepts. Panel visibility changes are passed on to the outer listener unchanged, while
     * height reports update this controller's state first.
     */
    public KeyboardVisibilityChangeListener internalListener = new KeyboardVisibilityChangeListener() {
        @Override
        public void onPanelVisibilityChanged(boolean isVisible) {
            if (visibilityListener != null) {
                visibilityListener.onPanelVisibilityChanged(isVisible);
            }
        }

        @Override
        public void onKeyboardHeightChanged(boolean isVisible, int newHeight) {
            // Only positive heights are saved, asynchronously, under "prefs_key_keyboard_height".
            // A closed-keyboard report of 0 therefore never overwrites the last real height.
            if (newHeight > 0) {
                SharedPrefHelper.putIntAsync(context, "prefs_key_keyboard_height", newHeight);
            }

            // Updated only while the keyboard is visible, so after it closes keyboardHeight still
            // holds the last open height, which is used to size the panels.
            if (isVisible) {
                keyboardHeight = newHeight;
            }

            // hideKeyboard reads this flag to decide whether to wait for a hide event or run its
            // callback at once.
            useSoftInput = isVisible;
            onKeyboardVisibilityChanged(isVisible);
        }
    };
    private WeakReference<View> rootViewRef;
    private WeakReference<StickerInputBar> inputBarRef;
    private WeakReference<View> stickerFrameRef;
    private WeakReference<View> bottomPanelRef;
    private WeakReference<ImageView> toggleButtonRef;
    private WeakReference<ImageView> emojiButtonRef;
    private WeakReference<EditText> editTextRef;
    private WeakReference<ImageView> keyboardButtonRef;
    private WeakReference<View> stickerPanelRef;
    private KeyboardVisibilityChangeListener visibilityListener;
    private KeyboardVisibilityChangeIntentListener intentListener;
    private boolean stickerPanelVisible;
    /**
     * Tracks whether the sticker frame is showing; only updateStickerFrame sets it. The toggle
     * button click and hideStickerFrameIfVisible read it.
     */
    private boolean keyboardVisible;
    /**
     * Last keyboard height in pixels seen while the keyboard was open. It stays 0 until the first
     * visible report. It is passed to KeyboardUtils.getKeyboardHeight to size the frame and
     * panels.
     */
    private int keyboardHeight;
    private boolean useSoftInput;
    /**
     * Pending action to run once on the next keyboard-hidden report; onKeyboardVisibilityChanged
     * clears it after running it.
     */
    private KeyboardHideCallback hideCallback;
    /**
     * Tint colours stay 0 until setActiveTint and setInactiveTint are called, so icons tinted
     * before then get colour 0.
     */
    private int activeTint;
    private int inactiveTint;

    /**
     * Private, so instances come only from Builder.build. If the theme does not resolve
     * actionBarSize, the action bar height falls back to 48dp converted by PixelUtil.
     */
    private StickersKeyboardController(Context context) {
        this.context = context;
        final TypedValue typedValue = new TypedValue();

        // Passing true follows theme references, so typedValue.data holds a complex dimension,
        // which is then converted to pixels with the current display metrics.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(
                    typedValue.data, context.getResources().getDisplayMetrics());
        } else {
            actionBarHeight = PixelUtil.dpToPx(context, 48);
        }
    }

    /**
     * Hides the keyboard
     *
     * @param act keyboard from activity context
     */
    private void hideKeyboard(Context act, KeyboardHideCallback handler) {
        // Does nothing when no root view was bound, and then the callback never runs. If soft
        // input is up, the callback is stored for onKeyboardVisibilityChanged to run when the
        // keyboard is reported hidden. Otherwise it runs at once.
        if (rootViewRef != null) {
            if (useSoftInput) {
                // Replaces any callback still pending from an earlier click, so only the latest
                // deferred action runs.
                hideCallback = handler;

                InputMethodManager imm =
                        (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);

                // The hide request needs a window token, which is taken from the sticker frame.
                // Without a frame no request is sent, and the stored callback waits for whatever
                // hide event comes next.
                if (imm.isActive() && (stickerFrameRef != null && stickerFrameRef.get() != null)) {
                    imm.hideSoftInputFromWindow(stickerFrameRef.get().getWindowToken(), 0);
                }
            } else {
                handler.onHidden();
            }
        }
    }

    /**
     * When keyboard is hidden, show sticker input bar
     */
    private void showStickerInputBar() {
        // Deferred target of the keyboard button: the bottom panel opens only after the keyboard
        // has gone.
        showBottomPanel(true);
    }

    /**
     * When keyboard button is clicked
     *
     * @param v keyboard button
     */
    private void onKeyboardButtonClicked(View v) {
        // Closes the sticker frame and the sticker panel first, so the bottom panel, opened after
        // the keyboard hides, is the only area left showing.
        updateStickerFrame(false);
        updateStickerPanelState(false);

        // Hide the keyboard before showing the bottom panel.
        if (rootViewRef != null && rootViewRef.get() != null && context != null) {
            hideKeyboard(context, this::showStickerInputBar);
        }
    }

    /**
     * When keyboard is hidden, show sticker panel
     */
    private void showStickerPanel() {
        // Deferred target of the emoji button: the sticker panel opens only after the keyboard has
        // gone.
        updateStickerPanelState(true);
    }

    /**
     * When emoji button is clicked
     *
     * @param v the emoji button
     */
    private void onEmojiButtonClicked(View v) {
        // Closes the frame and the bottom panel right away; the sticker panel itself waits for the
        // keyboard to hide.
        updateStickerFrame(false);

        showBottomPanel(false);

        // Hide the keyboard before showing the sticker panel.
        if (rootViewRef != null && rootViewRef.get() != null && context != null) {
            hideKeyboard(context, this::showStickerPanel);
        }
    }

    /**
     * When keyboard visibility changed
     *
     * @param isVisible {@code true} if the keyboard is shown
     */
    private void onKeyboardVisibilityChanged(boolean isVisible) {
        // Reports the stored height rather than the latest reading. When the keyboard is hidden,
        // that is the last open height, not 0.
        if (visibilityListener != null) {
            visibilityListener.onKeyboardHeightChanged(isVisible, keyboardHeight);
        }

        if (context != null) {
            // The frame height is resynced on every change, so it follows the newest keyboard
            // height before any area is opened.
            syncStickerFrameHeight();

            // When the keyboard opens, all three areas close and the emoji button turns inactive,
            // so the keyboard takes over the space they used.
            if (isVisible) {
                applyIconTint(emojiButtonRef.get(),
                        getStickerIconRes(),
                        inactiveTint);
                updateStickerFrame(false);
                updateStickerPanelState(false);
                showBottomPanel(false);
            } else if (toggleButtonRef != null && toggleButtonRef.get() != null) {
                toggleButtonRef.get()
                        .setImageResource(keyboardIconRes);
            }
        }

        // Runs after the UI has synced, then clears. For example, an emoji click while the
        // keyboard is up stores showStickerPanel; the later hidden report runs it here and the
        // sticker panel opens.
        if (!isVisible && hideCallback != null) {
            hideCallback.onHidden();
            hideCallback = null;
        }
    }

    /**
     * Apply the tint to toggle button
     */
    public void applyIconTint(ImageView iconImageView, int drawableRes, int tintColor) {
        // Delegates the drawable and tint work to ThemeUtil.tintImageView.
        ThemeUtil.tintImageView(iconImageView, drawableRes, tintColor, true);
    }

    /**
     * Bind keyboard button
     */
    private void bindKeyboardButton(ImageView imageView) {
        keyboardButtonRef = new WeakReference<>(imageView);

        if (context != null) {
            // The click listener is attached only when a context exists; the context is the one
            // given to the Builder.
            imageView.setOnClickListener(this::onKeyboardButtonClicked);
        }
    }

    /**
     * Shows or hides the bottom panel.
     *
     * @param isShow {@code true} to show
     */
    private void showBottomPanel(boolean isShow) {
        // Returns early unless both the keyboard button and the bottom panel are still alive, so
        // the tint and the visibility are never updated separately. The input bar reference is
        // also dereferenced below.
        if (keyboardButtonRef == null || keyboardButtonRef.get() == null) {
            return;
        }

        if (bottomPanelRef == null || bottomPanelRef.get() == null) {
            return;
        }

        bottomPanelRef.get().setVisibility(
                isShow ? View.VISIBLE : View.GONE);

        // The keyboard button shows the active tint exactly while the bottom panel is open.
        applyIconTint(keyboardButtonRef.get(),
                toggleIconRes,
                isShow ?
                        activeTint : inactiveTint);

        if (isShow) {
            // The panel is sized to the keyboard height before the input bar is told, through
            // onAttachClick, that it is open.
            resizeBottomPanel();

            inputBarRef.get().onAttachClick();
        } else {
            // When closing, the input bar is told through hideStickerPanel.
            inputBarRef.get().hideStickerPanel();
        }
    }

    /**
     * Set edit text reference from Builder
     */
    private void setEditTextRef(EditText editText) {
        editTextRef = new WeakReference<>(editText);
    }

    /**
     * Set root view from Builder
     */
    private void setRootView(View view) {
        rootViewRef = new WeakReference<>(view);
    }

    /**
     * Set InputBar from Builder
     */
    private void setInputBar(StickerInputBar stickerInputBar) {
        inputBarRef = new WeakReference<>(stickerInputBar);
    }

    /**
     * Set bottom panel from Builder
     */
    private void setBottomPanel(View bottomPanel) {
        bottomPanelRef = new WeakReference<>(bottomPanel);
    }

    /**
     * Set toggle button from Builder
     */
    private void bindToggleButton(final ImageView toggleImageButton) {
        // The click handler captures toggleImageButton directly, so it tints the same button even
        // if the weak reference has been cleared.
        toggleButtonRef = new WeakReference<>(toggleImageButton);

        if (context != null) {
            toggleImageButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Every click first closes the sticker panel and the bottom panel and
                            // notifies the intent listener; then it toggles the sticker frame
                            // according to keyboardVisible.
                            updateStickerPanelState(false);
                            showBottomPanel(false);

                            if (intentListener != null) {
                                intentListener.onIntent();
                            }

                            // The frame is open, so the soft keyboard is shown for the edit text.
                            // The frame itself closes later, when the keyboard-visible report
                            // reaches onKeyboardVisibilityChanged and it calls
                            // updateStickerFrame(false).
                            if (keyboardVisible) {
                                hideSoftInputFromEditText();
                                applyIconTint(toggleImageButton,
                                        getKeyboardIconRes(),
                                        inactiveTint);
                            } else {
                                // The frame is closed, so the icon turns active and the frame
                                // opens: after the keyboard hides if soft input is up, otherwise
                                // at once. Without a bound root view nothing opens.
                                applyIconTint(toggleImageButton,
                                        getKeyboardIconRes(),
                                        activeTint);

                                if (rootViewRef != null && rootViewRef.get() != null) {
                                    if (useSoftInput) {
                                        if (context != null) {
                                            hideKeyboard(context, new KeyboardHideCallback() {
                                                @Override
                                                public void onHidden() {
                                                    updateStickerFrame(true);
                                                }
                                            });
                                        }
                                    } else {
                                        updateStickerFrame(true);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Set sticker frame from Builder
     */
    private void bindStickerFrame(View frame) {
        stickerFrameRef = new WeakReference<>(frame);

        // The emoji click listener is attached only when the bound view is a StickerFrame; any
        // other view is stored but receives no emoji handling.
        if (stickerFrameRef.get() instanceof StickerFrame) {
            ((StickerFrame) stickerFrameRef.get())
                    .setOnEmojiconClickedListener(
                            new EmojiAdapter.OnEmojiconClickedListener() {
                                @Override
                                public void onEmojiconClicked(Emojicon emojicon) {
                                    // Inserts the clicked emoji into the bound edit text, if the
                                    // edit text is still alive and the emoji is non-null.
                                    if (editTextRef != null
                                            && emojicon != null
                                            && editTextRef.get() != null) {
                                        EditText et = editTextRef.get();
                                        int start = et.getSelectionStart();
                                        int end = et.getSelectionEnd();
                                        // A negative selection start means the text has no cursor,
                                        // so the emoji is appended at the end.
                                        if (start < 0) {
                                            et.append(emojicon.getEmoji());
                                        } else {
                                            // min and max handle a backwards selection. For
                                            // example, start 5 and end 2 replace characters 2 to 5
                                            // with the emoji, and the whole emoji string is
                                            // inserted.
                                            et.getText().replace(Math.min(start, end), Math.max(start, end),
                                                    emojicon.getEmoji(), 0, emojicon.getEmoji().length());
                                        }
                                    }
                                }
                            });
        }
    }

    /**
     * Hide / Show sticker frame
     */
    private void updateStickerFrame(final boolean isShow) {
        // Acts only when both the toggle button and the frame are still alive; otherwise the
        // state, keyboardVisible included, stays unchanged.
        if (toggleButtonRef != null && toggleButtonRef.get() != null) {
            if (stickerFrameRef != null && stickerFrameRef.get() != null) {
                toggleButtonRef.get().setImageResource(keyboardIconRes);

                stickerFrameRef.get().setVisibility(
                        isShow ? View.VISIBLE : View.GONE);
                // Keeps keyboardVisible equal to the frame's visibility, which later toggle clicks
                // and hideStickerFrameIfVisible depend on.
                keyboardVisible = isShow;

                syncStickerFrameHeight();

                // Asks the parent to lay out again, so the change in the frame's visibility and
                // height takes effect.
                stickerFrameRef.get().getParent().requestLayout();

                applyIconTint(toggleButtonRef.get(),
                        getKeyboardIconRes(),
                        isShow ?
                                activeTint : inactiveTint);

                if (visibilityListener != null) {
                    visibilityListener.onPanelVisibilityChanged(isShow);
                }
            }
        }
    }

    /**
     * Bind emoji button
     */
    private void setEmojiButton(ImageView imageView) {
        emojiButtonRef = new WeakReference<>(imageView);

        if (context != null) {
            imageView.setOnClickListener(this::onEmojiButtonClicked);
        }
    }

    /**
     * Stores the panel that updateStickerPanelState shows, hides and resizes.
     */
    private void setStickerPanel(View stickerPanel) {
        stickerPanelRef = new WeakReference<>(stickerPanel);
    }

    /**
     * Shows or hides the sticker panel.
     *
     * @param isShow {@code true} to show
     */
    private void updateStickerPanelState(boolean isShow) {
        // Returns early unless both the emoji button and the sticker panel are still alive; the
        // input bar reference is dereferenced below without a check.
        if (emojiButtonRef == null || emojiButtonRef.get() == null) {
            return;
        }

        if (stickerPanelRef == null || stickerPanelRef.get() == null) {
            return;
        }

        stickerPanelRef.get().setVisibility(
                isShow ? View.VISIBLE : View.GONE);

        applyIconTint(emojiButtonRef.get(),
                getStickerIconRes(),
                isShow ?
                        activeTint : inactiveTint);

        if (isShow) {
            // Sized to the keyboard height, then the input bar is told through showRecordAudio; on
            // hide it is told through hidePanelFrame.
            resizeStickerPanel();
            stickerPanelVisible = true;

            inputBarRef.get().showRecordAudio();
        } else {
            inputBarRef.get().hidePanelFrame();
        }

        // The outer listener hears about every call, hides included, even when the panel was
        // already in that state.
        if (visibilityListener != null) {
            visibilityListener.onPanelVisibilityChanged(isShow);
        }
    }

    /**
     * If we are hiding the keyboard panel, we want to show the keyboard.
     */
    private void hideSoftInputFromEditText() {
        // Shows the soft keyboard for the bound edit text through KeyboardUtils.showKeyboard,
        // which makes the layout report the keyboard as visible.
        if (context != null && editTextRef != null && editTextRef.get() != null) {
            KeyboardUtils.showKeyboard(context, editTextRef.get());
        }
    }

    /**
     * Resizes the bottom panel to the keyboard height.
     */
    private void resizeBottomPanel() {
        // Callers reach this only after showBottomPanel has checked the bottom panel reference.
        // The height comes from KeyboardUtils applied to the stored keyboardHeight.
        final ViewGroup.LayoutParams params = bottomPanelRef.get().getLayoutParams();
        params.height = KeyboardUtils.getKeyboardHeight(context, keyboardHeight);
        bottomPanelRef.get().setLayoutParams(params);
    }

    /**
     * Matches the sticker frame height to the keyboard height.
     */
    private void syncStickerFrameHeight() {
        // Compares the measured height with the target. setStickerFrameHeight then compares layout
        // params, so a frame that measures 0 while gone, but already has the right params, is not
        // relaid out.
        if (stickerFrameRef != null && stickerFrameRef.get() != null && context != null) {
            if (stickerFrameRef.get().getHeight()
                    != KeyboardUtils.getKeyboardHeight(context, keyboardHeight)) {
                setStickerFrameHeight(
                        KeyboardUtils.getKeyboardHeight(context, keyboardHeight));
            }
        }
    }

    /**
     * Checks sticker frame height to see if it is necessary to update
     *
     * @param height height
     */
    private void setStickerFrameHeight(int height) {
        if (stickerFrameRef != null && stickerFrameRef.get() != null) {
            // Skips setLayoutParams when the height already matches, avoiding a needless layout
            // request.
            if (stickerFrameRef.get().getLayoutParams().height != height) {
                ViewGroup.LayoutParams params = stickerFrameRef.get().getLayoutParams();
                params.height = height;
                stickerFrameRef.get().setLayoutParams(params);
            }
        }
    }

    /**
     * Resizes the sticker panel to the keyboard height.
     */
    private void resizeStickerPanel() {
        // Callers reach this only after updateStickerPanelState has checked the panel reference.
        final ViewGroup.LayoutParams params = stickerPanelRef.get().getLayoutParams();
        params.height = KeyboardUtils.getKeyboardHeight(context, keyboardHeight);

        stickerPanelRef.get().setLayoutParams(params);
    }

    public int getStickerIconRes() {
        return stickerIconRes;
    }

    public int getKeyboardIconRes() {
        return keyboardIconRes;
    }


    /**
     * Receives both area visibility changes and keyboard height reports.
     */
    public interface KeyboardVisibilityChangeListener {
        void onPanelVisibilityChanged(boolean isVisible);

        void onKeyboardHeightChanged(boolean isVisible, int height);
    }

    /**
     * Returns true only when the sticker frame was open and has just been closed; false means
     * nothing changed.
     */
    public boolean hideStickerFrameIfVisible() {
        boolean result = false;

        if (keyboardVisible) {
            updateStickerFrame(false);
            result = true;
        }

        return result;
    }

    public void setActiveTint(int activeTint) {
        this.activeTint = activeTint;
    }

    public void setInactiveTint(int inactiveTint) {
        this.inactiveTint = inactiveTint;
    }

    public void setVisibilityListener(KeyboardVisibilityChangeListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    /**
     * Called on every toggle click, before the sticker frame is toggled.
     */
    public void setIntentListener(KeyboardVisibilityChangeIntentListener intentListener) {
        this.intentListener = intentListener;
    }

    public interface KeyboardVisibilityChangeIntentListener {
        void onIntent();
    }

    /**
     * Deferred action that hideKeyboard either runs at once or stores until the keyboard is
     * reported hidden.
     */
    public interface KeyboardHideCallback {
        void onHidden();
    }

    /**
     * Views left unset are skipped by build, so their references stay null and most features that
     * use them return early.
     */
    public static final class Builder {
        private final Context context;
        private View rootView;
        private View stickerFrame;
        private View stickerPanel;
        private View bottomPanel;
        private EditText editText;
        private ImageView toggleButton;
        private ImageView emojiButton;
        private ImageView keyboardButton;
        private StickerInputBar inputBar;

        public Builder(Context context) {
            this.context = context;
        }

        public StickersKeyboardController build() {
            // Each call makes a new controller and rebinds the same buttons, and
            // setOnClickListener replaces the listeners a previous build attached.
            StickersKeyboardController stickersKeyboardController = new StickersKeyboardController(context);

            if (inputBar != null) {
                stickersKeyboardController.setInputBar(inputBar);
            }

            if (rootView != null) {
                stickersKeyboardController.setRootView(rootView);
            }

            if (stickerFrame != null) {
                stickersKeyboardController.bindStickerFrame(stickerFrame);
            }

            if (stickerPanel != null) {
                stickersKeyboardController.setStickerPanel(stickerPanel);
            }

            if (bottomPanel != null) {
                stickersKeyboardController.setBottomPanel(bottomPanel);
            }

            if (editText != null) {
                stickersKeyboardController.setEditTextRef(editText);
            }

            if (toggleButton != null) {
                stickersKeyboardController.bindToggleButton(toggleButton);
            }

            if (emojiButton != null) {
                stickersKeyboardController.setEmojiButton(emojiButton);
            }

            if (keyboardButton != null) {
                stickersKeyboardController.bindKeyboardButton(keyboardButton);
            }

            return stickersKeyboardController;
        }

        public Builder withKeyboardButton(ImageView imageView) {
            keyboardButton = imageView;
            return this;
        }

        public Builder withEditText(EditText editText) {
            this.editText = editText;
            return this;
        }

        public Builder withRootView(View view) {
            rootView = view;
            return this;
        }

        public Builder withInputBar(StickerInputBar stickerInputBar) {
            inputBar = stickerInputBar;
            return this;
        }

        public Builder withBottomPanel(View bottomPanel) {
            this.bottomPanel = bottomPanel;
            return this;
        }

        public Builder withToggleButton(ImageView toggleButton) {
            this.toggleButton = toggleButton;
            return this;
        }

        public Builder withStickerFrame(View panel) {
            stickerFrame = panel;
            return this;
        }

        public Builder withEmojiButton(ImageView imageView) {
            emojiButton = imageView;
            return this;
        }

        public Builder withStickerPanel(View view) {
            stickerPanel = view;
            return this;
        }
    }
}
