/*
 * Shows one photo or one video full screen, picked by an intent extra when initViews calls
 * setupMedia. For a photo, Glide loads the bitmap through MyProgressTarget, which mirrors download
 * progress into the shared progress bar and text. After the first layout pass, the photo view is
 * shrunk and shifted over a source rectangle taken from the intent, then animated out to full
 * size. For a video, an ExoPlayer plays a cached source in a loop on the texture view while a
 * Handler runnable reports buffering; once playback is ready the controls hide and taps toggle
 * play and pause. The player and handler fields are rebuilt on each setup and released in
 * onDestroy.
 */
package com.mingle.twine.activities.mymedia;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mingle.DutchCupid.R;
import com.mingle.global.utils.GlideUtil;
import com.mingle.global.utils.ImageUtil;
import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.databinding.ActivityMediaViewerBinding;
import com.mingle.twine.utils.ToroExoPlayerCacheHelper;
import com.mingle.twine.utils.mediaviewer.BaseProgressTarget;
import com.mingle.twine.views.customviews.photoview.DragPhotoView;
import com.mingle.twine.views.customviews.photoview.MediaPopupMenuWindow;
import com.mingle.twine.views.scalableview.ScalableType;

import java.util.Locale;

/**
 * Serves as the click handler for the close button, play button and video container, and as the
 * player listener registered in setupVideoPlayer.
 */
