/*
 * A chat input bar view that turns the user's input (typed text, a recorded audio clip, a picked
 * photo or video, or a chosen GIF) into InputBarData and hands it to an InputBarActionHandler. The
 * constructor inflates the layout and reads feature flags from XML attributes. onFinishInflate
 * then binds the view fields, builds the keyboard controller, wires the Giphy search pipeline and
 * the listeners, and applies visibility and colors. The bar is its own LifecycleOwner: it moves to
 * RESUMED on attach and DESTROYED on detach, and the Giphy LiveData observers are tied to that
 * lifecycle. Whenever a feature flag changes, updateViewVisibility recomputes which action buttons
 * are shown.
 */
package com.mingle.sticker.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.emoji.widget.EmojiAppCompatEditText;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.LiveDataReactiveStreams;
import androidx.lifecycle.Transformations;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.util.ViewPreloadSizeProvider;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.mingle.global.utils.FileUtil;
import com.mingle.global.utils.ImageUtil;
import com.mingle.global.utils.ThemeUtil;
import com.mingle.sticker.GiphyManagement;
import com.mingle.sticker.R;
import com.mingle.sticker.adapters.GiphyAdapter;
import com.mingle.sticker.data.Listing;
import com.mingle.sticker.data.NetworkState;
import com.mingle.sticker.data.Status;
import com.mingle.sticker.databinding.LayoutInputBarBinding;
import com.mingle.sticker.delegate.InputBarActionHandler;
import com.mingle.sticker.fragments.audio.RecordAudioDialogFragment;
import com.mingle.sticker.models.GiphyData;
import com.mingle.sticker.models.InputBarData;
import com.mingle.sticker.utils.KeyboardUtils;
import com.mingle.sticker.utils.Utils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public class StickerInputBar extends RelativeLayout
    implements View.OnClickListener, View.OnFocusChangeListener,
    LifecycleOwner {
  /**
   * Root layout whose background is painted by setBackgroundColor and by every frame of the color
   * animation.
   */
  private ViewGroup container;
  private EmojiAppCompatEditText editText;
  private ImageView mediaButton;
  private ImageView emojiButton;
  private ImageView sendButton;
  private ImageView audioButton;
  private StickerFrame stickerFrame;
  private FrameLayout panel;
  private LayoutInputBarBinding binding;
  @ColorInt private int backgroundColor;
  @ColorInt private int flashColor;
  @ColorInt private int activeColor;
  /**
   * Paths and names of the last sent media. onAttachClick refuses a new pick while photoPath or
   * videoPath is non-empty, and clearInput resets all of them to empty strings.
   */
  private String photoPath;
  private String photoName;
  private String videoPath;
  private String videoName;
  private String audioPath;
  private String audioName;
  private int recordDuration;
  private Lifecycle lifecycle;
  @ColorInt private int iconColor;
  private InputBarActionHandler actionHandler;
  private GiphyAdapter giphyAdapter;
  private boolean enableText = false;
  private boolean enableAudio = false;
  private boolean enablePhotoAndVideo = false;
  private boolean enterKeyToSend = false;
  private boolean enableGiphy = false;
  private boolean enableAutoDelete = false;
  /**
   * Copied into every outgoing InputBarData. Within this class it is only assigned by
   * animateBackgroundColor, which sets it to 0. The color setters recolor only while it is 0.
   */
  private int flashChatDuration = 0;
  private StickersKeyboardController keyboardController;
  private FragmentManager fragmentManager;
  private RecordAudioDialogFragment recordAudioDialog;
  /**
   * On any edit, collapses the action buttons into the expand button and shows or hides the send
   * button to match the new text.
   */
  private final TextWatcher textWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
      animatePanel(true);
      toggleSendButton();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
  };
  /**
   * Consumes the IME Done or Send action only when enterKeyToSend is on. It returns true even when
   * the trimmed text is empty and nothing is sent. Returning false lets the editor handle any
   * other action normally.
   */
  private final TextView.OnEditorActionListener editorActionListener =
      new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
          if (enterKeyToSend && (actionId == EditorInfo.IME_ACTION_DONE
                                 || actionId == EditorInfo.IME_ACTION_SEND)) {
            if (actionHandler != null && editText.getText() != null &&
                !editText.getText().toString().trim().isEmpty()) {
              final InputBarData inputBarData = new InputBarData(InputBarData.Type.TEXT);
              inputBarData.setFlashDuration(flashChatDuration);
              inputBarData.setText(editText.getText().toString().trim());
              actionHandler.onSend(inputBarData);
            }
            return true;
          }
          return false;
        }
      };
  /**
   * Receives the result from the record dialog. The audio path, a generated ".m4a" name and the
   * duration are stored even without a handler. The AUDIO message also carries the current
   * untrimmed text, and its flash duration is 20 when autoDelete is set, otherwise 0.
   */
  private final RecordAudioDialogFragment.OnInteractionListener interactionListener
      = new RecordAudioDialogFragment.OnInteractionListener() {
    @Override
    public void onRecordCompleted(String audioPath, int recordDuration, boolean autoDelete) {
      StickerInputBar.this.audioPath = audioPath;
      StickerInputBar.this.audioName = FileUtil.generateFileName() + ".m4a";
      StickerInputBar.this.recordDuration = recordDuration;
      if (actionHandler != null) {
        final InputBarData inputBarData = new InputBarData(InputBarData.Type.AUDIO);
        inputBarData.setFlashDuration(autoDelete ? 20 : 0);
        if (editText.getText() != null) {
          inputBarData.setText(editText.getText().toString());
        }
        inputBarData.setAudioPath(StickerInputBar.this.audioPath);
        inputBarData.setAudioName(audioName);
        inputBarData.setAudioDuration(recordDuration);
        actionHandler.onSend(inputBarData);
      }
    }

    @Override
    public void onRecordViewClicked(View view) {
      if (actionHandler != null) {
        actionHandler.onRecordViewClicked(view);
      }
    }
  };

  /**
   * Only inflates and reads attributes here. View fields stay null until onFinishInflate binds
   * them, so the bar must come from XML inflation before its other methods are used.
   */
  public StickerInputBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    readAttributes(attrs, context);
  }

  /**
   * show=true collapses every child of layoutActions into the single expand button. show=false
   * restores the buttons through updateViewVisibility, which hides btnExpand again. The btnExpand
   * checks make repeat calls no-ops: a second show while btnExpand is VISIBLE changes nothing.
   */
  private void animatePanel(boolean show) {
    if (show && binding.btnExpand.getVisibility() == GONE) {
      Transition transition = new ChangeBounds();
      transition.setDuration(300L);
      // The delayed transition must begin before the visibility changes so that ChangeBounds
      // animates them over 300 ms instead of jumping.
      TransitionManager.beginDelayedTransition(binding.layoutInput, transition);
      for (int i = 0; i < binding.layoutActions.getChildCount(); i++) {
        View childAt = binding.layoutActions.getChildAt(i);
        if (childAt != null) {
          childAt.setVisibility(GONE);
        }
      }
      binding.btnExpand.setVisibility(VISIBLE);
    } else if (!show & binding.btnExpand.getVisibility() == VISIBLE) {
      Transition transition = new ChangeBounds();
      transition.setDuration(300L);
      TransitionManager.beginDelayedTransition(binding.layoutInput, transition);
      updateViewVisibility();
      if (enableAudio) {
        audioButton.setVisibility(VISIBLE);
      }
    }
  }

  private void setupGiphyAdapter() {
    // When Giphy is unavailable, giphyAdapter stays null and the search pipeline is never bound.
    if (Utils.isGiphyAvailable(getContext())) {
      ViewPreloadSizeProvider viewPreloader = new ViewPreloadSizeProvider<>();
      final RequestBuilder requestBuilder =
          Glide.with(this).asDrawable();
      giphyAdapter = new GiphyAdapter(viewPreloader, requestBuilder, this::onGiphySelected);
      binding.rvGif.setLayoutManager(new LinearLayoutManager(getContext(),
          LinearLayoutManager.HORIZONTAL, false));
      binding.rvGif.setAdapter(giphyAdapter);
      bindGiphySearch();
    }
  }

  /**
   * Built lazily. The listener and active color are applied only here, so a later setActiveColor
   * call does not reach a dialog that already exists.
   */
  private void createRecordAudioDialog() {
    recordAudioDialog = RecordAudioDialogFragment.newInstance(90);
    recordAudioDialog.setCancelable(true);
    recordAudioDialog.setOnInteractionListener(interactionListener);
    recordAudioDialog.setActiveColor(activeColor);
  }

  /**
   * Needs bindViews and the binding to be ready. The controller receives the root view, the
   * sticker frame, the panels and the buttons as wired here.
   */
  private void initKeyboardController() {
    keyboardController =
        new StickersKeyboardController.Builder(getContext().getApplicationContext())
            .withStickerFrame(stickerFrame)
            .withRootView(getRootView())
            .withToggleButton(emojiButton)
            .withEditText(editText)
            .withBottomPanel(panel)
            .withStickerPanel(binding.layoutStickers)
            .withEmojiButton(audioButton)
            .withKeyboardButton(mediaButton)
            .withInputBar(this)
            .build();
    // Makes the bar itself focusable in touch mode and requests focus for it.
    setFocusableInTouchMode(true);
    requestFocus();
  }

  private void readAttributes(AttributeSet attrs, Context context) {
    // Inflates and attaches the bound layout to this view before attributes are read. This is why
    // onFinishInflate can test binding for null.
    binding = LayoutInputBarBinding.inflate(LayoutInflater.from(context), this, true);
    iconColor = ThemeUtil.getColorFromAttr(context, R.attr.inputBarIconColor);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StickerInputBar, 0, 0);
    // Every flag defaults to false when the attribute is absent. enterKeyToSend is not read from
    // XML and is only set through setEnterKeyToSend.
    enableText = a.getBoolean(R.styleable.StickerInputBar_enableText, false);
    enablePhotoAndVideo = a.getBoolean(R.styleable.StickerInputBar_enablePhotoAndVideo, false);
    enableAudio = a.getBoolean(R.styleable.StickerInputBar_enableAudio, false);
    enableAutoDelete = a.getBoolean(R.styleable.StickerInputBar_enableAutoDelete, false);
    enableGiphy = a.getBoolean(R.styleable.StickerInputBar_enableGiphy, false);
    backgroundColor = ContextCompat.getColor(getContext(),
        com.mingle.global.R.color.input_bar_background);
    flashColor = ContextCompat.getColor(getContext(), com.mingle.global.R.color.flash_chat);
    activeColor = ContextCompat.getColor(getContext(), R.color.active);
    // The TypedArray is returned to the system once the values are copied out.
    a.recycle();
  }

  /**
   * The query argument is ignored. The list is emptied on each debounced query so old results do
   * not show while the new listing loads.
   */
  private void clearGiphySearch(CharSequence it) {
    giphyAdapter.submitList(null);
  }

  private void updateLoadingState(final NetworkState networkState) {
    // The spinner shows only while the GIF list is visible and the current listing reports
    // RUNNING. Any other status, or a hidden list, hides it.
    binding.progressGif.setVisibility(
        binding.rvGif.getVisibility() == VISIBLE &&
        networkState.getStatus() == Status.RUNNING ?
            VISIBLE : GONE
    );
  }

  // Interpolates the background between the flash color and the normal background color in HSV space
  private void applyAnimatedColor(float[] hsv, float[] startHsv, float[] endHsv,
                                  final ValueAnimator animation) {
    // Linear per-channel blend. At fraction 0.5, a hue going from 0 to 120 gives 60. Hue is
    // blended straight across the number range, so 350 to 10 passes through 180 rather than
    // wrapping around 0.
    hsv[0] =
        startHsv[0] + (endHsv[0] - startHsv[0]) * animation
            .getAnimatedFraction();
    hsv[1] =
        startHsv[1] + (endHsv[1] - startHsv[1]) * animation
            .getAnimatedFraction();
    hsv[2] =
        startHsv[2] + (endHsv[2] - startHsv[2]) * animation
            .getAnimatedFraction();
    container.setBackgroundColor(Color.HSVToColor(hsv));
    // Icon and text colors are reapplied on every frame along with the background.
    applyIconColor(iconColor);
    editText.setTextColor(ContextCompat.getColor(getContext(),
        com.mingle.global.R.color.text_primary));
  }

  /**
   * Closes the GIF panel only when a handler received the selection.
   */
  private Unit onGiphySelected(GiphyData giphyData) {
    // Returns Unit.INSTANCE because GiphyAdapter takes this method as a Kotlin function.
    if (actionHandler != null) {
      actionHandler.onGiphySelected(giphyData);
      setGifPanelVisible(false);
    }
    return Unit.INSTANCE;
  }

  /**
   * Swaps the message input row for the GIF search row, or back, and tells the handler. The soft
   * keyboard is moved to the field that becomes visible.
   */
  private void setGifPanelVisible(boolean visible) {
    binding.layoutGifSearch.setVisibility(visible ? VISIBLE : GONE);
    binding.rvGif.setVisibility(visible ? VISIBLE : GONE);
    binding.layoutInput.setVisibility(visible ? GONE : VISIBLE);
    if (actionHandler != null) {
      actionHandler.onGifPanelVisibilityChanged(visible);
    }

    if (visible) {
      ThemeUtil.tintImageView(binding.btnGif, R.drawable.ic_gif,
          activeColor, true);
      KeyboardUtils.showKeyboard(getContext(), binding.edtGifSearch);
      // Opening the GIF panel closes any sticker, photo-picker or bottom panel that is open.
      hideAllPanels();
    } else {
      ThemeUtil.tintImageView(binding.btnGif, R.drawable.ic_gif,
          iconColor, true);
      KeyboardUtils.showKeyboard(getContext(), binding.edtMessage);
    }
  }

  private void setListeners() {
    binding.btnExpand.setOnClickListener(this);
    sendButton.setOnClickListener(this);
    editText.addTextChangedListener(textWatcher);
    editText.setOnEditorActionListener(editorActionListener);
    editText.setOnFocusChangeListener(this);
    editText.setOnClickListener(this);
    binding.btnGif.setOnClickListener(this);
    binding.btnCloseGif.setOnClickListener(this);
  }

  private void toggleSendButton() {
    // Hides the send button when the trimmed text is empty, so "   " counts as empty. A null
    // Editable falls through to VISIBLE.
    if (editText.getText() != null && editText.getText().toString().trim().isEmpty()) {
      sendButton.setVisibility(GONE);
    } else {
      sendButton.setVisibility(VISIBLE);
    }
  }

  /**
   * The return value comes from the handler's onHidePhotoPicker, not from whether the sticker
   * layout was visible. It is false when no handler is set.
   */
  public boolean hideStickerPanel() {
    binding.layoutStickers.setVisibility(GONE);
    if (actionHandler != null) {
      return actionHandler.onHidePhotoPicker();
    }
    return false;
  }

  /**
   * Reports whether the panel was visible before this call hid it, which lets hideAllPanels stop
   * at the first panel it actually closed.
   */
  public boolean hidePanelFrame() {
    boolean isVisible = panel.getVisibility() == VISIBLE;
    panel.setVisibility(GONE);
    return isVisible;
  }

  public void resetStickerFrame() {
    this.stickerFrame.addEmojiFragment();
  }

  public boolean isRecording() {
    // False when the dialog was never created.
    return recordAudioDialog != null && recordAudioDialog.isRecording();
  }

  public boolean isGifPanelVisible() {
    return binding.rvGif.getVisibility() == VISIBLE;
  }

  /**
   * Allows only one media item at a time. A stored photo is checked before a stored video, and
   * both error strings are formatted with a limit of 1.
   */
  public void onAttachClick() {
    if (!TextUtils.isEmpty(photoPath)) {
      if (actionHandler != null) {
        actionHandler.onError(getContext().getString(
            com.mingle.global.R.string.max_photo_count_reached, 1));
      }
    } else if (!TextUtils.isEmpty(videoPath)) {
      if (actionHandler != null) {
        actionHandler.onError(getContext().getString(
            com.mingle.global.R.string.max_video_count_reached, 1));
      }
    } else {
      if (actionHandler != null) {
        actionHandler.onGalleryClick();
      }
    }
  }

  /**
   * Creates the dialog if needed. When a FragmentManager is set and the dialog is not visible, it
   * is shown and executePendingTransactions attaches it at once. startRecording then runs whether
   * or not the dialog was shown.
   */
  public void showRecordAudio() {
    if (recordAudioDialog == null) {
      createRecordAudioDialog();
    }
    if (fragmentManager != null && !recordAudioDialog.isVisible()) {
      recordAudioDialog.show(fragmentManager, RecordAudioDialogFragment.class.getSimpleName());
      fragmentManager.executePendingTransactions();
    }
    if (recordAudioDialog != null) {
      recordAudioDialog.startRecording();
    }
  }

  /**
   * With text disabled, the editor and emoji button become INVISIBLE rather than GONE, so they
   * keep their layout space. btnExpand is always hidden, which returns the bar to its expanded
   * state.
   */
  protected void updateViewVisibility() {
    if (enableText) {
      editText.setVisibility(View.VISIBLE);
      emojiButton.setVisibility(View.VISIBLE);
    } else {
      editText.setVisibility(View.INVISIBLE);
      emojiButton.setVisibility(View.INVISIBLE);
    }
    toggleSendButton();
    audioButton.setVisibility(enableAudio ? VISIBLE : GONE);
    if (enablePhotoAndVideo) {
      mediaButton.setVisibility(VISIBLE);
    } else {
      mediaButton.setVisibility(GONE);
    }
    binding.btnGif.setVisibility(enableGiphy ? VISIBLE : GONE);
    binding.btnExpand.setVisibility(GONE);
  }

  /**
   * Reads the picker's extras. A video path takes precedence over a photo path. The later
   * setFlashDuration call overrides the earlier one, so the final value is 20 when auto_delete is
   * true and 0 otherwise. Visibility is refreshed on every OK result, even when neither path is
   * present.
   */
  public void onMediaResult(int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK) {
      String videoPath = data.getStringExtra("video_path");
      String photoPath = data.getStringExtra("photo_path");
      boolean autoDelete = data.getBooleanExtra("auto_delete", false);
      if (!TextUtils.isEmpty(videoPath)) {
        this.videoPath = videoPath;
        videoName = FileUtil.generateFileName();
        if (actionHandler != null) {
          final InputBarData inputBarData = new InputBarData(InputBarData.Type.VIDEO);
          inputBarData.setFlashDuration(flashChatDuration);
          inputBarData.setText(editText.getText().toString());
          inputBarData.setVideoPath(this.videoPath);
          inputBarData.setVideoName(videoName);
          inputBarData.setFlashDuration(autoDelete ? 20 : 0);
          actionHandler.onSend(inputBarData);
        }
      } else if (!TextUtils.isEmpty(photoPath)) {
        // The image at photoPath is processed before its path is stored and sent. The photo name
        // gets ".jpg", while the video name has no extension.
        ImageUtil.processImage(getContext(), photoPath);
        this.photoPath = photoPath;
        photoName = FileUtil.generateFileName() + ".jpg";
        if (actionHandler != null) {
          final InputBarData inputBarData = new InputBarData(InputBarData.Type.PHOTO);
          inputBarData.setFlashDuration(flashChatDuration);
          inputBarData.setText(editText.getText().toString());
          inputBarData.setPhotoPath(this.photoPath);
          inputBarData.setPhotoName(photoName);
          inputBarData.setFlashDuration(autoDelete ? 20 : 0);
          actionHandler.onSend(inputBarData);
        }
      }

      updateViewVisibility();
    }
  }

  public EmojiAppCompatEditText getEditTextMessage() {
    return editText;
  }

  public boolean getEnableAutoDelete() {
    return enableAutoDelete;
  }

  public int getFlashChatDuration() {
    return flashChatDuration;
  }

  @NonNull
  @Override
  public Lifecycle getLifecycle() {
    // The registry is created on first use, so the casts in onAttachedToWindow and
    // onDetachedFromWindow always see a LifecycleRegistry.
    if (lifecycle == null) {
      lifecycle = new LifecycleRegistry(this);
    }
    return lifecycle;
  }

  public StickersKeyboardController.KeyboardVisibilityChangeListener getTextKeyboardVisibleListener() {
    // Returns a listener owned by the keyboard controller, which exists only after
    // onFinishInflate.
    return keyboardController.internalListener;
  }

  @Override
  protected void onAttachedToWindow() {
    ((LifecycleRegistry) getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    super.onAttachedToWindow();
  }

  @Override
  public void onClick(View v) {
    if (v == mediaButton) {
      onAttachClick();
    } else if (v == sendButton) {
      // The limit is checked on the untrimmed length. A 501-character text made mostly of spaces
      // is still rejected, while a shorter text is sent trimmed.
      if (editText.getText() != null
          && editText.getText().toString().length() > 500) {
        if (actionHandler != null) {
          actionHandler.onError(getContext().getString(
              com.mingle.global.R.string.max_text_length_exceeded, 500));
        }
      } else if (actionHandler != null && editText.getText() != null
          && !editText.getText().toString().trim().isEmpty()) {
        final InputBarData inputBarData = new InputBarData(InputBarData.Type.TEXT);
        inputBarData.setFlashDuration(flashChatDuration);
        inputBarData.setText(editText.getText().toString().trim());
        actionHandler.onSend(inputBarData);
      }
    } else if (v == binding.btnExpand) {
      // The expand button restores the full set of action buttons, and a tap on the editor
      // collapses them again.
      animatePanel(false);
    } else if (v == editText) {
      animatePanel(true);
    } else if (v == binding.btnCloseGif) {
      binding.progressGif.setVisibility(GONE);
      setGifPanelVisible(false);
    } else if (v == binding.btnGif) {
      setGifPanelVisible(true);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    ((LifecycleRegistry) getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
    GiphyManagement.getInstance().releaseDataSource();
    super.onDetachedFromWindow();
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // The order matters. Fields must be bound before the keyboard controller is built, and the
    // controller must exist before animateBackgroundColor, whose frames call applyIconColor. A
    // duration of 0 jumps straight to the normal background.
    if (binding != null) {
      bindViews();
      initKeyboardController();
      setupGiphyAdapter();
      setListeners();
      updateViewVisibility();
      animateBackgroundColor(0);
    }
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    // Gaining focus collapses the actions. Losing focus restores them.
    animatePanel(hasFocus);
  }

  public void clearInput() {
    // The watcher is detached so that clearing the text does not collapse the actions or re-toggle
    // the send button. The send button is hidden directly instead.
    editText.removeTextChangedListener(textWatcher);
    editText.setText("");
    editText.addTextChangedListener(textWatcher);
    photoPath = "";
    photoName = "";
    videoPath = "";
    videoName = "";
    audioPath = "";
    audioName = "";
    sendButton.setVisibility(GONE);
  }

  public void setActiveColor(int activeColor) {
    this.activeColor = activeColor;
  }

  @Override
  public void setBackgroundColor(int backgroundColor) {
    this.backgroundColor = backgroundColor;
    container.setBackgroundColor(this.backgroundColor);
    if (flashChatDuration == 0) {
      animateBackgroundColor(0);
    }
  }

  /**
   * Embeds the record dialog fragment into record_audio_container. setFragmentManager must have
   * been called first, because fragmentManager is used here without a null check.
   */
  public void setEnableAudio(boolean enableAudio) {
    this.enableAudio = enableAudio;
    updateViewVisibility();
    if (recordAudioDialog == null) {
      createRecordAudioDialog();
    }
    final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    fragmentTransaction.replace(R.id.record_audio_container, recordAudioDialog);
    fragmentTransaction.commit();
  }

  @SuppressWarnings("unused")
  public void setEnableAutoDelete(boolean enableAutoDelete) {
    this.enableAutoDelete = enableAutoDelete;
    // Only reaches a dialog that already exists. A dialog created later by createRecordAudioDialog
    // is not given this flag.
    if (recordAudioDialog != null) {
      recordAudioDialog.setEnableAutoDelete(enableAutoDelete);
    }
  }

  public void setEnablePhotoAndVideo(boolean enablePhotoAndVideo) {
    this.enablePhotoAndVideo = enablePhotoAndVideo;
    updateViewVisibility();
  }

  public void setEnableText(boolean enableText) {
    this.enableText = enableText;
    if (!enableText) {
      // Clearing the text fires the text watcher before visibility is recomputed.
      editText.setText("");
    }
    updateViewVisibility();
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    if (binding != null) {
      // Children are enabled or disabled along with the bar, and the whole bar is dimmed to 0.7
      // alpha while disabled.
      editText.setEnabled(enabled);
      emojiButton.setEnabled(enabled);
      sendButton.setEnabled(enabled);
      audioButton.setEnabled(enabled);
      mediaButton.setEnabled(enabled);
      binding.btnGif.setEnabled(enabled);
      if (enabled) {
        setAlpha(1.0f);
      } else {
        setAlpha(0.7f);
      }
    }
  }

  public void setEnterKeyToSend(boolean enterKeyToSend) {
    this.enterKeyToSend = enterKeyToSend;
    if (editText != null) {
      // Send mode makes the keyboard show a Send action and forces a single line, so Enter raises
      // the editor action that editorActionListener handles instead of inserting a newline.
      if (enterKeyToSend) {
        editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        editText.setSingleLine(true);
      } else {
        editText.setImeOptions(EditorInfo.IME_ACTION_NONE);
        editText.setSingleLine(false);
      }
    }
  }

  public void setFlashColor(int flashColor) {
    this.flashColor = flashColor;
  }

  public void setFragmentManager(FragmentManager fragmentManager) {
    this.fragmentManager = fragmentManager;
  }

  public void setHint(String hint) {
    editText.setHint(hint);
  }

  public void setIconColor(int iconColor) {
    this.iconColor = iconColor;
    if (flashChatDuration == 0) {
      applyIconColor(iconColor);
    }
  }

  private void applyIconColor(int iconColor) {
    keyboardController.setInactiveTint(iconColor);
    keyboardController.setActiveTint(activeColor);
    // The emoji button takes the active tint while the sticker frame is visible, otherwise the
    // inactive one. Send, close-GIF and the progress spinner always use activeColor.
    if (stickerFrame.getVisibility() == VISIBLE) {
      keyboardController.applyIconTint(emojiButton,
          keyboardController.getKeyboardIconRes(), activeColor);
    } else {
      keyboardController.applyIconTint(emojiButton,
          keyboardController.getKeyboardIconRes(), iconColor);
    }
    ThemeUtil.tintImageView(sendButton, R.drawable.ic_send,
        activeColor, true);
    ThemeUtil.tintImageView(binding.btnCloseGif, R.drawable.ic_close,
        activeColor, true);
    ThemeUtil.tintImageView(mediaButton, R.drawable.ic_media,
        iconColor, true);
    ThemeUtil.tintImageView(audioButton, R.drawable.ic_microphone,
        iconColor, true);
    ThemeUtil.tintImageView(binding.btnExpand, R.drawable.ic_expand,
        iconColor, true);
    ThemeUtil.tintImageView(binding.btnGif, R.drawable.ic_gif,
        iconColor, true);
    binding.progressGif.getIndeterminateDrawable()
        .setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
  }

  public void setInputBarActionHandler(InputBarActionHandler inputBarActionHandler) {
    this.actionHandler = inputBarActionHandler;
  }

  public boolean hideAllPanels() {
    // Short-circuits at the first panel that reports being closed. For example, if the sticker
    // frame was visible, hideStickerPanel and hidePanelFrame are not called.
    return keyboardController.hideStickerFrameIfVisible()
           || hideStickerPanel()
           || hidePanelFrame();
  }

  private void bindGiphySearch() {
    // Search text is debounced by 500 ms, moved to the main thread, clears the list, and becomes a
    // query string. It is then turned from a Flowable into LiveData, and each query maps to a new
    // Listing. RxTextView also emits the field's current text on subscription.
    final LiveData<Listing<GiphyData>> giphySearchResult =
        Transformations.map(
            LiveDataReactiveStreams.fromPublisher(
                RxTextView.textChanges(binding.edtGifSearch)
                    .debounce(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(this::clearGiphySearch)
                    .map(CharSequence::toString)
                    .toFlowable(BackpressureStrategy.MISSING)),

            query -> GiphyManagement.getInstance().createListing(query)
        );
    final LiveData<PagedList<GiphyData>> pagedListLiveData =
        Transformations.switchMap(giphySearchResult, Listing::getPagedList);
    pagedListLiveData.observe(this, giphyAdapter::submitList);

    final LiveData<NetworkState> networkStateLiveData =
        Transformations.switchMap(giphySearchResult, Listing::getNetworkState);
    networkStateLiveData.observe(this, this::updateLoadingState);
  }

  private void bindViews() {
    // Copies the bound views into fields. Every other setup step depends on these, so this must
    // run first.
    container = binding.layoutRoot;
    editText = binding.edtMessage;
    mediaButton = binding.btnMedia;
    emojiButton = binding.btnEmoji;
    sendButton = binding.btnSend;
    audioButton = binding.btnAudio;
    stickerFrame = binding.stickerFrame;
    panel = binding.layoutPanel;
  }

  public void disableWithHint(String hint) {
    editText.setHint(hint);
    // Restores the action buttons before disabling the bar, so it does not stay collapsed while
    // disabled.
    animatePanel(false);
    setEnabled(false);
  }

  public void enableWithDefaultHint() {
    editText.setHint(getContext().getString(com.mingle.global.R.string.input_hint));
    setEnabled(true);
  }

  public void animateBackgroundColor(final int duration) {
    // Resets flashChatDuration so later color setters apply again. The animation runs from
    // flashColor to backgroundColor in HSV; duration 0 applies the end color on the first frame.
    // The handler's onFlashAnimationEnd fires once the animation ends.
    flashChatDuration = 0;
    final float[] startHsv = new float[3];
    final float[] endHsv = new float[3];
    final float[] hsv = new float[3];
    Color.colorToHSV(flashColor, startHsv);
    Color.colorToHSV(backgroundColor, endHsv);
    ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
    anim.setDuration(duration);
    anim.setRepeatCount(0);
    anim.addUpdateListener(animation -> applyAnimatedColor(hsv, startHsv, endHsv, animation));
    anim.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        if (actionHandler != null) {
          actionHandler.onFlashAnimationEnd();
        }
      }
    });
    anim.start();
  }
}
