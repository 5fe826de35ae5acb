/*
 * Runs a camera screen where the user picks Photo or Video from a snapping horizontal list and
 * captures with one button, reporting results to a CameraActivity host. A camera mode change
 * disables the buttons until onCameraOpened enables them again. A capture asked for in the wrong
 * mode switches mode and leaves activeMode (plus videoFile for video) for onCameraOpened to carry
 * out. A recording shows a ten-second countdown, ticked on a scheduled executor and posted to the
 * main handler, along with an animated progress bar and a delayed runnable that stops it at the
 * limit. Photos are saved as JPEG and reported through a PictureTakenEvent handled by onEvent.
 */
package com.mingle.twine.fragments.mymedia;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.mingle.global.utils.Log;
import com.mingle.global.utils.ScreenUtil;
import com.mingle.global.utils.StorageUtil;
import com.mingle.twine.activities.mymedia.CameraActivity;
import com.mingle.twine.databinding.FragmentCameraBinding;
import com.mingle.twine.delegates.Debounceable;
import com.mingle.twine.models.eventbus.DeepImpactEvent;
import com.mingle.twine.models.eventbus.PictureTakenEvent;
import com.mingle.twine.utils.TwineUtils;
import com.mingle.twine.views.adapters.CameraModesAdapter;
import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Retained across configuration changes, so its fields, executor and pending capture state outlive
 * each view and binding.
 */
public class CameraFragment extends AbstractCameraFragment {
   // Maximum video length; also the progress bar's range
   private static final int COUNTDOWN_MAX_TIME_MS = 10000;

   /**
    * Finds the item the list settles on; snapToCenteredItem reads the mode from it after scrolling
    * stops.
    */
   private final PagerSnapHelper snapHelper = new PagerSnapHelper();
   /**
    * Main-thread handler for delayed snap checks, the recording time limit, and countdown text
    * updates coming from the executor thread.
    */
   private final Handler handler = new Handler(Looper.getMainLooper());
   /**
    * Kept as one instance so removeCallbacks in scheduleSnapToPage can cancel an earlier pending
    * snap.
    */
   private final Runnable snapRunnable = this::snapToCenteredItem;
   /**
    * Single background thread used only to tick the countdown; views are changed through handler,
    * not from this thread.
    */
   private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
   /**
    * The same instance is posted in showRecordingUi and removed in resetRecordingUi, so a stop
    * before the limit cancels the timeout.
    */
   private final Runnable stopRunnable = this::onRecordingTimeout;
   private FragmentCameraBinding binding;
   private CameraModesAdapter modesAdapter;
   /**
    * Last list position tapped; a newly created view scrolls the list to it.
    */
   private int selectedPosition;
   /**
    * Periodic countdown tick, replaced on each startProgressTimer and cancelled in
    * stopProgressTimer.
    */
   private ScheduledFuture countdownTask;
   private ObjectAnimator progressAnimator;
   /**
    * Capture waiting for onCameraOpened after a mode switch: VIDEO starts recording, PICTURE takes
    * a photo; set to null after one use.
    */
   private Mode activeMode;
   /**
    * UI mode, "Photo" or "Video", that decides what the capture button does; stays null when no
    * mode is allowed.
    */
   private String modeName;
   /**
    * Output file for a video start deferred by a mode switch; set to null as soon as takeVideo has
    * been called with it.
    */
   private File videoFile;
   /**
    * True from the request to record until stopRecording, including while a mode switch is still
    * pending.
    */
   private boolean recording = false;

   /**
    * A false allowPhoto drops the Photo mode, a false allowVideo drops Video, and a false
    * useGallery hides the gallery button. With both mode flags false no mode is selected and the
    * capture button does nothing.
    */
   public static CameraFragment newInstance(boolean allowPhoto, boolean allowVideo, boolean useGallery, boolean updateMediaStore) {
      CameraFragment cameraFragment = new CameraFragment();
      Bundle args = new Bundle();
      args.putBoolean("isPhotoOnly", allowPhoto);
      args.putBoolean("isVideoOnly", allowVideo);
      args.putBoolean("ENABLE_GALLERY", useGallery);
      args.putBoolean("updateMediaStore", updateMediaStore);
      cameraFragment.setArguments(args);
      return cameraFragment;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Keeps this instance across configuration changes, so recording state survives while only
      // the view is rebuilt.
      setRetainInstance(true);
   }

