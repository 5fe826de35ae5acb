/*
 * Gives outgoing video messages their own holder type. It forwards the row binding, the adapter's
 * click, long-click and retry listeners, and the activity to the common video holder.
 */
package com.mingle.twine.views.adapters.viewholder.inbox;

import android.app.Activity;

import com.mingle.twine.views.adapters.InboxMessagesRecycleViewAdapter;
import com.mingle.twine.views.adapters.viewholder.inbox.base.InboxTypeVideoViewHolder;
import com.mingle.twine.views.binding.InboxTypeVideoBinding;

/**
 * Video bubble for outgoing messages; the trailing false passed to the base marks the right side.
 */
public class InboxRightTypeVideoViewHolder extends InboxTypeVideoViewHolder {
    public InboxRightTypeVideoViewHolder(InboxTypeVideoBinding binding, InboxMessagesRecycleViewAdapter.OnItemClickListener clickListener, InboxMessagesRecycleViewAdapter.OnItemLongClickListener longClickListener, InboxMessagesRecycleViewAdapter.OnItemRetryClickListener retryClickListener, Activity activity) {
        // No overrides exist, so video display and tap handling are left wholly to the base class.
        super(binding, clickListener, longClickListener, retryClickListener, activity, false);
    }
}
