/*
 * Gives outgoing audio messages their own holder type. It forwards the shared audio player, the
 * row binding, the adapter's click, long-click and retry listeners, and the activity to the common
 * audio holder.
 */
package com.mingle.twine.views.adapters.viewholder.inbox;

import android.app.Activity;

import com.mingle.twine.utils.player.AudioPlayer;
import com.mingle.twine.views.adapters.InboxMessagesRecycleViewAdapter;
import com.mingle.twine.views.adapters.viewholder.inbox.base.InboxTypeAudioViewHolder;
import com.mingle.twine.views.binding.InboxTypeAudioBinding;

/**
 * Audio bubble for outgoing messages; the trailing false passed to the base marks the right side.
 */
public class InboxRightTypeAudioViewHolder extends InboxTypeAudioViewHolder {
    public InboxRightTypeAudioViewHolder(AudioPlayer player, InboxTypeAudioBinding binding, InboxMessagesRecycleViewAdapter.OnItemClickListener clickListener, InboxMessagesRecycleViewAdapter.OnItemLongClickListener longClickListener, InboxMessagesRecycleViewAdapter.OnItemRetryClickListener retryClickListener, Activity activity) {
        // Nothing else is overridden, so all binding, playback and click handling comes from the
        // base class.
        super(player, binding, clickListener, longClickListener, retryClickListener, activity, false);
    }
}