   @Override
   public void onDestroy() {
      // Shut down with the fragment, not its view, since the instance is retained and a recreated
      // view schedules its countdown on this executor again.
      executor.shutdown();
      super.onDestroy();
   }

   /**
    * Completes a photo started in onPictureTaken, on the main thread: a URI goes to a
    * CameraActivity host, an error closes the screen, and an event with neither is ignored.
    */
   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onEvent(PictureTakenEvent event) {
      if (event.getUri() != null) {
         Activity activity = getActivity();
         if (activity instanceof CameraActivity) {
            ((CameraActivity) activity).onPhotoUriReceived(event.getUri());
         }
      } else if (event.getError() != null) {
         withActivity(Activity::finish);
      }
   }

   @Override
   protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState) {
      this.binding = FragmentCameraBinding.inflate(inflater, container, false);
      // Starts with a full ring and the text "10" (10000 ms in whole seconds) before any
      // recording.
      this.binding.progressBar.setProgress(COUNTDOWN_MAX_TIME_MS);
      this.binding.progressBar.setMax(COUNTDOWN_MAX_TIME_MS);
      this.binding.progressBar.setSecondaryProgress(COUNTDOWN_MAX_TIME_MS);
      this.binding.countdownText.setText(String.valueOf(TimeUnit.MILLISECONDS.toSeconds((long) COUNTDOWN_MAX_TIME_MS)));
      // The size methods read measured sizes and positions, so they are deferred to a layout
      // callback instead of running here.
      TwineUtils.onGlobalLayoutOnce(this.binding.countdownText, this::updateCircleSize);
      TwineUtils.onGlobalLayoutOnce(this.binding.controlsLayout, this::updateBottomMargin);
      List<String> cameraModes = new ArrayList<>(2);
      cameraModes.add("Photo");
      cameraModes.add("Video");

      // A missing bundle keeps both modes and leaves the gallery button as the layout defines it;
      // the defaults of true do the same for a missing key.
      Bundle arguments = getArguments();
      if (arguments != null) {
         if (!(arguments.getBoolean("isPhotoOnly", true))) cameraModes.remove("Photo");
         if (!(arguments.getBoolean("isVideoOnly", true))) cameraModes.remove("Video");

         if (arguments.getBoolean("ENABLE_GALLERY", true)) {
            binding.galleryButton.setVisibility(View.VISIBLE);
         } else {
            binding.galleryButton.setVisibility(View.GONE);
         }
      }

      // The first remaining mode is selected before the adapter exists, which works because
      // selectMode only touches the camera view and icons. With an empty list, modeName stays
      // unset.
      if (cameraModes.size() > 0) {
         modeName = cameraModes.get(0);
         selectMode(modeName);
      }

      modesAdapter = new CameraModesAdapter(
            cameraModes,
            this::onModeSelected
      );
      this.binding.modesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
      this.binding.modesRecyclerView.setAdapter(modesAdapter);
      this.binding.modesRecyclerView.scrollToPosition(selectedPosition);
      // Selection follows the item PagerSnapHelper settles on: both scroll idle and touch release
      // schedule a snap check.
      this.binding.modesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
         @Override
         public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
               scheduleSnapToPage();
            }
         }
      });

      this.binding.modesRecyclerView.setOnTouchListener(this::onTouchRelease);

      snapHelper.attachToRecyclerView(this.binding.modesRecyclerView);
      OnClickListener onClickListener = new OnClickListener();
      binding.closeButton.setOnClickListener(onClickListener);
      binding.switchCameraButton.setOnClickListener(onClickListener);
      binding.galleryButton.setOnClickListener(onClickListener);
      binding.captureButton.setOnClickListener(onClickListener);
      // Capture and camera switch stay disabled until onCameraOpened reports the camera ready.
      binding.switchCameraButton.setEnabled(false);
      binding.captureButton.setEnabled(false);

      setupCameraListener();

      return this.binding.getRoot();
   }

   @Override
   public void pauseRecording() {
      if (recording) {
         stopRecording(true);
      }
   }

   @Override
   public void stopRecording(boolean showResult) {
      if (recording) {
         try {
            binding.cameraView.stopVideo();
            resetRecordingUi();
         } catch (Exception e) {
            Log.logException(e);
         } finally {
            recording = false;
         }
      }
   }

   @Override
   public void capturePhoto() {
      if (!recording) {
         requestPhotoCapture();
      }
   }

   @Override
   public void onStop() {
      super.onStop();
      if (recording) {
         stopRecording(false);
      }
   }

   private void startVideoRecording(@NonNull FragmentActivity activity) {
      try {
         // Set first so that onCameraOpened, reached after a mode switch, knows the start is still
         // wanted.
         recording = true;
         File externalFilesDir = StorageUtil.getStorageDir(activity);
         videoFile = new File(externalFilesDir, TwineUtils.generateRandomId() + ".mp4");

         // In another mode the camera must switch first: the buttons are disabled, videoFile is
         // kept, and activeMode marks the pending start for onCameraOpened.
         if (!Mode.VIDEO.equals(binding.cameraView.getMode())) {
            binding.switchCameraButton.setEnabled(false);
            binding.captureButton.setEnabled(false);
            binding.cameraView.setMode(Mode.VIDEO);
            activeMode = Mode.VIDEO;
         } else {
            // Already in VIDEO mode, so recording starts at once; clearing videoFile keeps
            // onCameraOpened from starting it a second time.
            binding.cameraView.takeVideo(videoFile);
            showRecordingUi();
            videoFile = null;
         }
      } catch (Exception e) {
         Log.logException(e);
      }
   }

   private void takePicture(@NonNull FragmentActivity activity) {
      // Mirrors startVideoRecording: outside PICTURE mode the shot is deferred to onCameraOpened
      // through activeMode, otherwise it is taken now.
      if (!Mode.PICTURE.equals(binding.cameraView.getMode())) {
         binding.switchCameraButton.setEnabled(false);
         binding.captureButton.setEnabled(false);
         binding.cameraView.setMode(Mode.PICTURE);
         activeMode = Mode.PICTURE;
      } else {
         binding.cameraView.takePicture();
      }
   }

   /**
    * In Video mode the capture button starts recording when idle and stops it when recording.
    */
   private void toggleRecording() {
      if (recording) {
         stopRecording(false);
      } else {
         requestVideoRecording();
      }
   }

   private void startProgressTimer() {
      // Clearing any earlier timer first also resets the bar to 0, which is where the animator
      // then starts from.
      stopProgressTimer();
      binding.countdownLayout.setVisibility(View.VISIBLE);
      final long startTime = SystemClock.elapsedRealtime();
      // Ticks once a second starting now; each tick hands the text update to the main thread,
      // because views must not be changed from the executor thread.
      countdownTask = this.executor.scheduleWithFixedDelay(
            () -> this.postCountdownUpdate(startTime),
            0,
            1,
            TimeUnit.SECONDS
      );
      if (progressAnimator != null) progressAnimator.cancel();
      // Given a single value, ObjectAnimator starts from the current progress (0 here) and fills
      // the bar to 10000 over 10000 ms, matching the time limit.
      progressAnimator = ObjectAnimator.ofInt(binding.progressBar, "progress", COUNTDOWN_MAX_TIME_MS);
      progressAnimator.setDuration(COUNTDOWN_MAX_TIME_MS);
      progressAnimator.start();
   }

   private void stopProgressTimer() {
      binding.countdownLayout.setVisibility(View.GONE);
      binding.progressBar.setProgress(0);
      // cancel(false) does not interrupt a tick already running, so one more text update may still
      // arrive after this.
      if (countdownTask != null) this.countdownTask.cancel(false);
      if (progressAnimator != null) progressAnimator.cancel();
   }

   private void scheduleSnapToPage() {
      // Removing the pending snap first means a burst of scroll and touch events yields one check,
      // 200 ms after the last of them.
      handler.removeCallbacks(snapRunnable);
      handler.postDelayed(snapRunnable, 200);
   }

   private void snapToCenteredItem() {
      // Handles only a LinearLayoutManager; with no snap view or no valid position, the selection
      // is left as it was.
      RecyclerView.LayoutManager layoutManager = binding.modesRecyclerView.getLayoutManager();
      if (layoutManager instanceof LinearLayoutManager) {
         View snapView = snapHelper.findSnapView(layoutManager);
         if (snapView != null) {
            int position = layoutManager.getPosition(snapView);
            if (position != RecyclerView.NO_POSITION) {
               String listItem = modesAdapter.getMode(position);
               selectMode(listItem);
            }
         }
      }
   }

   /**
    * Posted by showRecordingUi for COUNTDOWN_MAX_TIME_MS; the check covers a stop that happened
    * while it was pending.
    */
   private void onRecordingTimeout() {
      if (recording) stopRecording(false);
   }

   /**
    * Undoes showRecordingUi step by step, including removing the pending time-limit stop.
    */
   private void resetRecordingUi() {
      stopProgressTimer();
      animateModeIndicator(false);
      binding.modesRecyclerView.setVisibility(View.VISIBLE);
      binding.galleryButton.setVisibility(View.VISIBLE);
      binding.switchCameraButton.setVisibility(View.VISIBLE);
      handler.removeCallbacks(stopRunnable);
   }

   /**
    * Called right after takeVideo, whether run at once or from onCameraOpened, so the countdown
    * and the 10 s stop start together with the recording.
    */
   private void showRecordingUi() {
      startProgressTimer();
      animateModeIndicator(true);
      binding.modesRecyclerView.setVisibility(View.INVISIBLE);
      binding.galleryButton.setVisibility(View.INVISIBLE);
      binding.switchCameraButton.setVisibility(View.INVISIBLE);
      handler.postDelayed(stopRunnable, COUNTDOWN_MAX_TIME_MS);
   }

   private void setupCameraListener() {
      // Ties opening and closing the camera to this fragment's lifecycle.
      binding.cameraView.setLifecycleOwner(this);
      binding.cameraView.addCameraListener(new CameraListener() {
         @Override
         public void onCameraOpened(@NonNull CameraOptions options) {
            // Re-enables the buttons that a mode change disabled, then carries out a pending
            // activeMode request once.
            binding.switchCameraButton.setEnabled(true);
            binding.captureButton.setEnabled(true);
            if (activeMode != null) {
               if (activeMode.equals(Mode.VIDEO)) {
                  // A stop during the mode switch has cleared recording, so then nothing starts.
                  if (videoFile != null && recording) {
                     binding.cameraView.takeVideo(videoFile);
                     showRecordingUi();
                     videoFile = null;
                  }
               } else if (activeMode.equals(Mode.PICTURE)) {
                  binding.cameraView.takePicture();
               }
               // Cleared so that a later open does not repeat the capture.
               activeMode = null;
            }
         }

         @Override
         public void onCameraError(@NonNull CameraException exception) {
            super.onCameraError(exception);
            // Camera failures are only reported on the EventBus as a DeepImpactEvent; the UI is
            // not changed here.
            EventBus.getDefault().post(new DeepImpactEvent(exception));
         }

         @Override
         public void onVideoRecordingEnd() {
            super.onVideoRecordingEnd();
         }

         @Override
         public void onVideoRecordingStart() {
            super.onVideoRecordingStart();
         }

         @Override
         public void onVideoTaken(@NonNull VideoResult result) {
            super.onVideoTaken(result);
            Activity activity = getActivity();
            if (activity instanceof CameraActivity) {
               ((CameraActivity) activity).onVideoUriReceived(Uri.fromFile(result.getFile()));
            }
         }

         @Override
         public void onPictureShutter() {
            super.onPictureShutter();
         }

         @Override
         public void onPictureTaken(@NonNull PictureResult result) {
            super.onPictureTaken(result);
            // A picture delivered while video is recording is logged with its size and discarded.
            if (binding.cameraView.isTakingVideo()) {
               Timber.e("Captured while taking video. Size=%s", result.getSize());
               return;
            }
            Context context = getActivity();
            if (context != null) {
               // Saved in the app's external files directory under a random name; with no activity
               // attached, nothing is saved.
               File pictureFile = new File(context.getExternalFilesDir(null), TwineUtils.generateRandomId() + ".jpg");
               result.toFile(pictureFile, file -> {
                  // Any throw while building or posting the success event posts a failure event
                  // instead, which onEvent turns into closing the activity, plus a
                  // DeepImpactEvent.
                  try {
                     EventBus.getDefault().post(new PictureTakenEvent(Uri.fromFile(file)));
                  } catch (Throwable error) {
                     EventBus.getDefault().post(new PictureTakenEvent(error));
                     EventBus.getDefault().post(new DeepImpactEvent(error));
                  }
               });
            }
         }
      });

      // Pinch zooms the preview and tap focuses it.
      binding.cameraView.mapGesture(Gesture.PINCH, GestureAction.ZOOM);
      binding.cameraView.mapGesture(Gesture.TAP, GestureAction.AUTO_FOCUS);
   }

   private void updateCircleSize() {
      TwineUtils.updateLayoutParams(binding.progressBar, this::applyCircleSize);
   }

   /**
    * Makes the progress ring a square just larger than the countdown text: the larger text side
    * plus 8 dp. Example: text 40×56 px, with 8 dp at 16 px, gives a 72×72 px ring.
    */
   private void applyCircleSize(ViewGroup.LayoutParams params) {
      final float MARGIN_DP = 8f;
      int textHeight = Math.max(binding.countdownText.getWidth(), binding.countdownText.getHeight());
      float marginPx = ScreenUtil.dpToPx(binding.countdownText.getContext(), MARGIN_DP);
      params.height = params.width = (int) (textHeight + marginPx);
   }

   private void updateBottomMargin() {
      TwineUtils.updateLayoutParams(binding.captureButton, this::applyBottomMargin);
   }

   /**
    * Sets the capture button's bottom margin to 3/7 of its top offset, multiplying as int before
    * the float division. Example: top 700 px gives 2100/7 = 300 px; top 701 gives 2103/7 = 300.4,
    * truncated to 300.
    */
   private void applyBottomMargin(ViewGroup.LayoutParams params) {
      final int NUMERATOR = 3;
      final int DENOMINATOR = 7;
      int availableHeight = binding.captureButton.getTop();
      ((ConstraintLayout.LayoutParams) params).bottomMargin = (
            (int) (availableHeight * NUMERATOR / (float) DENOMINATOR)
      );
   }

   /**
    * Handles a tap on a list item: selects it, scrolls it to the center and stores the position.
    * The scroll then also ends in a snap check.
    */
   private void onModeSelected(View view, int position) {
      String listItem = modesAdapter.getMode(position);
      selectMode(listItem);
      binding.modesRecyclerView.smoothScrollToPosition(position);
      this.selectedPosition = position;
   }

   /**
    * Switching to a different camera mode disables capture and camera switch until onCameraOpened;
    * choosing the current mode leaves them enabled. Strings other than "Photo" and "Video" are
    * ignored.
    */
   private void selectMode(String mode) {
      if ("Photo".equals(mode)) {
         if (!Mode.PICTURE.equals(binding.cameraView.getMode())) {
            binding.switchCameraButton.setEnabled(false);
            binding.captureButton.setEnabled(false);
         }
         binding.photoIcon.setVisibility(View.VISIBLE);
         binding.videoIcon.setVisibility(View.GONE);
         this.modeName = "Photo";
         binding.cameraView.setMode(Mode.PICTURE);
      } else if ("Video".equals(mode)) {
         if (!Mode.VIDEO.equals(binding.cameraView.getMode())) {
            binding.switchCameraButton.setEnabled(false);
            binding.captureButton.setEnabled(false);
         }
         binding.photoIcon.setVisibility(View.GONE);
         binding.videoIcon.setVisibility(View.VISIBLE);
         this.modeName = "Video";
         binding.cameraView.setMode(Mode.VIDEO);
      }
   }

   // Request video recording
   private void requestVideoRecording() {
      withActivity(CameraFragment.this::startVideoRecording);
   }

   // Request photo capture
   private void requestPhotoCapture() {
      withActivity(CameraFragment.this::takePicture);
   }

   /**
    * Returns false so the list still receives the touch and scrolls; only a finger lift or cancel
    * schedules a snap check.
    */
   private boolean onTouchRelease(View view, MotionEvent motionEvent) {
      if (motionEvent != null && (
            motionEvent.getAction() == MotionEvent.ACTION_UP ||
                  motionEvent.getAction() == MotionEvent.ACTION_CANCEL)) {
         scheduleSnapToPage();
      }
      return false;
   }

   /**
    * Expanding shrinks the video icon to 35% while the recording icon appears at 35% and grows to
    * full size. Collapsing swaps the icons back at once, without animation.
    */
   private void animateModeIndicator(boolean expand) {
      if (expand) {
         binding.videoIcon.animate()
               .scaleX(0.35f)
               .scaleY(0.35f)
               .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
               .setInterpolator(new AccelerateDecelerateInterpolator())
               .setListener(new AnimatorListenerAdapter() {
                  @Override
                  public void onAnimationStart(Animator animation) {
                     binding.recordingIcon.setScaleX(0.35f);
                     binding.recordingIcon.setScaleY(0.35f);
                     binding.recordingIcon.setVisibility(View.VISIBLE);

                     // Posted to the view's queue, so the grow animation starts after this start
                     // callback returns.
                     binding.recordingIcon.post(() -> {
                        binding.recordingIcon.animate()
                              .scaleX(1f)
                              .scaleY(1f)
                              .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                              .setInterpolator(new AccelerateDecelerateInterpolator())
                              .start();
                     });
                  }

                  @Override
                  public void onAnimationEnd(Animator animation) {
                     // The listener is removed because the view's animator keeps it for later
                     // animate() calls; the icon is then restored to full scale but hidden.
                     binding.videoIcon.animate().setListener(null);
                     binding.videoIcon.setScaleX(1f);
                     binding.videoIcon.setScaleY(1f);
                     binding.videoIcon.setVisibility(View.GONE);
                  }
               })
               .start();
      } else {
         binding.videoIcon.setVisibility(View.VISIBLE);
         binding.recordingIcon.setVisibility(View.GONE);
      }
   }

   private void updateCountdownText(long startTime) {
      // Whole seconds left, with each side floored separately. Example: 2500 ms elapsed gives 10 -
      // 2 = 8, and the first tick at 0 ms shows 10.
      long elapsedTime = SystemClock.elapsedRealtime() - startTime;
      binding.countdownText.setText(String.valueOf(
            TimeUnit.MILLISECONDS.toSeconds(COUNTDOWN_MAX_TIME_MS) -
                  TimeUnit.MILLISECONDS.toSeconds(elapsedTime)
      ));
   }

   private void postCountdownUpdate(long startTime) {
      // Called on the executor thread; moves the text update to the main thread.
      handler.post(() -> updateCountdownText(startTime));
   }

   /**
    * One instance serves all four buttons and tells them apart by view identity. Clicks for which
    * isDebounced() returns true are dropped, and 300 is passed to Debounceable.
    */
   private class OnClickListener extends Debounceable implements View.OnClickListener {

      OnClickListener() {
         super(300);
      }

      @Override
      public void onClick(View view) {
         if (isDebounced()) {
            return;
         }

         if (view == binding.captureButton) {
            // Dispatches on modeName, so with no mode selected the capture button does nothing.
            if ("Photo".equals(modeName)) {
               requestPhotoCapture();
            } else if ("Video".equals(modeName)) {
               toggleRecording();
            }
         } else if (view == binding.galleryButton) {
            Activity activity = getActivity();
            if (activity instanceof CameraActivity) {
               ((CameraActivity) activity).openGallery();
            }
         } else if (view == binding.closeButton) {
            withActivity(Activity::finish);
         } else if (view == binding.switchCameraButton) {
            // A failure to switch facing is logged and swallowed, so it does not propagate out of
            // the click.
            try {
               binding.cameraView.toggleFacing();
            } catch (Throwable t) {
               Log.logException(t);
            }
         }
      }
   }
}
