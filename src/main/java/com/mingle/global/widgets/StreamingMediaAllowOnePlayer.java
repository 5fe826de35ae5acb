/*
 * A LinearLayout audio player that streams from a URL and shows a play/pause button, a progress
 * bar and an elapsed-time label. The state in mCurrentState decides what a tap does. playAudio
 * lazily builds a MediaPlayer and prepares it asynchronously, and the listeners then start
 * playback, reset the UI on error and reset it on completion. The static currentViewIsPlaying and
 * currentPlayIndex are shared by all instances, so tapping one player stops the one that was
 * playing before. setMediaInfo must run before the first tap. Detaching the view calls stopAudio,
 * which releases the player.
 */
package com.mingle.global.widgets;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mingle.global.R;
import com.mingle.global.utils.date.DateTimeUtil;

public class StreamingMediaAllowOnePlayer extends LinearLayout {

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;
    /**
     * A tap in IDLE or ERROR prepares a new stream, a tap in PAUSED or PLAYBACK_COMPLETED resumes,
     * and a tap in PLAYING pauses. In PREPARING or PREPARED a tap only claims the shared slot.
     */
    private int mCurrentState = STATE_IDLE;

    private ImageView playButton;
    private ProgressBar progressBar;
    private TextView currentTimeTv;

    private MediaPlayer mediaPlayer;
    private final Handler handler = new Handler();
    private final Context context;
    private String mediaUrl;

    private int positionInList;

    /**
     * Set only when prepare reports a positive duration. While it stays 0, startProgressUpdater
     * draws nothing and stops looping.
     */
    private long mediaLengthInMilliseconds;

    // Only one player may play at a time; starting another one stops this one.
    public static StreamingMediaAllowOnePlayer currentViewIsPlaying = null;
    /**
     * -1 means no list position currently owns playback.
     */
    public static int currentPlayIndex = -1;

    public StreamingMediaAllowOnePlayer(Context context) {
        super(context);
        this.context = context;
        initializeViews(context);
    }


    public StreamingMediaAllowOnePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initializeViews(context);
    }

    public StreamingMediaAllowOnePlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.streaming_media_player, this);
    }

    public int getPositionInList() {
        return positionInList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the MediaPlayer so a view removed from the window does not keep streaming.
        stopAudio();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        playButton = findViewById(R.id.play_button);
        progressBar = findViewById(R.id.progress_bar);
        currentTimeTv = findViewById(R.id.current_time_tv);
        currentTimeTv.setText(DateTimeUtil.formatMinutesSeconds(0L));
        playButton.setOnClickListener(view -> onPlayButtonClick());
    }

    public void onPlayButtonClick() {
        // Another view is stopped only when it is a different object and also sits at a different
        // list index.
        if (currentViewIsPlaying != null && currentViewIsPlaying != this && currentPlayIndex != getPositionInList()) {
            currentViewIsPlaying.stopAudio();
        }
        // This view claims the shared slot before changing its own state.
        currentViewIsPlaying = this;
        currentPlayIndex = positionInList;
        if (mCurrentState == STATE_IDLE || mCurrentState == STATE_ERROR) {
            playAudio();
        } else if (mCurrentState == STATE_PAUSED || mCurrentState == STATE_PLAYBACK_COMPLETED) {
            // After completion, MediaPlayer.start() plays again from the beginning, so no new
            // prepare is needed.
            mediaPlayer.start();
            mCurrentState = STATE_PLAYING;
            playButton.setImageResource(R.drawable.ic_pause);
            // The updater loop ends whenever playback stops, so it has to be restarted on every
            // resume.
            startProgressUpdater();
        } else if (mCurrentState == STATE_PLAYING) {
            mediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
            playButton.setImageResource(R.drawable.ic_play);
        }
    }

    public void playAudio() {
        // stopAudio and onError null the player, so the next play after either one builds a fresh
        // player with the listeners attached.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(mOnPreparedListener);
            mediaPlayer.setOnErrorListener(mOnErrorListener);
            mediaPlayer.setOnCompletionListener(mOnCompletionListener);
            mCurrentState = STATE_IDLE;
        }
        try {
            mediaPlayer.setDataSource(mediaUrl);
            // prepareAsync returns at once and playback begins in mOnPreparedListener. If an
            // exception is thrown here, it is printed and the state does not move to PREPARING.
            mediaPlayer.prepareAsync();
            mCurrentState = STATE_PREPARING;
            playButton.setImageResource(R.drawable.ic_pause);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mCurrentState = STATE_PREPARED;
            if (mediaPlayer != null) {
                // A non-positive duration leaves the length at 0, so the progress bar and label
                // stay unchanged.
                if (mediaPlayer.getDuration() > 0) {
                    mediaLengthInMilliseconds = mediaPlayer.getDuration();
                }
                mediaPlayer.start();
                mCurrentState = STATE_PLAYING;
                startProgressUpdater();
            }
        }
    };

    private final MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mCurrentState = STATE_ERROR;
            // The player is reset and released, so the ERROR state routes the next tap through
            // playAudio with a new player.
            progressBar.setProgress(0);
            playButton.setImageResource(R.drawable.ic_play);
            currentTimeTv.setText(DateTimeUtil.formatMinutesSeconds(0L));
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }

            // Returning true keeps MediaPlayer from also calling the completion listener, so the
            // state stays ERROR and the next tap builds a new player.
            return true;
        }
    };

    private final MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // The player is kept, so the next tap restarts it with start() instead of preparing it
            // again.
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            playButton.setImageResource(R.drawable.ic_play);
            currentTimeTv.setText(DateTimeUtil.formatMinutesSeconds(0L));
            progressBar.setProgress(0);
        }
    };

    /**
     * Supplies the URL read by playAudio and the index compared against currentPlayIndex.
     */
    public void setMediaInfo(String mediaUrl, int positionInList) {
        this.mediaUrl = mediaUrl;
        this.positionInList = positionInList;
    }

    public void setPositionInList(int positionInList) {
        this.positionInList = positionInList;
    }


    public void startProgressUpdater() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            if (mediaLengthInMilliseconds > 0) {
                // For example, at position 30000 of 120000 ms the fraction is 0.25, the progress
                // is 25 and the label receives 30 seconds.
                float progress = (((float) mediaPlayer.getCurrentPosition() / mediaLengthInMilliseconds));
                progressBar.setProgress((int) (progress * 100));
                currentTimeTv.setText(DateTimeUtil.formatMinutesSeconds(mediaPlayer.getCurrentPosition() / 1000));
                Runnable progressUpdater = this::startProgressUpdater;
                // The method re-posts itself every 100 ms and stops once the player is null or no
                // longer playing.
                handler.postDelayed(progressUpdater, 100);
            }
        }
    }

    public void stopAudio() {
        if (mediaPlayer != null) {
            // stop() is called only in states where MediaPlayer accepts it. IDLE, PREPARING and
            // ERROR go straight to release.
            if (mCurrentState == STATE_PREPARED || mCurrentState == STATE_PLAYING
                    || mCurrentState == STATE_PAUSED || mCurrentState == STATE_PLAYBACK_COMPLETED) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            mCurrentState = STATE_IDLE;
        }
        progressBar.setProgress(0);
        playButton.setImageResource(R.drawable.ic_play);
        currentTimeTv.setText(DateTimeUtil.formatMinutesSeconds(0L));
        // The shared slot is cleared only if this view owns it, so stopping an old player does not
        // clear a newer one.
        if (currentViewIsPlaying != null && currentViewIsPlaying == this && currentPlayIndex == getPositionInList()) {
            currentViewIsPlaying = null;
            currentPlayIndex = -1;
        }
    }

}
