/*
 * Records microphone audio with MediaRecorder and drives a one-second timer on the main thread. A
 * tap on the root view toggles between startRecording and stopRecording. Each timer tick updates
 * the label and reschedules itself until the elapsed seconds reach the max-duration argument, then
 * stops. The recorder field doubles as the recording flag: it is non-null only between a
 * successful start and releaseRecorder. The listener hears of a recording only when
 * MediaRecorder.stop succeeds.
 */
package com.mingle.sticker.fragments.audio;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.mingle.global.utils.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * Records one voice message to an .m4a file in the cache directory. Recording stops when the
 * record view is tapped again or when the maximum duration is reached; the file, its length in
 * seconds and the auto-delete choice then go to the listener.
 */
public class RecordAudioDialogFragment extends DialogFragment {
    private static final String ARG_MAX_DURATION = "max_duration";

    /**
     * Bound to the main looper so ticks run on the UI thread, where timerView is touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one stored instance because removeCallbacks matches by identity; a fresh method
     * reference would never be removed.
     */
    private final Runnable timerTick = this::onTimerTick;
    private OnInteractionListener onInteractionListener;
    private int activeColor;
    private boolean enableAutoDelete;
    private MediaRecorder recorder;
    /**
     * Path of the current or latest recording, replaced on each start; this class does not delete
     * the file when a recording is dropped.
     */
    private String audioPath;
    /**
     * Base for elapsedRealtime in milliseconds, which is unaffected by wall-clock changes.
     */
    private long startTime;
    private TextView timerView;

    public static RecordAudioDialogFragment newInstance(int maxDurationSeconds) {
        final RecordAudioDialogFragment fragment = new RecordAudioDialogFragment();
        final Bundle args = new Bundle();
        args.putInt(ARG_MAX_DURATION, maxDurationSeconds);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnInteractionListener(OnInteractionListener listener) {
        onInteractionListener = listener;
    }

    /**
     * Works before or after the view exists: the colour is stored and also applied in
     * onCreateView.
     */
    public void setActiveColor(int activeColor) {
        this.activeColor = activeColor;
        if (timerView != null) {
            timerView.setTextColor(activeColor);
        }
    }

    public void setEnableAutoDelete(boolean enableAutoDelete) {
        this.enableAutoDelete = enableAutoDelete;
    }

    public boolean isRecording() {
        return recorder != null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final LinearLayout root = new LinearLayout(inflater.getContext());
        root.setGravity(Gravity.CENTER);
        timerView = new TextView(inflater.getContext());
        timerView.setTextSize(20f);
        timerView.setTextColor(activeColor);
        timerView.setText(formatDuration(0));
        root.addView(timerView);
        root.setOnClickListener(this::onRecordViewClicked);
        return root;
    }

    @Override
    public void onDestroyView() {
        // Leaving the screen ends the recording without sending it.
        releaseRecorder();
        timerView = null;
        super.onDestroyView();
    }

    /**
     * Starts a new recording unless one is running.
     */
    public void startRecording() {
        // A context is needed for the cache directory, so a call before attach does nothing.
        if (recorder != null || getContext() == null) {
            return;
        }
        audioPath = new File(getContext().getCacheDir(), FileUtil.generateFileName() + ".m4a").getAbsolutePath();
        final MediaRecorder mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(audioPath);
        try {
            // On failure the recorder is released and the field stays null, so isRecording stays
            // false and no timer starts.
            mediaRecorder.prepare();
        } catch (IOException e) {
            mediaRecorder.release();
            return;
        }
        mediaRecorder.start();
        recorder = mediaRecorder;
        startTime = SystemClock.elapsedRealtime();
        // Posted without delay, so the first tick shows 0:00 at once; with a max of 0, which is
        // the case when no arguments are present, that first tick already stops.
        handler.post(timerTick);
    }

    private void stopRecording() {
        if (recorder == null) {
            return;
        }
        // Measured before stopping and truncated to whole seconds, e.g. 4.9 s elapsed is reported
        // as 4.
        final int duration = elapsedSeconds();
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // No audio data was captured; nothing to send.
            releaseRecorder();
            return;
        }
        // Released before the callback, so the listener already sees isRecording() as false.
        releaseRecorder();
        if (onInteractionListener != null) {
            onInteractionListener.onRecordCompleted(audioPath, duration, enableAutoDelete);
        }
    }

    private void releaseRecorder() {
        // Also runs when nothing is recording, where it only cancels a pending tick.
        handler.removeCallbacks(timerTick);
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    private void onRecordViewClicked(View view) {
        if (onInteractionListener != null) {
            onInteractionListener.onRecordViewClicked(view);
        }
        // The listener hears of every tap before the toggle runs.
        if (recorder != null) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    private void onTimerTick() {
        final int elapsed = elapsedSeconds();
        if (timerView != null) {
            timerView.setText(formatDuration(elapsed));
        }
        // E.g. a max of 60: the tick at 60 s shows 1:00 and stops. Each tick is posted 1000 ms
        // after the previous one ran, so the stop can land slightly later than the exact limit.
        if (elapsed >= getMaxDuration()) {
            stopRecording();
        } else {
            handler.postDelayed(timerTick, 1000L);
        }
    }

    private int elapsedSeconds() {
        return (int) ((SystemClock.elapsedRealtime() - startTime) / 1000L);
    }

    private int getMaxDuration() {
        return getArguments() != null ? getArguments().getInt(ARG_MAX_DURATION) : 0;
    }

    private static String formatDuration(int seconds) {
        // Locale.US keeps ASCII digits; e.g. 75 seconds gives "1:15".
        return String.format(java.util.Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public interface OnInteractionListener {
        void onRecordCompleted(String audioPath, int recordDuration, boolean autoDelete);

        void onRecordViewClicked(View view);
    }
}
