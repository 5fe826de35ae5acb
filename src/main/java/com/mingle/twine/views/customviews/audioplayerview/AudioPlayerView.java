/*
 * Builds its two children in code: a play/pause icon and a horizontal progress bar that fills the
 * rest of the row. Whoever drives playback calls the show methods and setProgress to mirror the
 * player, and listens for button taps through the listener. The view keeps no playback state of
 * its own.
 */
package com.mingle.twine.views.customviews.audioplayerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.mingle.DutchCupid.R;

/**
 * Audio message player: a play/pause button and the playback progress, a fraction of the track
 * from 0 to 1. The player itself lives elsewhere; this view only shows its state and reports taps
 * on the button.
 */
public class AudioPlayerView extends LinearLayout {
    private final ImageView playPauseButton;
    private final ProgressBar progressBar;
    private IPlayPauseClickListener playPauseClickListener;

    public interface IPlayPauseClickListener {
        void onPlayPauseClick();
    }

    public AudioPlayerView(Context context) {
        this(context, null);
    }

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        playPauseButton = new ImageView(context);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // A maximum of 1000 gives per-mille steps. setProgress maps a 0..1 fraction onto it, so
        // 0.4567 becomes round(456.7) = 457.
        progressBar.setMax(1000);
        addView(playPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // A width of zero with weight 1 lets the bar take all the space left after the button.
        addView(progressBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        playPauseButton.setOnClickListener(v -> {
            if (playPauseClickListener != null) {
                playPauseClickListener.onPlayPauseClick();
            }
        });
        // Starts in the stopped look: play icon and an empty bar.
        showStopped();
    }

    public void setOnPlayPauseClickListener(IPlayPauseClickListener listener) {
        this.playPauseClickListener = listener;
    }

    public void showPlaying() {
        playPauseButton.setImageResource(R.drawable.ic_pause);
    }

    public void showPaused() {
        playPauseButton.setImageResource(R.drawable.ic_play);
    }

    public void showStopped() {
        playPauseButton.setImageResource(R.drawable.ic_play);
        // Only stopping resets the bar; pausing keeps the current progress.
        progressBar.setProgress(0);
    }

    public void setProgress(float progress) {
        progressBar.setProgress(Math.round(progress * 1000));
    }
}
