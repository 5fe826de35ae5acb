/*
 * Base holder for one chat message row that lays out the bubble, avatar, time label, selection and
 * long-press behaviour shared by the specific message holders. bind takes the left path for
 * incoming rows, choosing bubble shape and avatar visibility from the next row's view type. It
 * takes the right path for outgoing rows, choosing the tinted bubble shape, a retry button for
 * failed sends and an optional seen label. Both paths then bind the time label and tap-to-select,
 * which adds or removes the message id in a selection list owned by the caller and tells the
 * adapter through onItemClick. Seen records must be supplied with setSeenTimes before bind for the
 * seen label to appear.
 */
package com.mingle.twine.views.adapters.viewholder.inbox.base;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mingle.DutchCupid.R;
import com.mingle.global.utils.GlideUtil;
import com.mingle.global.utils.Log;
import com.mingle.global.utils.ThemeUtil;
import com.mingle.global.utils.date.DateTimeUtil;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.model.InboxSeenTime;
import com.mingle.inbox.model.InboxUser;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.models.User;
import com.mingle.twine.utils.BlurTransformation;
import com.mingle.twine.utils.TwineDateTimeUtil;
import com.mingle.twine.views.adapters.InboxMessagesRecycleViewAdapter;
import com.mingle.twine.views.binding.InboxMessageBaseBinding;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class InboxMessageBaseViewHolder extends RecyclerView.ViewHolder {
    /**
     * Weak so the holder does not keep the activity reachable; bindSeenAppearance checks get() for
     * null before using it.
     */
    protected WeakReference<Activity> activityRef;
    protected InboxMessageBaseBinding binding;
    protected InboxMessagesRecycleViewAdapter.OnItemClickListener clickListener;
    /**
     * Fixed at construction; picks the left or right path in bind.
     */
    protected final boolean isLeft;
    protected InboxMessagesRecycleViewAdapter.OnItemLongClickListener longClickListener;
    protected InboxMessagesRecycleViewAdapter.OnItemRetryClickListener retryListener;
    /**
     * Null until setSeenTimes; read by bindSeenAppearance.
     */
    protected ArrayList<InboxSeenTime> seenTimes;

    public InboxMessageBaseViewHolder(InboxMessageBaseBinding inboxMessageBaseBinding, InboxMessagesRecycleViewAdapter.OnItemClickListener onItemClickListener, InboxMessagesRecycleViewAdapter.OnItemLongClickListener onItemLongClickListener, InboxMessagesRecycleViewAdapter.OnItemRetryClickListener onItemRetryClickListener, Activity activity, boolean isLeft) {
        super(inboxMessageBaseBinding.root);
        this.binding = inboxMessageBaseBinding;
        this.isLeft = isLeft;
        this.clickListener = onItemClickListener;
        this.longClickListener = onItemLongClickListener;
        this.retryListener = onItemRetryClickListener;
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * View types 10 through 16 are the incoming types; isTextType separately picks the two text
     * types, 10 and 20.
     */
    public static boolean isIncomingType(int i) {
        return i == 10 || i == 11 || i == 12 || i == 13 || i == 14 || i == 15 || i == 16;
    }

    private void onMessageClick(InboxMessage inboxMessage, ArrayList<Long> arrayList, View view) {
        // A tap on the bubble toggles this message in the shared selection list.
        toggleSelection(inboxMessage, arrayList);
    }

    private void loadAvatar(final InboxUser inboxUser, final boolean blur, final ImageView imageView, RequestManager requestManager) {
        // Uses the avatar placeholder while loading and on error, no crossfade, and either a blur
        // of 100 or a center crop.
        requestManager.load(inboxUser.profilePhotoUrl).placeholder(R.drawable.tw_avatar_placeholder).error(R.drawable.tw_avatar_placeholder).dontAnimate().transform(blur ? new BlurTransformation(TwineApplication.instance, 100) : new CenterCrop()).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException glideException, Object model, Target<Drawable> target, boolean isFirstResource) {
                // On failure, load the photo again with a ".jpg" suffix on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        GlideUtil.withRequestManager(imageView.getContext(), manager -> manager.load(inboxUser.profilePhotoUrl + ".jpg").placeholder(R.drawable.tw_avatar_placeholder).error(R.drawable.tw_avatar_placeholder).dontAnimate().transform(blur ? new BlurTransformation(TwineApplication.instance, 100) : new CenterCrop()).into(imageView));
                    }
                });
                // Returning false lets Glide show the error placeholder until the retry lands; the
                // retry has no listener, so a second failure ends there.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // False lets Glide set the drawable on the view itself.
                return false;
            }
        }).into(imageView);
    }

    private void onAvatarClick(InboxUser inboxUser, ImageView imageView, View view) {
        User cachedUser = UserDataManager.INSTANCE.getCachedUser();
        // Avatar taps are forwarded only for another user; they are ignored with no cached user, a
        // null message user, or the current user's own id.
        if (cachedUser != null && inboxUser != null && inboxUser.inboxUserId != cachedUser.inboxUserId) {
            if (this.clickListener != null) {
                this.clickListener.onItemViewClick(imageView, getBindingAdapterPosition());
            }
        }
    }

    private void onRetryClick(InboxMessage inboxMessage, View view) {
        if (this.retryListener != null) {
            this.binding.retryButton.setVisibility(View.GONE);
            this.retryListener.onRetryClick(inboxMessage);
        }
    }

    private boolean onLongClick(View view) {
        if (this.longClickListener != null) {
            // Flags whether the row is a text type and whether it is outgoing; returning true
            // consumes the press so the bubble's tap-to-select listener does not also fire.
            this.longClickListener.onItemLongClick(view, getBindingAdapterPosition(), isTextType(getItemViewType()), !isIncomingType(getItemViewType()));
        }
        return true;
    }

    /**
     * nextViewType is the next row's view type (-1 for the last row); isLastInGroup decides the
     * bubble shape only for an incoming row followed by a placeholder (type 3). The final position
     * gets the "last" bubble; consecutive rows from one side hide the avatar (INVISIBLE keeps
     * alignment).
     */
    protected void bind(final InboxMessage inboxMessage, int itemCount, int nextViewType, boolean isLastInGroup, final ArrayList<Long> selectedIds, boolean blurAvatar) {
        // A null message returns before anything is bound, so the views keep what the previous
        // bind left.
        if (inboxMessage == null) {
            return;
        }
        if (this.isLeft) {
            // Worked cases for a left row not in the last position: next type 11 gives the plain
            // bubble and a hidden avatar; next type 20 or -1 gives the tail bubble and the avatar;
            // next type 3 lets isLastInGroup choose between those two.
            if (getBindingAdapterPosition() == itemCount - 1) {
                this.binding.bubble.setBackgroundResource(R.drawable.tw_bubble_left_last);
                this.binding.avatar.setVisibility(View.VISIBLE);
            } else if (isIncomingType(nextViewType)) {
                this.binding.avatar.setVisibility(View.INVISIBLE);
                this.binding.bubble.setBackgroundResource(R.drawable.tw_bubble_left);
            } else if (nextViewType != 3 && (!isIncomingType(nextViewType) || nextViewType == 0)) {
                this.binding.avatar.setVisibility(View.VISIBLE);
                this.binding.bubble.setBackgroundResource(R.drawable.tw_bubble_left_last);
            } else if (isLastInGroup) {
                this.binding.avatar.setVisibility(View.VISIBLE);
                this.binding.bubble.setBackgroundResource(R.drawable.tw_bubble_left_last);
            } else {
                this.binding.avatar.setVisibility(View.INVISIBLE);
                this.binding.bubble.setBackgroundResource(R.drawable.tw_bubble_left);
            }
            // Runs after visibility is set because bindUserAvatar shows the badge only on a
            // visible avatar; an INVISIBLE avatar is still loaded.
            bindUserAvatar(this.binding.avatar, inboxMessage, blurAvatar);
        } else {
            // Reset first so a recycled row does not keep an earlier seen label;
            // bindSeenAppearance may show it again below.
            if (this.binding.seenText != null) {
                this.binding.seenText.setVisibility(View.GONE);
            }
            // In effect a right row gets the tail bubble when it is the final row or the next row
            // is incoming, and the plain bubble otherwise: next type 11 gives the tail, next type
            // 20 the plain one, and isLastInGroup does not alter the outcome.
            if (getBindingAdapterPosition() == itemCount - 1) {
                ThemeUtil.setTintedBackground(this.binding.bubble, R.drawable.tw_bubble_right_last, R.color.tw_primaryColor);
            } else if (!isIncomingType(nextViewType)) {
                ThemeUtil.setTintedBackground(this.binding.bubble, R.drawable.tw_bubble_right, R.color.tw_primaryColor);
            } else if (!isIncomingType(nextViewType) && nextViewType != 0) {
                if (isLastInGroup) {
                    ThemeUtil.setTintedBackground(this.binding.bubble, R.drawable.tw_bubble_right_last, R.color.tw_primaryColor);
                } else {
                    ThemeUtil.setTintedBackground(this.binding.bubble, R.drawable.tw_bubble_right, R.color.tw_primaryColor);
                }
            } else {
                ThemeUtil.setTintedBackground(this.binding.bubble, R.drawable.tw_bubble_right_last, R.color.tw_primaryColor);
            }
            // Only status "failed", ignoring case, shows retry; the handler captures this message.
            if ("failed".equalsIgnoreCase(inboxMessage.status)) {
                this.binding.retryButton.setVisibility(View.VISIBLE);
                this.binding.retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view2) {
                        InboxMessageBaseViewHolder.this.onRetryClick(inboxMessage, view2);
                    }
                });
            } else {
                this.binding.retryButton.setVisibility(View.GONE);
            }
            bindSeenAppearance(this.binding.seenText, inboxMessage);
        }
        // Runs for both sides, after the side-specific layout.
        bindTimeAndSelection(this.binding.bubble, this.binding.timeText, inboxMessage, selectedIds);
        this.binding.bubble.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view2) {
                return InboxMessageBaseViewHolder.this.onLongClick(view2);
            }
        });
    }

    protected boolean isTextType(int i) {
        return i == 10 || i == 20;
    }

    /**
     * Stores the caller's list itself, so later changes to it show at the next bind.
     */
    public void setSeenTimes(ArrayList<InboxSeenTime> arrayList) {
        this.seenTimes = arrayList;
    }

    private void bindSeenAppearance(TextView textView, InboxMessage inboxMessage) {
        User cachedUser = UserDataManager.INSTANCE.getCachedUser();
        // No label without a cached user or with an expired power account; the label stays hidden
        // from the reset in bind.
        if (cachedUser == null || cachedUser.isPowerAccountExpired()) {
            return;
        }
        long e = DateTimeUtil.parseTimeMillis(inboxMessage.createdAt, "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        if (this.seenTimes != null && this.activityRef != null && this.activityRef.get() != null && this.seenTimes.size() > 0) {
            Iterator<InboxSeenTime> iterator = this.seenTimes.iterator();
            while (iterator.hasNext()) {
                InboxSeenTime next = iterator.next();
                // The first record that matches wins: same message id, sent by the current user,
                // not a flash message, a positive creation time, and a non-empty seenAt at or
                // after creation. The message's user must be non-null once an id matches. For
                // example a message created at 10:00 and seen at 10:05 shows the seen string
                // followed by the formatted 10:05.
                if (next.seenMessageId == inboxMessage.id && inboxMessage.user.inboxUserId == cachedUser.inboxUserId && inboxMessage.flashDuration == 0 && e > 0 && !TextUtils.isEmpty(next.seenAt) && e <= DateTimeUtil.parseTimeMillis(next.seenAt, "yyyy-MM-dd'T'HH:mm:ssZZZZZ")) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(String.format(Locale.getDefault(), "%s %s", this.activityRef.get().getString(R.string.tw_inbox_seen), InboxMessagesRecycleViewAdapter.formatMessageTime(next.seenAt)));
                    return;
                }
            }
        }
    }

    private void bindTimeAndSelection(final View view, TextView textView, final InboxMessage inboxMessage, final ArrayList<Long> arrayList) {
        if (textView != null) {
            // The label holds the relative send time and shows only while the message id is in the
            // selection list.
            textView.setText(TwineDateTimeUtil.formatTimeAgo(textView.getContext(), inboxMessage.createdAt, "yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
            if (arrayList.contains(Long.valueOf(inboxMessage.id))) {
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
            // The tap-to-select listener is set only when a time view exists, so a layout without
            // one gets no tap selection from here.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view2) {
                    InboxMessageBaseViewHolder.this.onMessageClick(inboxMessage, arrayList, view2);
                }
            });
        }
    }

    private void bindUserAvatar(final ImageView imageView, InboxMessage inboxMessage, final boolean blur) {
        // The badge is reset first so a recycled row drops it; a null user leaves the image as it
        // was but still gets the tap handler, which ignores it.
        final InboxUser inboxUser = inboxMessage.user;
        if (this.binding.avatarBadge != null) {
            this.binding.avatarBadge.setVisibility(View.GONE);
        }
        if (inboxUser != null) {
            if (!TextUtils.isEmpty(inboxUser.profilePhotoUrl)) {
                GlideUtil.withRequestManager(imageView.getContext(), requestManager -> loadAvatar(inboxUser, blur, imageView, requestManager));
            } else {
                // An empty photo URL skips Glide and shows the placeholder directly.
                imageView.setImageResource(R.drawable.tw_avatar_placeholder);
            }
            // The badge shows only when the avatar is visible and the user is excluded.
            if (this.binding.avatar != null && this.binding.avatar.getVisibility() == View.VISIBLE && this.binding.avatarBadge != null && inboxUser.isExcluded()) {
                this.binding.avatarBadge.setVisibility(View.VISIBLE);
            }
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                InboxMessageBaseViewHolder.this.onAvatarClick(inboxUser, imageView, view2);
            }
        });
    }

    /**
     * Toggles the message id in the caller's list, which the time label reads on the next bind.
     */
    public void toggleSelection(InboxMessage inboxMessage, ArrayList<Long> arrayList) {
        if (arrayList.contains(Long.valueOf(inboxMessage.id))) {
            // Long.valueOf keeps remove on the object overload, so it removes by value rather than
            // by index.
            arrayList.remove(Long.valueOf(inboxMessage.id));
        } else {
            arrayList.add(Long.valueOf(inboxMessage.id));
        }
        try {
            // Notifies the adapter only while the holder still has a position (-1 means none); any
            // exception from the listener is logged and swallowed, so the selection change stays.
            if (this.clickListener != null && getBindingAdapterPosition() != -1) {
                this.clickListener.onItemClick(getBindingAdapterPosition());
            }
        } catch (Exception e) {
            Log.debugThrowable(e);
        }
    }
}