public class MediaViewerActivity extends BaseTwineActivity implements View.OnClickListener,
        Player.Listener {

    private ActivityMediaViewerBinding binding;
    private ExoPlayer player;

    /**
     * Defaults to true, so a missing "reviewer_type" extra shows a photo; once the extra is
     * present, only the exact value "type_photo" keeps it true.
     */
    private boolean isPhoto = true;
    private String videoUri = "";


    //animation
    private int startLeft, startTop, startHeight, startWidth, startCenterX, startCenterY;
    /**
     * Filled in the first global layout callback: the start rectangle in screen pixels, plus the
     * scale and translation that map the full-size view onto it; scaleX and scaleY are also the
     * starting values animateEnter grows to 1.
     */
    private float scaleX, scaleY, viewHeight, viewWidth, translationX, translationY;

    //video
    private Handler handler;
    /**
     * Polls the player's buffered percentage into the progress views; removed when playback
     * becomes ready, when the player is rebuilt and in onDestroy.
     */
    private Runnable progressRunnable;

    /**
     * Wraps the real image target and drives the activity's progress bar and text from the
     * callbacks of the progress-reporting base target.
     */
    private static class MyProgressTarget<Z> extends BaseProgressTarget<String, Z> {
        private final ProgressBar progressBar;
        private final TextView textView;
        private final Context context;

        public MyProgressTarget(Context context, Target<Z> target, ProgressBar probressBar, TextView textView) {
            super(target);
            this.progressBar = probressBar;
            this.textView = textView;
            this.context = context;
        }

        @Override
        public float getGranularity() {
            // The granularity of the progress updates this target receives, fixed at 0.1.
            return 0.1f;
        }

        @Override
        protected void onUnknownSize() {
            // The total size is unknown, so no percentage can be computed; the bar spins and the
            // text reads 0.
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
            textView.setText(String.format(Locale.US, context.getString(R.string.tw_media_download_downloading), 0F));
        }

        @Override
        protected void onLoadFinished() {
            progressBar.setVisibility(View.INVISIBLE);
            textView.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onFullyLoaded() {
            // The download is complete, so the text is pinned at 100 and the bar goes back to
            // indeterminate; onLoadFinished is what hides both.
            progressBar.setIndeterminate(true);
            textView.setText(String.format(Locale.US, context.getString(R.string.tw_media_download_downloading), 100F));
        }

        @Override
        protected void onProgressUpdate(long progress, long total) {
            progressBar.setIndeterminate(false);
            // Multiplying before dividing keeps the integer result from truncating to 0, e.g.
            // progress 512 of total 2048 gives 51200 / 2048 = 25; the text below uses the float
            // form, 25.0.
            progressBar.setProgress((int) ((progress * 100) / total));

            float percent = 100F * progress / total;
            textView.setText(String.format(Locale.US, context.getString(R.string.tw_media_download_downloading), percent));
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_media_viewer);

        setupMedia();
    }

    private void setupMedia() {

        binding.closeButton.setOnClickListener(this);

        // Reads the extra twice: the null check decides whether isPhoto keeps its default, and the
        // second read decides its new value.
        if (getIntent().getStringExtra("reviewer_type") != null)
            this.isPhoto = ("type_photo").equals(getIntent().getStringExtra("reviewer_type"));

        if (isPhoto) {
            binding.photoView.setVisibility(View.VISIBLE);
            binding.videoContainer.setVisibility(View.GONE);
            setupPhotoView();
        } else {

            binding.photoView.setVisibility(View.GONE);
            binding.videoContainer.setVisibility(View.VISIBLE);
            setupVideoPlayer();
        }

    }

    private void setupPhotoView() {
        String url = getIntent().getStringExtra("arg_image_path");
        loadMedia(url);

        binding.photoView.setOnExitListener(this::onPhotoExit);
        binding.photoView.setOnLongClickListener(this::onPhotoLongClick);

        // View sizes and screen position are only known after layout, so the start transform is
        // computed here; the listener removes itself first so it runs only once.
        binding.photoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                binding.photoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                startLeft = getIntent().getIntExtra("left", 0);
                startTop = getIntent().getIntExtra("top", 0);
                startHeight = getIntent().getIntExtra("height", 0);
                startWidth = getIntent().getIntExtra("width", 0);

                // Example: left 100 and width 200 give startCenterX 200; with a 1000-pixel-wide
                // view at screen x 0, scaleX is 0.2, fromCenterX is 500 and translationX is -300.
                startCenterX = startLeft + startWidth / 2;
                startCenterY = startTop + startHeight / 2;

                int[] coordinates = new int[2];
                binding.photoView.getLocationOnScreen(coordinates);

                viewHeight = binding.photoView.getHeight();
                viewWidth = binding.photoView.getWidth();

                scaleX = startWidth / viewWidth;
                scaleY = startHeight / viewHeight;

                float fromCenterX = coordinates[0] + viewWidth / 2F;
                float fromCenterY = coordinates[1] + viewHeight / 2F;

                translationX = startCenterX - fromCenterX;
                translationY = startCenterY - fromCenterY;

                binding.photoView.setTranslationX(translationX);
                binding.photoView.setTranslationY(translationY);
                binding.photoView.setScaleX(scaleX);
                binding.photoView.setScaleY(scaleY);

                //enter animation
                animateEnter();
                // Passes the starting scale to the photo view as its minimum scale.
                binding.photoView.setMinScale(scaleX);

            }
        });

    }

    private void loadMedia(String url) {
        // While the photo is still uploading nothing is loaded; an indeterminate bar at 0 percent
        // stays visible, which also makes onPhotoLongClick refuse the popup.
        if (!getIntent().getBooleanExtra("photo_isUploading", false)) {
            loadImageWithProgress(url);
        } else {
            binding.progressBar.setIndeterminate(true);
            binding.progressBar.setVisibility(View.VISIBLE);
            binding.progressText.setVisibility(View.VISIBLE);
            binding.progressText.setText(String.format(Locale.US, getString(R.string.tw_media_download_downloading), 0F));
        }
    }

    private void loadImageWithProgress(String url) {
        // The wrapper gets the url through load before the Glide request that feeds it is built.
        BaseProgressTarget<String, Bitmap> target = new MyProgressTarget<>(this, new BitmapImageViewTarget(binding.photoView), binding.progressBar, binding.progressText);
        target.load(this, url);

        GlideUtil.withRequestManager(this, (requestManager) -> {
            RequestBuilder requestBuilder = requestManager.asBitmap()
                    .load(url)
                    .placeholder(R.drawable.tw_place_holder_black)
                    .dontAnimate();

            requestBuilder.into(target);
        });
    }

    /**
     * Starts four independent 300 ms animators together: X and Y run from the current position,
     * which includes the translation set during layout, to 0, and both scales run from the start
     * ratio to 1.
     */
    private void animateEnter() {
        // X
        ValueAnimator translateX = ValueAnimator.ofFloat(binding.photoView.getX(), 0);
        translateX.addUpdateListener(this::applyAnimatedX);
        translateX.setDuration(300);
        translateX.start();
        // Y
        ValueAnimator translateY = ValueAnimator.ofFloat(binding.photoView.getY(), 0);
        translateY.addUpdateListener(this::applyAnimatedY);
        translateY.setDuration(300);
        translateY.start();
        // ScaleY
        ValueAnimator scaleY = ValueAnimator.ofFloat(this.scaleY, 1);
        scaleY.addUpdateListener(this::applyAnimatedScaleY);
        scaleY.setDuration(300);
        scaleY.start();
        // ScaleX
        ValueAnimator scaleX = ValueAnimator.ofFloat(this.scaleX, 1);
        scaleX.addUpdateListener(this::applyAnimatedScaleX);
        scaleX.setDuration(300);
        scaleX.start();
    }

    private void setupVideoPlayer() {
        if (getIntent().getExtras() != null)
            videoUri = getIntent().getStringExtra("video_uri");


        // This method is re-entered from onPlayerError, so any earlier player is released before a
        // new one replaces it.
        if (player != null)
            player.release();

        // Stop the progress loop of a previous setup before starting a new one
        if (handler != null)
            handler.removeCallbacks(progressRunnable);

        player = new ExoPlayer
                .Builder(getCurrentActivity())
                .setTrackSelector(new DefaultTrackSelector(getCurrentActivity()))
                .build();

        player.addListener(this);

        player.setPlayWhenReady(true);
        // Loops the single item, so the video restarts when it ends.
        player.setRepeatMode(Player.REPEAT_MODE_ONE);

        MediaSource mediaSource = ToroExoPlayerCacheHelper.createDefaultMediaSource(getCurrentActivity(), Uri.parse(videoUri));

        player.setMediaSource(mediaSource);
        player.prepare();

        handler = new Handler();
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    float percent = player.getBufferedPercentage();
                    // Multiplying by 100 and dividing by 100 leaves the value as the 0 to 100
                    // buffered percentage, and the same value drives the bar.
                    binding.progressText.setText(String.format(Locale.US, getString(R.string.tw_media_download_downloading), 100F * percent / 100F));
                    binding.progressBar.setIndeterminate(false);
                    binding.progressBar.setProgress((int) percent);
                }
                // Re-posts itself, so polling continues until removeCallbacks is called.
                handler.post(this);
            }
        };

        player.setVideoTextureView(binding.videoView);
        // The first poll runs 500 ms after setup.
        handler.postDelayed(progressRunnable, 500);
        getWindow().setFormat(PixelFormat.UNKNOWN);
    }


    public void pauseVideo() {
        if (player != null) {
            player.setPlayWhenReady(false);
            binding.playButton.setVisibility(View.VISIBLE);
        }
    }

    public void playVideo() {
        if (player != null) {
            player.setPlayWhenReady(true);
            binding.playButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // There is no return after finish, so the checks below still run; they cannot match the
        // close button.
        if (view == binding.closeButton)
            finish();

        // The play button and container get this listener only in hideVideoControls, so tapping
        // toggles playback only after the video has first become ready.
        if (view == binding.playButton || view == binding.videoContainer)
            if (!isPhoto) {
                // The play-when-ready flag, not the playback state, decides the direction of the
                // toggle.
                if (!player.getPlayWhenReady())
                    playVideo();
                else
                    pauseVideo();
            }

    }

    private void applyAnimatedX(ValueAnimator valueAnimator) {
        float x = (float) valueAnimator.getAnimatedValue();
        binding.photoView.setX(x);
    }

    private void applyAnimatedY(ValueAnimator valueAnimator) {
        float y = (float) valueAnimator.getAnimatedValue();
        binding.photoView.setY(y);
    }

    private void applyAnimatedScaleX(ValueAnimator valueAnimator) {
        float scaleX = (float) valueAnimator.getAnimatedValue();
        binding.photoView.setScaleX(scaleX);
    }

    private void applyAnimatedScaleY(ValueAnimator valueAnimator) {
        float scaleY = (float) valueAnimator.getAnimatedValue();
        binding.photoView.setScaleY(scaleY);
    }

    private void onPhotoExit(DragPhotoView view, float translationX, float translationY, float scaleX, float scaleY) {
        finish();
    }

    private boolean onPhotoLongClick(View view) {
        try {
            // Refuses the popup while the photo is being dragged or the progress bar is showing;
            // every path returns false.
            if (binding.photoView.isDragging() || binding.progressBar.getVisibility() == View.VISIBLE)
                return false;
            final Bitmap bitmap = ImageUtil.getBitmapFromView(binding.photoView);
            MediaPopupMenuWindow window = new MediaPopupMenuWindow(this, bitmap);
            window.show();
        } catch (Exception exception) {
            // Any failure while grabbing the bitmap or showing the popup is reported to
            // Crashlytics instead of propagating.
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
        return false;
    }


    private void hideVideoControls() {
        binding.progressText.setVisibility(View.GONE);
        binding.progressBar.setVisibility(View.GONE);
        binding.playButton.setVisibility(View.GONE);

        // Registering the listeners here ties tap-to-toggle to the first time playback becomes
        // ready.
        binding.playButton.setOnClickListener(this);
        binding.videoContainer.setOnClickListener(this);
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // Only a ready state with play-when-ready set counts; the controls hide 500 ms later on a
        // fresh Handler, while the buffering poll stops at once.
        if (playbackState == ExoPlayer.STATE_READY && player.getPlayWhenReady()) {
            new Handler().postDelayed(() ->
                            hideVideoControls()
                    , 500);
            handler.removeCallbacks(progressRunnable);
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // Any playback error rebuilds the whole player from the same videoUri.
        setupVideoPlayer();
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {

        // Hands the decoded video dimensions to the scalable view, which then center-crops to fill
        // the container.
        binding.videoView.setContentWidth(videoSize.width);
        binding.videoView.setContentHeight(videoSize.height);

        binding.videoView.setScalableType(ScalableType.CENTER_CROP);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only video needs pausing here; pauseVideo also shows the play button so the user can
        // resume.
        if (!isPhoto)
            pauseVideo();
    }

    @Override
    protected void onDestroy() {
        // The polling runnable is removed before the player is released.
        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
        }
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }
}
