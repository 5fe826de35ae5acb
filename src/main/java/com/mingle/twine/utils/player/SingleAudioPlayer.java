/*
 * Plays one audio message at a time through ExoPlayer, from a local file or a URL, and reports
 * track changes, state, progress, completion and errors to registered callbacks. play() requests
 * audio focus and registers a headphone-unplug receiver. It builds and prepares a player only when
 * the track changes or no player exists, then calls applyAudioFocus, which sets the volume and
 * starts playback if a play is pending. Player state changes start or cancel a 250 ms progress
 * timer, whose ticks are posted through a Handler before progress is read. The focus listener, the
 * noisy receiver and the event listener all read and write the shared fields player, currentAudio,
 * audioFocusState and pendingPlay.
 */
package com.mingle.twine.utils.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.mingle.DutchCupid.R;
import com.mingle.twine.models.AudioMessageModel;
import com.mingle.twine.models.PlayerStateModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class SingleAudioPlayer implements AudioPlayer {
    // Internal audio focus states: no focus, ducked, full focus
    private static final int AUDIO_NO_FOCUS_NO_DUCK = 0;
    private static final int AUDIO_NO_FOCUS_CAN_DUCK = 1;
    private static final int AUDIO_FOCUSED = 2;

    // Player states reported to callbacks
    private static final int STATE_NONE = -1;
    /**
     * STATE_IDLE is reported only when no player exists and an earlier one was released, while
     * STATE_NONE covers the time before any player was built.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_LOADING = 3;

    private final Context context;
    private final AudioManager audioManager;
    /**
     * Released by releasePlayer, which runs on pause as well as on stop and release.
     */
    private final WifiManager.WifiLock wifiLock;
    /**
     * addCallback rejects duplicates, so each registered callback gets each notification once.
     */
    private final List<PlayerCallback> callbacks = new ArrayList<>(0);
    private final ExoPlayerEventListener eventListener = new ExoPlayerEventListener();

    private ExoPlayer player;

    /**
     * Set once an ExoPlayer has been released and never cleared, so getPlayerState can tell
     * "released" from "never created" while player is null.
     */
    private boolean playerReleased;
    /**
     * Written by requestAudioFocus, abandonAudioFocus and the focus listener, and read by
     * applyAudioFocus to choose between pausing, ducked volume and full volume.
     */
    int audioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
    AudioMessageModel currentAudio;
    private ScheduledFuture progressTask;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Created on the looper of the thread that constructs this player; executor ticks are posted
     * here, so updateProgress and its callbacks run on that thread rather than on the executor's.
     */
    private final Handler handler = new Handler();
    private final Runnable progressUpdater = this::updateProgress;
    /**
     * True while a play request waits to be applied; applyAudioFocus consumes it by calling
     * setPlayWhenReady(true) and then clears it.
     */
    boolean pendingPlay;
    private final IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This broadcast arrives when output is about to move off headphones, so pausing keeps
            // the audio from suddenly playing aloud.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                Timber.d("Headphones disconnected.");
                pause();
            }
        }
    };
    private boolean receiverRegistered;

    public SingleAudioPlayer(Context context) {
        // The application context outlives any Activity, and it serves the receiver, the system
        // services and the ExoPlayer.
        this.context = context.getApplicationContext();
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "academy_audio_lock");
    }

    private void abandonAudioFocus() {
        Timber.d("giveUpAudioFocus");
        // The state is reset only when the abandon is granted; otherwise it keeps its previous
        // value.
        int status = audioManager.abandonAudioFocus(focusListener);
        if (status == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
        }
    }

    private void scheduleProgressUpdate() {
        // Runs on the executor thread and only posts, so the actual player reads and callbacks
        // happen on the handler's thread.
        handler.post(progressUpdater);
    }

    private void notifyTrackChanged(AudioMessageModel oldTrack, AudioMessageModel currentTrack) {
        for (PlayerCallback callback : callbacks) {
            callback.onPlayingChanged(oldTrack, currentTrack);
        }
    }

    private void registerNoisyReceiver() {
        if (!receiverRegistered) {
            // The flag keeps registration and unregistration paired, since unregistering a
            // receiver that is not registered throws.
            context.registerReceiver(noisyReceiver, noisyFilter);
            receiverRegistered = true;
        }
    }

    /**
     * With false, only the Wi-Fi lock is dropped, and the prepared player keeps its position so a
     * paused track can resume; with true, the ExoPlayer is also freed, its listener detached and
     * any pending play cleared.
     */
    private void releasePlayer(boolean releaseExoPlayer) {
        if (releaseExoPlayer && player != null) {
            player.release();
            player.removeListener(eventListener);
            player = null;
            playerReleased = true;
            pendingPlay = false;
        }
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    private void requestAudioFocus() {
        Timber.d("tryToGetAudioFocus");
        // Any result other than granted is treated as no focus, so the following applyAudioFocus
        // pauses instead of playing.
        int status = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (status == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioFocusState = AUDIO_FOCUSED;
        } else {
            audioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
        }
    }

    private void unregisterNoisyReceiver() {
        if (receiverRegistered) {
            context.unregisterReceiver(noisyReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void play(AudioMessageModel audioTrack) {
        if (audioTrack == null) {
            return;
        }
        pendingPlay = true;
        requestAudioFocus();
        registerNoisyReceiver();
        // A new source is prepared only when nothing is current, the track id differs, or the
        // player was freed. Replaying the same track on a live player skips straight to
        // applyAudioFocus and resumes from the current position.
        if (currentAudio == null || audioTrack.id != currentAudio.id || player == null) {
            // Set before the switch, so the incoming track carries the state of the player as it
            // stood before this call.
            audioTrack.state = getPlayerState();
            notifyTrackChanged(currentAudio, audioTrack);
            currentAudio = audioTrack;
            // Here this only drops the Wi-Fi lock; an existing ExoPlayer is reused and re-prepared
            // with the new source.
            releasePlayer(false);
            if (player == null) {
                DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);

                DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);

                player = new ExoPlayer.Builder(context)
                        .setRenderersFactory(renderersFactory)
                        .setTrackSelector(trackSelector)
                        .setLoadControl(new DefaultLoadControl())
                        .build();
                player.addListener(eventListener);
            }
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(C.CONTENT_TYPE_MUSIC)
                    .setUsage(C.USAGE_MEDIA)
                    .build();
            // Passing false keeps ExoPlayer from handling focus itself, because focus is managed
            // by focusListener and applyAudioFocus.
            player.setAudioAttributes(audioAttributes, false);
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context,
                    Util.getUserAgent(context, context.getString(R.string.tw_app_name)), null);
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            // A local file takes priority over the URL.
            Uri audioUri = audioTrack.getFile() != null ? Uri.fromFile(audioTrack.getFile()) : Uri.parse(audioTrack.getUrl());
            ProgressiveMediaSource audioSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                    .createMediaSource(MediaItem.fromUri(audioUri));
            player.prepare(audioSource);
            wifiLock.acquire();
        }
        // For a replay of the same track this is the step that resumes playback, because
        // pendingPlay was just set and focus was just requested.
        applyAudioFocus();
    }

    @Override
    public void addCallback(PlayerCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /**
     * Example: after AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK the state is CAN_DUCK, so the volume drops
     * to 0.2 and playback continues, and a later AUDIOFOCUS_GAIN restores 1.0. The volume calls
     * need a non-null player, which play and the focus listener both ensure before calling.
     */
    void applyAudioFocus() {
        if (audioFocusState == AUDIO_NO_FOCUS_NO_DUCK) {
            // Besides pausing, pause() drops the noisy receiver and the Wi-Fi lock, but it leaves
            // pendingPlay untouched.
            pause();
        } else {
            registerNoisyReceiver();
            if (audioFocusState == AUDIO_NO_FOCUS_CAN_DUCK) {
                player.setVolume(0.2f);
            } else {
                player.setVolume(1.0f);
            }
            if (pendingPlay) {
                player.setPlayWhenReady(true);
                pendingPlay = false;
            }
        }
    }

    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case (AudioManager.AUDIOFOCUS_GAIN):
                    audioFocusState = AUDIO_FOCUSED;
                    break;
                case (AudioManager.AUDIOFOCUS_LOSS):
                    audioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
                    break;
                case (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT):
                    audioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
                    // Records whether audio was playing, so applyAudioFocus restarts it when
                    // AUDIOFOCUS_GAIN arrives; a permanent AUDIOFOCUS_LOSS does not set this.
                    pendingPlay = (player != null && player.getPlayWhenReady());
                    break;
                case (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK):
                    audioFocusState = AUDIO_NO_FOCUS_CAN_DUCK;
                    break;
            }
            // With no player, a focus change only updates audioFocusState for the next play call.
            if (player != null) {
                applyAudioFocus();
            }
        }
    };

    /**
     * Maps ExoPlayer's playback state and playWhenReady to the callback constants. READY with
     * playWhenReady is STATE_PLAYING, READY without it is STATE_PAUSED, and IDLE and ENDED are
     * also STATE_PAUSED. BUFFERING is STATE_LOADING.
     */
    public int getPlayerState() {
        if (player == null) {
            return playerReleased ? STATE_IDLE : STATE_NONE;
        }
        switch (player.getPlaybackState()) {
            case Player.STATE_IDLE:
                return STATE_PAUSED;
            case Player.STATE_BUFFERING:
                return STATE_LOADING;
            case Player.STATE_READY:
                if (player.getPlayWhenReady()) {
                    return STATE_PLAYING;
                } else {
                    return STATE_PAUSED;
                }
            case Player.STATE_ENDED:
                return STATE_PAUSED;
            default:
                return STATE_NONE;
        }
    }

    void notifyComplete(AudioMessageModel audioTrack) {
        for (PlayerCallback callback : callbacks) {
            callback.onCompleted(audioTrack);
        }
    }

    void notifyError(String error) {
        for (PlayerCallback callback : callbacks) {
            callback.onError(error);
        }
    }

    void notifyStateChanged(PlayerStateModel playerState) {
        for (PlayerCallback callback : callbacks) {
            callback.onStateChanged(playerState);
        }
    }

    public void clearCallbacks() {
        callbacks.clear();
    }

    @Override
    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        // The ExoPlayer is kept, so a later play of the same track resumes where it stopped.
        releasePlayer(false);
        unregisterNoisyReceiver();
    }

    /**
     * Cancelling first keeps at most one timer running: the first tick comes after 100 ms, then
     * one every 250 ms. The executor check matters because a shut-down executor rejects new tasks.
     */
    void startProgressTimer() {
        cancelProgressTimer();
        if (!executor.isShutdown()) {
            progressTask = executor.scheduleAtFixedRate(
                    this::scheduleProgressUpdate,
                    100,
                    250,
                    TimeUnit.MILLISECONDS
            );
        }
    }

    /**
     * Callbacks and the executor are kept, so the instance can play again, and the next play
     * builds a fresh ExoPlayer.
     */
    public void stop() {
        cancelProgressTimer();
        abandonAudioFocus();
        unregisterNoisyReceiver();
        releasePlayer(true);
    }

    @Override
    public void release() {
        // Unlike stop, this also drops callbacks, shuts the executor down and removes any queued
        // progress tick, so the timer cannot be started again.
        clearCallbacks();
        executor.shutdown();
        handler.removeCallbacks(progressUpdater);
        abandonAudioFocus();
        unregisterNoisyReceiver();
        releasePlayer(true);
    }

    void cancelProgressTimer() {
        if (progressTask != null) {
            // cancel(false) lets a running tick finish; a tick already posted to the handler still
            // runs, and updateProgress rechecks before reporting.
            progressTask.cancel(false);
        }
    }

    final class ExoPlayerEventListener implements Player.Listener {
        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
        }

        @Override
        public void onTracksChanged(Tracks tracks) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        /**
         * While playing, the progress timer carries the state reports; any other state stops the
         * timer and reports that state once.
         */
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                case Player.STATE_IDLE:
                case Player.STATE_READY:
                    int state = getPlayerState();
                    if (state == STATE_PLAYING) {
                        startProgressTimer();
                    } else {
                        cancelProgressTimer();
                        notifyStateChanged(new PlayerStateModel(state, currentAudio));
                    }
                    break;
                case Player.STATE_ENDED:
                    // stop runs before notifyComplete, so callbacks see a freed player, and a play
                    // from onCompleted builds a new one.
                    stop();
                    notifyComplete(currentAudio);
                    break;
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            String message;
            // Each known exception type yields the message of its underlying cause; other
            // subclasses and unknown types fall back to the exception's string form.
            if (error instanceof ExoPlaybackException) {
                ExoPlaybackException exError = (ExoPlaybackException) error;
                switch (exError.type) {
                    case ExoPlaybackException.TYPE_RENDERER:
                        message = exError.getRendererException().getMessage();
                        break;
                    case ExoPlaybackException.TYPE_SOURCE:
                        message = exError.getSourceException().getMessage();
                        break;
                    case ExoPlaybackException.TYPE_UNEXPECTED:
                        message = exError.getUnexpectedException().getMessage();
                        break;
                    default:
                        message = "Unknown: " + error;
                        break;
                }
            } else {
                message = "Unknown: " + error;
            }
            notifyError("ExoPlayer error " + message);
        }
    }

    /**
     * Progress is the position divided by the duration: at 30 000 ms of 120 000 ms it is 0.25,
     * stored on currentAudio and reported with STATE_PLAYING.
     */
    private void updateProgress() {
        // Drops ticks that were queued before release or stop freed the player.
        if (executor.isShutdown() || player == null) {
            return;
        }
        long currentPosition = player.getCurrentPosition();
        if (getPlayerState() == STATE_PLAYING) {
            float progress = (float) currentPosition / player.getDuration();
            currentAudio.progress = progress;
            notifyStateChanged(new PlayerStateModel(STATE_PLAYING, currentAudio));
        }
    }
}
