/*
 * Renders one conversation's messages in a RecyclerView, choosing a layout per message from an
 * integer view type: 0 for system items, 3 for hidden placeholders, 10–17 for incoming and 20–26
 * for own messages. refreshList copies the conversation's live list, submits the copy, and keeps
 * it as a snapshot; before submitting it works out which incoming messages changed whether they
 * close a run from one sender, and puts them in a static list that the diff callback treats as
 * changed, so their bubbles rebind. On bind, incoming holders are told whether the message ends
 * its sender's group and own holders whether it ends the user's group, together with the next
 * item's view type.
 */
package com.mingle.twine.views.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.mingle.DutchCupid.R;
import com.mingle.global.utils.Log;
import com.mingle.global.utils.date.ISO8601DateFormat;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.model.InboxUser;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.models.TwineConstants;
import com.mingle.twine.models.User;
import com.mingle.twine.utils.TwineUtils;
import com.mingle.twine.utils.player.AudioPlayer;
import com.mingle.twine.views.adapters.viewholder.EmptyViewHolder;
import com.mingle.twine.views.adapters.viewholder.InboxSystemMessageViewHolder;
import com.mingle.twine.views.adapters.viewholder.MessageViewHolderListener;
import com.mingle.twine.views.adapters.viewholder.inbox.InboxLeftTypeAudioViewHolder;
import com.mingle.twine.views.adapters.viewholder.inbox.InboxLeftTypeFlashViewHolder;
import com.mingle.twine.views.adapters.viewholder.inbox.InboxLeftTypeGiphyViewHolder;
import com.mingle.twine.views.adapters.viewholder.inbox.InboxLeftTypePhotoViewHolder;
import com.mingle.twine.views.adapters.viewholder.inbox.InboxLeftTypeReportedViewHolder;
import com.mingle.twine.views.adapters.viewholder.inbox.InboxLeftTypeStickerViewHolder;
import com.mingle.twine.views.adapters.viewholder.inbox.InboxLeftTypeTextViewHolder;
import com.mingle.twine.views.adapters.viewholder.inbox.InboxLeftTypeVideoViewHolder;
import com.mingle.twine.views.adapters.viewholder.inbox.InboxRightTypeAudioViewHolder;
import com.mingle.twine.views.adapters.viewholder.inbox.InboxRightTypeFlashViewHolder;
import com.mingle.twine.views.adapters.viewholder.inbox.InboxRightTypeGiphyViewHolder;
import com.mingle.twine.views.adapters.viewholder.inbox.InboxRightTypePhotoViewHolder;
import com.mingle.twine.views.adapters.viewholder.inbox.InboxRightTypeStickerViewHolder;
import com.mingle.twine.views.adapters.viewholder.inbox.InboxRightTypeTextViewHolder;
import com.mingle.twine.views.adapters.viewholder.inbox.InboxRightTypeVideoViewHolder;
import com.mingle.twine.views.adapters.viewholder.inbox.base.InboxMessageBaseViewHolder;
import com.mingle.twine.views.binding.InboxLeftTypeFlashBinding;
import com.mingle.twine.views.binding.InboxRightTypeFlashBinding;
import com.mingle.twine.views.binding.InboxTypeAudioBinding;
import com.mingle.twine.views.binding.InboxTypeGiphyBinding;
import com.mingle.twine.views.binding.InboxTypePhotoBinding;
import com.mingle.twine.views.binding.InboxTypeReportedBinding;
import com.mingle.twine.views.binding.InboxTypeStickerBinding;
import com.mingle.twine.views.binding.InboxTypeTextBinding;
import com.mingle.twine.views.binding.InboxTypeVideoBinding;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class InboxMessagesRecycleViewAdapter extends ListAdapter<InboxMessage, RecyclerView.ViewHolder> {
    private final Context context;
    private final InboxConversation conversation;
    /**
     * The same list object as conversation.messages, so edits made through the conversation show
     * up at the next refreshList or rebuildTailMessages.
     */
    private final ArrayList messages;
    private final OnItemClickListener clickListener;
    private final OnItemLongClickListener longClickListener;
    private final OnItemRetryClickListener retryClickListener;
    private final MessageViewHolderListener viewHolderListener;
    private final LayoutInflater inflater;
    private final AudioPlayer audioPlayer;
    private final User user;

    /**
     * Handed to every message holder on bind; this class only passes it on.
     */
    private final ArrayList selectedItems = new ArrayList();
    // messages whose tail mark changed; the diff callback forces them to rebind
    private static final ArrayList tailMessages = new ArrayList();

    /**
     * Snapshot from the last refreshList; updateTailMessages compares tail marks against it.
     */
    private ArrayList submittedList;

    public InboxMessagesRecycleViewAdapter(AudioPlayer audioPlayer, Activity context, User user, InboxConversation conversation, OnItemClickListener clickListener, OnItemLongClickListener longClickListener, MessageViewHolderListener viewHolderListener, OnItemRetryClickListener retryClickListener) {
        super(new InboxMessageDiffUtilCallBack());
        this.context = context;
        this.user = user;
        this.conversation = conversation;
        this.messages = conversation.messages;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.retryClickListener = retryClickListener;
        this.inflater = LayoutInflater.from(context);
        this.viewHolderListener = viewHolderListener;
        this.audioPlayer = audioPlayer;
    }

    static ArrayList getTailMessages() {
        return tailMessages;
    }

    /**
     * Chooses the parser by whether the text contains "Z", else parses with a numeric-offset
     * pattern in the app's time zone. Messages whose age is at least TwineConstants.DAY
     * milliseconds get month and day before the 12-hour time, e.g. a message from 30 hours ago
     * prints as " MMM dd, hh:mm a" rather than " hh:mm a"; both results start with a space. Any
     * failure, including null input or unparseable text, returns an empty string.
     */
    public static String formatMessageTime(final String dateText) {
        try {
            Date realDate;
            if (dateText.contains("Z")) {
                realDate = new ISO8601DateFormat().parse(dateText);
            } else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault());
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone(TwineUtils.getTimeZoneId()));
                realDate = simpleDateFormat.parse(dateText);
            }
            Calendar cal = Calendar.getInstance(); // creates calendar
            Date now = new Date();
            now.setTime(cal.getTime().getTime()); // sets calendar time/date

            return (now.getTime() - (realDate != null ? realDate.getTime() : 0)) >= TwineConstants.DAY ? (String) android.text.format.DateFormat.format(" MMM dd, hh:mm a", realDate) : (String) android.text.format.DateFormat.format(" hh:mm a", realDate);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Marks incoming messages whose tail flag differs between the snapshot and the live list. A
     * message missing from the old map compares against null and is therefore marked; messages
     * that only appear in the old map are not. With no snapshot yet, nothing is marked. Errors are
     * logged and leave whatever was added so far.
     */
    private void updateTailMessages() {
        try {
            tailMessages.clear();
            if (submittedList == null) {
                return;
            }

            Map<InboxMessage, Boolean> oldList = computeTailMap(submittedList);
            Map<InboxMessage, Boolean> newList = computeTailMap(messages);
            Set<InboxMessage> newKeys = newList.keySet();

            for (InboxMessage message : newKeys) {
                if (message == null) {
                    continue;
                }
                final Boolean newMark = newList.get(message);
                if (newMark == null) {
                    continue;
                }

                if (!newMark.equals(oldList.get(message))) {
                    tailMessages.add(message);
                }
            }

        } catch (Throwable t) {
            Log.debugThrowable(t);
        }
    }

    /**
     * Only messages from another user get an entry; own and system messages are absent. The last
     * index is always a tail. Lookups depend on InboxMessage's equals and hashCode, because the
     * messages themselves are the keys.
     */
    private Map computeTailMap(ArrayList submittedList) {
        final Map<InboxMessage, Boolean> result = new HashMap<>();
        if (submittedList == null) {
            return result;
        }

        final int size = submittedList.size();
        InboxMessage message;
        for (int i = 0; i < size; i++) {
            message = (InboxMessage) submittedList.get(i);
            if (!isFromOtherUser(message)) {
                continue;
            }

            // The false put is overwritten on the next line in either branch.
            result.put(message, false);

            if (i == size - 1) {
                result.put(message, true);
            } else {
                result.put(message, isTailOfGroup(message, i, submittedList));
            }
        }

        return result;
    }

    /*
        bind view type and bind view holder
     */

    private int resolveViewType(InboxMessage message) {
        final InboxUser inboxUser = message.user;
        final boolean isViewedFlash = message.flashDuration > 0 && message.viewedAt > 0;

        boolean isOwnMessage = inboxUser != null && inboxUser.inboxUserId == user.inboxUserId;
        if (isViewedFlash && !isOwnMessage) {
            return 3;
        }

        // own messages
        if (isOwnMessage) {
            return resolveViewTypeBySide(message, true);
        } else if (inboxUser != null && inboxUser.id != 0) {
            // messages from other users
            return resolveViewTypeBySide(message, false);
        }
        return 0;
    }

    /**
     * Checks run in a fixed order: reported (incoming only), flash, sticker, giphy, photo, video,
     * audio, then text. A media type needs both the attached object and either a local path or a
     * remote URL, so a photo message with neither falls through to the later checks.
     */
    private int resolveViewTypeBySide(InboxMessage message, boolean isOwnMessage) {
        if (message == null) {
            return 3;
        } else if (message.isReported && !isOwnMessage) {
            return 17;
        } else {

            if (message.flashDuration > 0) {
                return isOwnMessage ? 23 : 13;
            } else if ("sticker".equals(message.messageType)) {
                return isOwnMessage ? 25 : 15;
            } else if ("giphy".equals(message.messageType)) {
                return isOwnMessage ? 26 : 16;
            } else if (message.attachedPhoto != null && (!TextUtils.isEmpty(message.photoPath) || !TextUtils.isEmpty(message.attachedPhoto.photoUrl))) {
                return isOwnMessage ? 21 : 11;
            } else if (message.attachedVideo != null && (!TextUtils.isEmpty(message.videoPath) || !TextUtils.isEmpty(message.attachedVideo.videoUrl))) {
                return isOwnMessage ? 22 : 12;
            } else if (message.attachedAudio != null && (!TextUtils.isEmpty(message.audioPath) || !TextUtils.isEmpty(message.attachedAudio.audioUrl))) {
                return isOwnMessage ? 24 : 14;
            } else {
                return isOwnMessage ? 20 : 10;
            }
        }
    }

    /**
     * Determines whether the message is the last one in its sender's group of messages.
     */
    private boolean isLastInGroup(InboxMessage message, int messageIndex, ArrayList messages) {
        // Reads view types by adapter position through getItemViewType but reads the next sender
        // from the live messages list. Placeholders are skipped; the first other item decides: an
        // incoming one ends the group only if its sender id differs, and a system or own one
        // always ends it. Example: at index 4 of 5 items nothing follows, both counts are 0, and
        // the result is true. Any error, such as a null user, gives false.
        try {
            // how many hidden (empty) items follow
            int followingPlaceholderCount = 0;
            // how many items follow this message
            int rightSideMessagesCount = messages.size() - messageIndex - 1;

            boolean isLast = false;

            for (int j = messageIndex + 1; j < messages.size(); j++) {
                int messageViewType = getItemViewType(j);
                if (messageViewType == 3) {
                    followingPlaceholderCount++;
                } else {
                    if (InboxMessageBaseViewHolder.isIncomingType(messageViewType)) {
                        InboxUser messageUser = message.user;
                        InboxMessage nextMessage = (InboxMessage) messages.get(j);
                        if (messageUser.id == nextMessage.user.id) {
                            // next message is from the same sender - its not last
                            isLast = false;
                        } else {
                            // next message from other
                            isLast = true;
                        }
                        break;
                    } else if (messageViewType == 0 || (getItemViewType(j) == 3 && j == messages.size() - 1)) {
                        // system message follows - this message is last
                        isLast = true;
                        break;
                    } else {
                        // own message follows - this message is last
                        isLast = true;
                        break;
                    }
                }
            }

            // Also covers the message being last in the list, where both counts are zero.
            if (!isLast && rightSideMessagesCount == followingPlaceholderCount) {
                // only hidden items follow - its last
                isLast = true;
            }

            return isLast;
        } catch (Throwable t) {
            Log.debugThrowable(t);
            return false;
        }
    }

    /**
     * Compares against the cached user from UserDataManager, not the user passed to the
     * constructor; a null message, a null user or no cached user all count as not from another
     * user.
     */
    private static boolean isFromOtherUser(InboxMessage message) {
        return message != null && message.user != null && UserDataManager.INSTANCE.getCachedUser() != null && message.user.inboxUserId != UserDataManager.INSTANCE.getCachedUser().inboxUserId;
    }

    /**
     * Works only on the given list, resolving view types directly instead of through adapter
     * positions, so it can be run on an old snapshot. After skipping placeholders, the next item
     * ends the group only when both it and this message have users with different ids; a null item
     * or a missing user counts as the same group.
     */
    private boolean isTailOfGroup(InboxMessage message, int messageIndex, ArrayList messages) {
        // how many hidden (empty) items follow
        int followingPlaceholderCount = 0;
        // how many items follow this message
        int rightSideMessagesCount = messages.size() - messageIndex - 1;

        boolean isLast = false;

        for (int j = messageIndex + 1; j < messages.size(); j++) {
            InboxMessage nextMessage = (InboxMessage) messages.get(j);
            if (nextMessage != null && resolveViewType(nextMessage) == 3) {
                followingPlaceholderCount++;
            } else {
                if (message.user != null && messages.get(j) != null && ((InboxMessage) messages.get(j)).user != null && message.user.id != ((InboxMessage) messages.get(j)).user.id) {
                    // next message from other
                    isLast = true;
                }
                break;
            }
        }

        // True as well when only placeholders, or nothing, follow.
        return isLast || rightSideMessagesCount == followingPlaceholderCount;
    }

    /**
     * Also mixes adapter positions from getItemViewType with the live list's size as the loop
     * bound.
     */
    private boolean isLastOwnMessageInGroup(int messageIndex) {
        // Placeholders are skipped. An incoming or system item, or reaching the end, makes this
        // the last; another own message does not.
        for (int j = messageIndex + 1; j < messages.size(); j++) {
            if (InboxMessageBaseViewHolder.isIncomingType(getItemViewType(j)) || getItemViewType(j) == 0) {
                return true;
            }
            if (getItemViewType(j) == 3 && j == messages.size() - 1) {
                return true;
            }
            if (getItemViewType(j) != 3) {
                return false;
            }
        }

        return true;
    }

    /*
        list actions and properties getters
     */

    public void refreshList() {
        // Must run before submitList, since the diff callback reads tailMessages when it compares
        // items.
        updateTailMessages();

        // A copy is submitted so that later edits to the live list do not change the list the
        // differ holds.
        ArrayList newList = new ArrayList(messages);
        submitList(newList);

        submittedList = newList;
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // getItem returns null for an out-of-range position, which maps to the system type 0
            // below.
            InboxMessage message = getItem(position);
            if (message != null) {
                return resolveViewType(message);
            }
        } catch (Throwable t) {
            Log.debugThrowable(t);
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The group flag passed to each holder comes from the conversation's encounter-like state.
        boolean isGroupConversation = conversation.isEncounterLikePending();

        InboxMessage message = getItem(position);
        if (message == null)
            return;

        // -1 signals that this is the last item.
        int nextViewType = position < getItemCount() - 1 ? getItemViewType(position + 1) : -1;

        // Placeholders (type 3) have no case and are left unbound.
        switch (holder.getItemViewType()) {
            case 0:
                ((InboxSystemMessageViewHolder) holder).bindMessage(message, selectedItems);
                break;
            case 17:
                ((InboxLeftTypeReportedViewHolder) holder).bind(message, getItemCount(), nextViewType, isLastInGroup(message, position, messages), selectedItems, isGroupConversation);
                break;
            case 11:
                ((InboxLeftTypePhotoViewHolder) holder).bind(message, getItemCount(), nextViewType, isLastInGroup(message, position, messages), selectedItems, isGroupConversation);
                break;
            case 15:
                ((InboxLeftTypeStickerViewHolder) holder).bind(message, getItemCount(), nextViewType, isLastInGroup(message, position, messages), selectedItems, isGroupConversation);
                break;
            case 16:
                ((InboxLeftTypeGiphyViewHolder) holder).bind(message, getItemCount(), nextViewType, isLastInGroup(message, position, messages), selectedItems, isGroupConversation);
                break;
            case 13:
                ((InboxLeftTypeFlashViewHolder) holder).bind(message, getItemCount(), nextViewType, isLastInGroup(message, position, messages), selectedItems, isGroupConversation);
                break;
            case 12:
                ((InboxLeftTypeVideoViewHolder) holder).bind(message, getItemCount(), nextViewType, isLastInGroup(message, position, messages), selectedItems, isGroupConversation);
                break;
            case 14:
                ((InboxLeftTypeAudioViewHolder) holder).bind(message, getItemCount(), nextViewType, isLastInGroup(message, position, messages), selectedItems, isGroupConversation);
                break;
            case 10:
                ((InboxLeftTypeTextViewHolder) holder).bind(message, getItemCount(), nextViewType, isLastInGroup(message, position, messages), selectedItems, isGroupConversation);
                break;
            // Own-message holders get the conversation's seen timestamp before bind and are told
            // whether this message ends the user's own group.
            case 21:
                ((InboxRightTypePhotoViewHolder) holder).setSeenTimes(conversation.seenTimestamp);
                ((InboxRightTypePhotoViewHolder) holder).bind(message, getItemCount(), nextViewType, isLastOwnMessageInGroup(position), selectedItems, isGroupConversation);
                break;
            case 25:
                ((InboxRightTypeStickerViewHolder) holder).setSeenTimes(conversation.seenTimestamp);
                ((InboxRightTypeStickerViewHolder) holder).bind(message, getItemCount(), nextViewType, isLastOwnMessageInGroup(position), selectedItems, isGroupConversation);
                break;
            case 26:
                ((InboxRightTypeGiphyViewHolder) holder).setSeenTimes(conversation.seenTimestamp);
                ((InboxRightTypeGiphyViewHolder) holder).bind(message, getItemCount(), nextViewType, isLastOwnMessageInGroup(position), selectedItems, isGroupConversation);
                break;
            case 23:
                ((InboxRightTypeFlashViewHolder) holder).setSeenTimes(conversation.seenTimestamp);
                ((InboxRightTypeFlashViewHolder) holder).bind(message, getItemCount(), nextViewType, isLastOwnMessageInGroup(position), selectedItems, isGroupConversation);
                break;
            case 24:
                ((InboxRightTypeAudioViewHolder) holder).setSeenTimes(conversation.seenTimestamp);
                ((InboxRightTypeAudioViewHolder) holder).bind(message, getItemCount(), nextViewType, isLastOwnMessageInGroup(position), selectedItems, isGroupConversation);
                break;
            case 22:
                ((InboxRightTypeVideoViewHolder) holder).setSeenTimes(conversation.seenTimestamp);
                ((InboxRightTypeVideoViewHolder) holder).bind(message, getItemCount(), nextViewType, isLastOwnMessageInGroup(position), selectedItems, isGroupConversation);
                break;
            case 20:
                ((InboxRightTypeTextViewHolder) holder).setSeenTimes(conversation.seenTimestamp);
                ((InboxRightTypeTextViewHolder) holder).bind(message, getItemCount(), nextViewType, isLastOwnMessageInGroup(position), selectedItems, isGroupConversation);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 3:
                return new EmptyViewHolder(inflater.inflate(R.layout.view_empty_item, parent, false));
            case 0:
                return new InboxSystemMessageViewHolder(inflater.inflate(R.layout.view_system_message_item, parent, false), clickListener);
            case 17:
                // The reported holder receives no long-click or retry listener.
                return new InboxLeftTypeReportedViewHolder(new InboxTypeReportedBinding(inflater, parent, R.layout.view_left_message_reported), clickListener, null, null, (Activity) context);
            case 10:
                return new InboxLeftTypeTextViewHolder(new InboxTypeTextBinding(inflater, parent, R.layout.view_left_message_text), clickListener, longClickListener, retryClickListener, (Activity) context);
            case 11:
                return new InboxLeftTypePhotoViewHolder(new InboxTypePhotoBinding(inflater, parent, R.layout.view_left_message_photo), clickListener, longClickListener, retryClickListener, (Activity) context);
            case 15:
                return new InboxLeftTypeStickerViewHolder(new InboxTypeStickerBinding(inflater, parent, R.layout.view_left_message_sticker), clickListener, longClickListener, retryClickListener, (Activity) context);
            case 16:
                return new InboxLeftTypeGiphyViewHolder(new InboxTypeGiphyBinding(inflater, parent, R.layout.view_left_message_giphy), clickListener, longClickListener, retryClickListener, (Activity) context);
            case 13:
                // Flash holders are the only ones given the view-holder listener, and audio
                // holders the shared audio player.
                return new InboxLeftTypeFlashViewHolder(new InboxLeftTypeFlashBinding(inflater, parent, R.layout.view_left_message_flash), clickListener, longClickListener, retryClickListener, viewHolderListener, (Activity) context);
            case 12:
                return new InboxLeftTypeVideoViewHolder(new InboxTypeVideoBinding(inflater, parent, R.layout.view_left_message_video), clickListener, longClickListener, retryClickListener, (Activity) context);
            case 14:
                return new InboxLeftTypeAudioViewHolder(audioPlayer, new InboxTypeAudioBinding(inflater, parent, R.layout.view_left_message_audio), clickListener, longClickListener, retryClickListener, (Activity) context);
            case 20:
                return new InboxRightTypeTextViewHolder(new InboxTypeTextBinding(inflater, parent, R.layout.view_right_message_text), clickListener, longClickListener, retryClickListener, (Activity) context);
            case 21:
                return new InboxRightTypePhotoViewHolder(new InboxTypePhotoBinding(inflater, parent, R.layout.view_right_message_photo), clickListener, longClickListener, retryClickListener, (Activity) context);
            case 25:
                return new InboxRightTypeStickerViewHolder(new InboxTypeStickerBinding(inflater, parent, R.layout.view_right_message_sticker), clickListener, longClickListener, retryClickListener, (Activity) context);
            case 26:
                return new InboxRightTypeGiphyViewHolder(new InboxTypeGiphyBinding(inflater, parent, R.layout.view_right_message_giphy), clickListener, longClickListener, retryClickListener, (Activity) context);
            case 23:
                return new InboxRightTypeFlashViewHolder(new InboxRightTypeFlashBinding(inflater, parent, R.layout.view_right_message_flash), clickListener, longClickListener, retryClickListener, viewHolderListener, (Activity) context);
            case 24:
                return new InboxRightTypeAudioViewHolder(audioPlayer, new InboxTypeAudioBinding(inflater, parent, R.layout.view_right_message_audio), clickListener, longClickListener, retryClickListener, (Activity) context);
            case 22:
                return new InboxRightTypeVideoViewHolder(new InboxTypeVideoBinding(inflater, parent, R.layout.view_right_message_video), clickListener, longClickListener, retryClickListener, (Activity) context);
            // resolveViewType returns only the codes listed above.
            default:
                return null;
        }
    }

    /**
     * Linear scan of the currently shown list; returns -1 when no item has this id.
     */
    public int findPositionById(long messageIdFrom) {
        for (int i = 0; i < getItemCount(); i++) {
            InboxMessage message = getItem(i);
            if (message != null && message.id == messageIdFrom) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Any exception, such as an out-of-range position, is turned into null, so callers must handle
     * null.
     */
    @Override
    public InboxMessage getItem(int position) {
        try {
            return super.getItem(position);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Unlike refreshList, marks every current tail instead of only changed ones, so all tail
     * bubbles rebind; submittedList is left as it was, so the next refreshList still compares
     * against the earlier snapshot.
     */
    public void rebuildTailMessages() {
        try {
            tailMessages.clear();

            Map<InboxMessage, Boolean> newList = computeTailMap(messages);
            Set<InboxMessage> newKeys = newList.keySet();

            for (InboxMessage message : newKeys) {
                if (message == null) {
                    continue;
                }
                final Boolean newMark = newList.get(message);
                if (newMark == null) {
                    continue;
                }

                if (newMark) {
                    tailMessages.add(message);
                }
            }

            ArrayList newList1 = new ArrayList(messages);
            submitList(newList1);
        } catch (Throwable t) {
            Log.debugThrowable(t);
        }
    }

    /**
     * Item callbacks that receive adapter positions.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onItemSelected(int position);

        void onItemViewClick(View view, int position);
    }

    /**
     * Long-press callbacks; the flags tell the receiver whether copying is allowed, whether the
     * message is the user's own, and whether it is a flash message.
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position, boolean allowCopy, boolean isMine);

        void onItemLongClickTap(View view, int position, boolean isFlash);
    }

    /**
     * Receives the message whose retry control was tapped.
     */
    public interface OnItemRetryClickListener {
        void onRetryClick(InboxMessage message);
    }

    /**
     * Items are matched by id; contents count as equal only if neither version is in tailMessages
     * and the two objects are equal.
     */
    private static class InboxMessageDiffUtilCallBack extends DiffUtil.ItemCallback<InboxMessage> {

        @Override
        public boolean areItemsTheSame(@NonNull InboxMessage oldItem, @NonNull InboxMessage newItem) {
            return oldItem.id == newItem.id;
        }

        @Override
        public boolean areContentsTheSame(@NonNull InboxMessage oldItem, @NonNull InboxMessage newItem) {
            if (getTailMessages().contains(oldItem) || getTailMessages().contains(newItem)) {
                return false;
            }
            return oldItem.equals(newItem);
        }
    }


}
