/*
 * Camera screen for taking a verification photo, optionally showing a sample photo passed in the
 * arguments. A capture request from the button or capturePhoto first makes sure the camera is in
 * picture mode. If it was not, the mode is switched and the capture button is disabled until
 * onCameraOpened; if it was, a picture is taken. The picture is written as a .jpg in the app's
 * external files directory, and its URI or the error is posted as a PictureTakenEvent, which
 * onEvent turns into a CameraActivity callback or finishes the activity. Camera errors are posted
 * as DeepImpactEvent, and both recording methods do nothing.
 */
package com.mingle.twine.fragments.mymedia;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.RequestManager;
import com.mingle.global.utils.GlideUtil;
import com.mingle.twine.activities.mymedia.CameraActivity;
import com.mingle.twine.databinding.FragmentCameraVerifyPhotoBinding;
import com.mingle.twine.delegates.Debounceable;
import com.mingle.twine.models.eventbus.DeepImpactEvent;
import com.mingle.twine.models.eventbus.PictureTakenEvent;
import com.mingle.global.utils.FileUtil;
import com.mingle.twine.utils.TwineUtils;
import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class VerifyPhotoCameraFragment extends AbstractCameraFragment {

    /**
     * Reassigned each time onCreateContentView runs, so after a configuration change the retained
     * instance points at the new views.
     */
    private FragmentCameraVerifyPhotoBinding binding;

    /**
     * centerInside scales the image down to fit ivSamplePhoto without cropping.
     */
    private void loadSamplePhoto(@NonNull String samplePhoto, @NonNull RequestManager glideRequestManager) {
        glideRequestManager
                .load(samplePhoto)
                .centerInside()
                .into(binding.ivSamplePhoto);
    }

    @Override
    public void pauseRecording() {
    }

    @Override
    public void stopRecording(boolean finalizeVideo) {
    }

    @Override
    public void capturePhoto() {
        switchToPictureMode();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance survives configuration changes, while its view is rebuilt through
        // onCreateContentView.
        setRetainInstance(true);
    }

    /**
     * When the camera is not yet in picture mode, this call only switches modes and no picture is
     * taken; a later click, after onCameraOpened re-enables the button, takes it.
     */
    private void setPictureMode(FragmentActivity activity) {
        if (!Mode.PICTURE.equals(binding.cameraView.getMode())) {
            binding.btnCapture.setEnabled(false);
            binding.cameraView.setMode(com.otaliastudios.cameraview.controls.Mode.PICTURE);
        } else {
            binding.cameraView.takePicture();
        }
    }

    /**
     * The sample photo goes into the arguments under "SAMPLE_PHOTO", where onCreateContentView
     * reads it.
     */
    public static VerifyPhotoCameraFragment newInstance(String samplePhoto) {
        VerifyPhotoCameraFragment fragment = new VerifyPhotoCameraFragment();
        Bundle bundle = new Bundle();
        bundle.putString("SAMPLE_PHOTO", samplePhoto);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setupCamera() {
        // Binds the camera view's open and close to this fragment's lifecycle.
        binding.cameraView.setLifecycleOwner(this);
        binding.cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onCameraError(@NonNull CameraException exception) {
                super.onCameraError(exception);
                EventBus.getDefault().post(new DeepImpactEvent(exception));
            }

            @Override
            public void onCameraOpened(@NonNull CameraOptions options) {
                // Re-enables the capture button that setPictureMode disabled while switching
                // modes.
                binding.btnCapture.setEnabled(true);
            }

            @Override
            public void onPictureShutter() {
                super.onPictureShutter();
            }

            @Override
            public void onPictureTaken(@NonNull PictureResult result) {
                super.onPictureTaken(result);
                // A picture taken while video is being recorded is only logged and dropped.
                if (binding.cameraView.isTakingVideo()) {
                    Timber.e("Captured while taking video. Size=%s", result.getSize());
                    return;
                }
                // Without an activity there is no directory to write to, so no file and no event
                // are produced.
                Context activity = getActivity();
                if (activity != null) {
                    result.toFile(new File(activity.getExternalFilesDir(null), FileUtil.generateFileName() + ".jpg"), file -> {
                        try {
                            // If building the URI or posting throws, the throwable is posted as a
                            // PictureTakenEvent error and also as a DeepImpactEvent.
                            EventBus.getDefault().post(new PictureTakenEvent(Uri.fromFile(file)));
                        } catch (Throwable th) {
                            EventBus.getDefault().post(new PictureTakenEvent(th));
                            EventBus.getDefault().post(new DeepImpactEvent(th));
                        }
                    });
                }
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
            }
        });
        // Pinch zooms and tap auto-focuses.
        binding.cameraView.mapGesture(Gesture.PINCH, GestureAction.ZOOM);
        binding.cameraView.mapGesture(Gesture.TAP, GestureAction.AUTO_FOCUS);
    }

    private void switchToPictureMode() {
        withActivity(this::setPictureMode);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentCameraVerifyPhotoBinding.inflate(inflater, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The "" default plus the emptiness check skip the Glide load when no sample was
            // given.
            String samplePhoto = bundle.getString("SAMPLE_PHOTO", "");
            if (!TextUtils.isEmpty(samplePhoto)) {
                GlideUtil.withRequestManager(requireContext(), glideRequestManager -> loadSamplePhoto(samplePhoto, glideRequestManager));
            }
        }

        // One shared instance, so the 300 ms debounce spans both buttons.
        OnClickListener listenr = new OnClickListener();
        binding.btnClose.setOnClickListener(listenr);
        binding.btnCapture.setOnClickListener(listenr);

        setupCamera();
        return binding.getRoot();
    }

    private class OnClickListener extends Debounceable implements View.OnClickListener {

        OnClickListener() {
            super(300L);
        }

        @Override
        public void onClick(View v) {
            if (isDebounced()) return;
            if (v == binding.btnCapture) {
                switchToPictureMode();
            } else if (v == binding.btnClose) {
                withActivity(Activity::finish);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PictureTakenEvent event) {
        // A URI takes precedence, and the error is checked only when the URI is null. A success
        // outside CameraActivity is ignored, while any error finishes the host activity.
        if (event.getUri() != null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof CameraActivity) {
                ((CameraActivity) activity).onPhotoUriReceived(event.getUri());
            }
        } else if (event.getError() != null) {
            withActivity(Activity::finish);
        }
    }

}
