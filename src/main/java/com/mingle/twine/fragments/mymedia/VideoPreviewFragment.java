/*
 * Plays one video uri in a preview screen, lets the user mark it as selected, and sends its
 * resolved file path back to the hosting activity. The factory methods store the uri and flags in
 * fields before any view exists. onCreateContentView then builds a VideoController over the video
 * view, registers it with the lifecycle and starts playback at once. pendingLoad is shared by
 * togglePlayback, updateVideo and the player's completion callback to choose between pausing and
 * playing again. On a shared-element entry, a Glide thumbnail covers the video until the
 * transition ends, and backEnabled holds off back navigation until then.
 */
package com.mingle.twine.fragments.mymedia;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.SharedElementCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.bumptech.glide.request.RequestOptions;
import com.mingle.DutchCupid.R;
import com.mingle.global.utils.FileUtil;
import com.mingle.global.utils.GlideUtil;
import com.mingle.global.utils.PathUtils;
import com.mingle.twine.activities.mymedia.CameraActivity;
import com.mingle.twine.activities.mymedia.GalleryActivity;
import com.mingle.twine.data.UserSharedPrefs;
import com.mingle.twine.databinding.FragmentVideoReviewBinding;
import com.mingle.twine.delegates.Debounceable;
import com.mingle.twine.fragments.BaseFragment;
import com.mingle.twine.gallery.ui.MediaPreviewActivity;
import com.mingle.twine.models.camera.IPlayer;
import com.mingle.twine.models.camera.PlaybackState;
import com.mingle.twine.models.camera.VideoController;
import com.mingle.twine.models.camera.VideoPlayer;
import com.mingle.twine.transitions.TransitionListenerAdapter;
import com.mingle.twine.utils.TwineTutorialHelper;
import com.mingle.twine.utils.TwineUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

public class VideoPreviewFragment extends BaseFragment {

    /**
     * Set in onCreateContentView; every listener and callback below reads it, so they all assume
     * the view has been created.
     */
    private FragmentVideoReviewBinding binding;

    private Uri videoUri;
    /**
     * Stays null when there was no context at view creation; togglePlayback then returns without
     * doing anything.
     */
    private VideoController videoController;
    /**
     * When true, setupTransitions shows the thumbnail and hides the video view and play icon until
     * the shared-element enter transition ends.
     */
    private boolean sharedElementEnter;
    /**
     * Decides whether the select layout is shown, which in turn decides whether onViewCreated
     * posts the tutorial.
     */
    private boolean selectable;
    /**
     * Returned by prepareBack. It is cleared when a shared element is mapped and set again when
     * that transition ends or is cancelled, so back presses in between are ignored.
     */
    private boolean backEnabled = true;
    // When set, the next toggle starts the video again instead of pausing it
    private boolean pendingLoad = true;

    /**
     * Same as newInstanceWithOptions with no shared-element entry.
     */
    public static Fragment newInstance(Uri uri, boolean selectable) {
        return newInstanceWithOptions(uri, false, selectable);
    }

    /**
     * Values go straight into fields through setVideo so onCreateContentView can read them when
     * the view is built.
     */
    public static Fragment newInstanceWithOptions(Uri uri, boolean isSharedPos, boolean selected) {
        VideoPreviewFragment fragment = new VideoPreviewFragment();
        fragment.setVideo(uri, isSharedPos, selected);
        return fragment;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentVideoReviewBinding.inflate(inflater, container, false);
        // One listener instance serves all four views, so their clicks go through the same
        // Debounceable.
        OnClickListener listener = new OnClickListener();
        binding.videoView.setOnClickListener(listener);
        binding.btnSend.setOnClickListener(listener);
        binding.btnClose.setOnClickListener(listener);
        binding.layoutSelect.setOnClickListener(listener);
        // onViewCreated reads this visibility to decide whether to show the tutorial.
        binding.layoutSelect.setVisibility(selectable ? View.VISIBLE : View.GONE);
        if (getContext() != null) {
            videoController = new VideoController(new VideoPlayer(getContext()), binding.videoView);
            videoController.setPlayerCallback(playerCallback);

            // Registering the controller lets it receive this fragment's lifecycle events.
            getLifecycle().addObserver(videoController);
            // pendingLoad starts true, so this first toggle calls play(videoUri) rather than
            // pause, as long as a uri was set.
            togglePlayback();
        }

        // Runs after togglePlayback, so on a shared-element entry its INVISIBLE settings override
        // the visibility togglePlayback gave the play icon.
        setupTransitions();
        return binding.getRoot();
    }

