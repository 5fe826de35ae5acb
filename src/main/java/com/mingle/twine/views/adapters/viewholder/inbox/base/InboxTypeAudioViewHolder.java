/*
 * Binds an audio message row on either side by drawing playback state and progress stored on the
 * message's attachedAudio and forwarding taps to a shared AudioPlayer. bind runs the shared
 * binding, turns the bubble transparent, then shows the player view only when the audio has a
 * local path or a remote URL. Play/pause decides from the stored state: a playing message is
 * paused, and anything else plays from the local file if it still exists, or else from the URL.
 * Long presses reach the long-click listener only on outgoing rows.
 */
package com.mingle.twine.views.adapters.viewholder.inbox.base;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mingle.DutchCupid.R;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.twine.models.AudioMessageModel;
import com.mingle.twine.models.PlayerStateModel;
import com.mingle.twine.utils.player.AudioPlayer;
import com.mingle.twine.views.adapters.InboxMessagesRecycleViewAdapter;
import com.mingle.twine.views.binding.InboxTypeAudioBinding;
import com.mingle.twine.views.customviews.audioplayerview.AudioPlayerView;

import java.io.File;
import java.util.ArrayList;

public class InboxTypeAudioViewHolder extends InboxMessageBaseViewHolder {
    /**
     * Passed in by the caller; this holder only calls play and pause on it.
     */
    private final AudioPlayer audioPlayer;
    protected final InboxTypeAudioBinding audioBinding;

    public InboxTypeAudioViewHolder(AudioPlayer audioPlayer, InboxTypeAudioBinding inboxTypeAudioBinding, InboxMessagesRecycleViewAdapter.OnItemClickListener onItemClickListener, InboxMessagesRecycleViewAdapter.OnItemLongClickListener onItemLongClickListener, InboxMessagesRecycleViewAdapter.OnItemRetryClickListener onItemRetryClickListener, Activity activity, boolean isLeft) {
        super(inboxTypeAudioBinding, onItemClickListener, onItemLongClickListener, onItemRetryClickListener, activity, isLeft);
        this.audioBinding = inboxTypeAudioBinding;
        this.audioPlayer = audioPlayer;
    }

    /**
     * Only reached from the listener bindAudio sets when attachedAudio is non-null.
     */
    private void onPlayPauseClick(InboxMessage inboxMessage) {
        String audioSource;
        // While playing a tap pauses; any other state starts or resumes playback.
        if (inboxMessage.attachedAudio.state == PlayerStateModel.STATE_PLAYING) {
            this.audioPlayer.pause();
            return;
        }
        // Prefer the local recording while it still exists on disk.
        if (inboxMessage.isLocal && !TextUtils.isEmpty(inboxMessage.audioPath) && new File(inboxMessage.audioPath).exists()) {
            audioSource = inboxMessage.audioPath;
        } else {
            audioSource = inboxMessage.attachedAudio.audioUrl;
        }
        // The model pairs the message id with the chosen source.
        this.audioPlayer.play(new AudioMessageModel(inboxMessage.id, audioSource));
    }

    private boolean onAudioLongClick(int position, View view) {
        // Incoming rows consume the long press without notifying anyone; returning true also stops
        // a tap from following.
        if (this.longClickListener != null && !isIncomingType(getItemViewType())) {
            this.longClickListener.onItemLongClick(view, position, isTextType(getItemViewType()), !isIncomingType(getItemViewType()));
        }
        return true;
    }

    /**
     * The long-click position is read when the click happens, so it follows rows that shift
     * before rebinding.
     */
    private void bindAudio(AudioPlayerView audioPlayerView, final InboxMessage inboxMessage, final int i) {
        // Shown only with attachedAudio and either a local path or a remote URL; for example an
        // attachment with an empty URL and no local path hides the player.
        if (inboxMessage.attachedAudio != null && (!TextUtils.isEmpty(inboxMessage.audioPath) || !TextUtils.isEmpty(inboxMessage.attachedAudio.audioUrl))) {
            audioPlayerView.setVisibility(View.VISIBLE);
            audioPlayerView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View view) {
                    int position = getBindingAdapterPosition();
                    // A row no longer in the adapter consumes the press without action.
                    if (position == RecyclerView.NO_POSITION) {
                        return true;
                    }
                    return InboxTypeAudioViewHolder.this.onAudioLongClick(position, view);
                }
            });
            // Playing shows the pause icon and buffering the paused look; every other state,
            // paused included, shows stopped.
            int audioState = inboxMessage.attachedAudio.state;
            if (audioState == PlayerStateModel.STATE_PLAYING) {
                audioPlayerView.showPlaying();
            } else if (audioState == PlayerStateModel.STATE_BUFFERING) {
                audioPlayerView.showPaused();
            } else {
                audioPlayerView.showStopped();
            }
            // Progress is whatever the model holds at bind time.
            audioPlayerView.setProgress(inboxMessage.attachedAudio.progress);
            audioPlayerView.setOnPlayPauseClickListener(new AudioPlayerView.IPlayPauseClickListener() {
                @Override
                public final void onPlayPauseClick() {
                    InboxTypeAudioViewHolder.this.onPlayPauseClick(inboxMessage);
                }
            });
            return;
        }
        // Hidden, so a recycled row shows no player for a message without audio.
        audioPlayerView.setVisibility(View.GONE);
    }

    @Override
    public void bind(InboxMessage inboxMessage, int itemCount, int nextViewType, boolean isLastInGroup, ArrayList<Long> selectedIds, boolean blurAvatar) {
        super.bind(inboxMessage, itemCount, nextViewType, isLastInGroup, selectedIds, blurAvatar);
        // Runs after super.bind, replacing the bubble background the base holder chose for either
        // side.
        this.audioBinding.bubble.setBackgroundColor(ContextCompat.getColor(this.audioBinding.bubble.getContext(), R.color.tw_transparent_color));
        bindAudio(this.audioBinding.audioPlayerView, inboxMessage, getBindingAdapterPosition());
    }
}