    /**
     * The thumbnail only gets a transition name in onMapSharedElements, so it is re-shown only
     * after a shared-element entry. The result is false while that enter transition is still
     * running.
     */
    public boolean prepareBack() {
        if (!TextUtils.isEmpty(binding.imgThumbnail.getTransitionName())) {
            binding.imgThumbnail.setVisibility(View.VISIBLE);
        }
        return backEnabled;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (binding.layoutSelect.getVisibility() == View.VISIBLE) {
            prepareTutorial();
        }
    }

    /**
     * Only stores the values; unlike updateVideo it does not start playback.
     */
    public void setVideo(Uri videoUri, boolean isSharedPos, boolean selectable) {
        this.videoUri = videoUri;
        this.sharedElementEnter = isSharedPos;
        this.selectable = selectable;
    }

    /**
     * Replaces the video without a shared-element entry and starts it at once.
     */
    public void setUri(Uri uri) {
        updateVideo(uri, false);
    }

    public void updateVideo(Uri videoUri, boolean isSharedPos) {
        this.videoUri = videoUri;
        this.sharedElementEnter = isSharedPos;
        // pendingLoad is set so this toggle plays the new uri even if the player is already
        // playing an earlier uri.
        pendingLoad = true;
        togglePlayback();
    }

    /**
     * Example: while playing with pendingLoad false, a tap pauses and shows the play icon. A
     * paused or stopped player gets play(videoUri) on the next tap. After onCompletion sets
     * pendingLoad, that next tap plays the uri again rather than pausing.
     */
    private void togglePlayback() {
        if (videoUri == null || videoController == null)
            return;
        if (videoController.isPlaying() && !pendingLoad) {
            videoController.pause();
            binding.imgPlay.setVisibility(View.VISIBLE);
        } else {
            pendingLoad = false;
            videoController.play(videoUri);
            binding.imgPlay.setVisibility(View.GONE);
        }
    }

    private void prepareTutorial() {
        withActivity(activity -> postTutorial(activity));
    }

    private void showTutorial(FragmentActivity activity) {
        // The flag is cleared right after showing, so later previews skip the tutorial.
        if (UserSharedPrefs.getInstance().isNeedToShowAutoDeleteTutorial(activity)) {
            TwineTutorialHelper.createVideoSelectTutorial(activity, binding.imgSelect, null).show();
            UserSharedPrefs.getInstance().setNeedToShowAutoDeleteTutorial(activity, false);
        }
    }

    private void postTutorial(FragmentActivity activity) {
        // A Handler built with no arguments uses the current thread's looper; showTutorial runs
        // 300 ms later.
        new Handler().postDelayed(() -> showTutorial(activity), 300);
    }

    private void exitOnBack(FragmentActivity activity) {
        // With an empty back stack the activity finishes. Otherwise it pops only when prepareBack
        // returns true, so a press during the enter transition does nothing.
        if (activity.getSupportFragmentManager().getBackStackEntryCount() == 0) {
            activity.finish();
        } else if (prepareBack()) {
            activity.getOnBackPressedDispatcher().onBackPressed();
        }
    }

    private void onBackClick() {
        withActivity(activity -> exitOnBack(activity));
    }

    private String resolveFilePath() {
        // Runs on an io thread from resolvePathAndDeliver; deliverPath drops an empty result or
        // one that names no existing file.
        return PathUtils.getPath(getContext(), videoUri);
    }

    private void deliverPath(String videoPath) {
        FragmentActivity activity = getActivity();
        // A new .mp4 name is generated per send and passed with the path and the select state of
        // imgSelect.
        String videoFileName = FileUtil.generateFileName() + ".mp4";
        // An empty path or a missing file returns silently, and nothing is delivered.
        if (TextUtils.isEmpty(videoPath) || !FileUtil.fileExists(videoPath))
            return;
        // Delivery depends on the hosting activity's type; any other host receives nothing.
        if (activity instanceof CameraActivity) {
            ((CameraActivity) activity).returnVideoResult(videoFileName, videoPath, binding.imgSelect.isSelected());
        } else if (activity instanceof GalleryActivity) {
            ((GalleryActivity) activity).returnVideoResult(videoFileName, videoPath, binding.imgSelect.isSelected());
        }
        if (activity instanceof MediaPreviewActivity) {
            ((MediaPreviewActivity) activity).returnVideoResult(videoFileName, videoPath, binding.imgSelect.isSelected());
        }
    }

    private void resolvePathAndDeliver() {
        // Path lookup runs on an io thread and delivery on the main thread, since deliverPath
        // reads the binding. AutoDispose drops a result that arrives after ON_DESTROY, and errors
        // are only printed.
        Single.fromCallable(() -> resolveFilePath())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(videoPath -> deliverPath(videoPath), Throwable::printStackTrace);
    }

    private void setupTransitions() {
        // The thumbnail is loaded from the video uri itself, skipping the memory cache. It stands
        // in for the video during a shared-element entry.
        GlideUtil.withRequestManager(requireContext(), mglide -> mglide
                .load(videoUri)
                .apply(RequestOptions.centerCropTransform())
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .into(binding.imgThumbnail));
        setEnterTransition(TransitionInflater.from(getContext()).inflateTransition(R.transition.review_enter_transition));
        setReturnTransition(TransitionInflater.from(getContext()).inflateTransition(R.transition.review_return_transition));
        if (sharedElementEnter) {
            binding.imgThumbnail.setVisibility(View.VISIBLE);
            binding.videoView.setVisibility(View.INVISIBLE);
            binding.imgPlay.setVisibility(View.INVISIBLE);
        }
        Transition reviewTransition = TransitionInflater.from(getContext()).inflateTransition(R.transition.review_shared_enter_transition);
        reviewTransition.addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionEnd(Transition transition) {
                // The listener removes itself, so each transition triggers it only once.
                if (transition != null) {
                    transition.removeListener(this);
                }
                // The video view is shown at once but the thumbnail is hidden 300 ms later, so for
                // that time the thumbnail stays over the video.
                binding.imgThumbnail.postDelayed(() -> hideThumbnail(), 300);
                binding.videoView.setVisibility(View.VISIBLE);
                binding.imgPlay.setVisibility(View.VISIBLE);
                backEnabled = true;
            }

            @Override
            public void onTransitionCancel(Transition transition) {
                if (transition != null) {
                    transition.removeListener(this);
                }
                // A cancelled transition re-enables back but leaves the thumbnail, video and play
                // icon visibility as they were.
                backEnabled = true;
            }

            private void hideThumbnail() {
                binding.imgThumbnail.setVisibility(View.GONE);
            }
        });
        setSharedElementEnterTransition(reviewTransition);
        setEnterSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                super.onMapSharedElements(names, sharedElements);
                // The first requested name is mapped to the thumbnail, whose transition name
                // becomes the uri's last path segment. prepareBack checks that name later, and
                // back stays disabled until the transition listener above runs.
                if (!TwineUtils.isNullOrEmpty(names) && sharedElements != null) {
                    binding.imgThumbnail.setTransitionName(videoUri.getLastPathSegment());
                    sharedElements.put(names.get(0), binding.imgThumbnail);
                    backEnabled = false;
                }
            }
        });
    }

    /**
     * Handles every click in the view, passing 300L to Debounceable.
     */
    private class OnClickListener extends Debounceable implements View.OnClickListener {

        OnClickListener() {
            super(300L);
        }

        @Override
        public void onClick(View view) {
            // Clicks rejected by isDebounced are dropped.
            if (isDebounced()) {
                return;
            }
            if (view == binding.videoView) {
                togglePlayback();
            } else if (view == binding.btnSend) {
                resolvePathAndDeliver();
            } else if (view == binding.btnClose) {
                onBackClick();
            } else if (view == binding.layoutSelect) {
                // The flipped selected state is what deliverPath sends along with the path.
                binding.imgSelect.setSelected(!binding.imgSelect.isSelected());
            }
        }
    }

    /**
     * onCompletion sets pendingLoad so the next tap restarts the video. State changes keep the
     * play icon in step: it is shown for none, stopped, buffering and paused, and hidden for
     * playing.
     */
    private final IPlayer.SimplePlayerCallback playerCallback = new IPlayer.SimplePlayerCallback() {
        @Override
        public void onCompletion(Uri videoUri) {
            pendingLoad = true;
        }

        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            // The switch has no default, so any other state leaves the play icon as it is.
            switch (state.getState()) {
                case STATE_NONE:
                case STATE_STOPPED:
                case STATE_BUFFERING:
                case STATE_PAUSED:
                    binding.imgPlay.setVisibility(View.VISIBLE);
                    break;
                case STATE_PLAYING:
                    binding.imgPlay.setVisibility(View.GONE);
                    break;
            }
        }
    };
}
