/*
 * Shows inbox conversations in a RecyclerView, with an optional power-account promo row and a
 * random-reward row at the top and native ad rows spliced in at a fixed interval. updateAds is the
 * entry point: it stores the two promo wrappers, rebuilds the working list from the caller's
 * conversations, inserts ads and submits a copy to ListAdapter. getItemViewType sorts each wrapper
 * into one of five row types, and onCreateViewHolder builds the matching holder. onBindViewHolder
 * binds it, recording any bind failure with Crashlytics instead of crashing. Lookup helpers return
 * a conversation's adapter position by id.
 */
package com.mingle.twine.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.appodeal.ads.NativeAd;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mingle.DutchCupid.R;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.utils.InboxUtils;
import com.mingle.twine.databinding.ViewInboxNativeAdBinding;
import com.mingle.twine.fragments.inbox.InboxConversationsFragment;
import com.mingle.twine.models.NativeAdWrapper;
import com.mingle.twine.models.User;
import com.mingle.twine.utils.TwineUtils;
import com.mingle.twine.utils.ads.NativeAdHelper;
import com.mingle.twine.views.adapters.viewholder.ConversationViewHolder;
import com.mingle.twine.views.adapters.viewholder.EmptyViewHolder;
import com.mingle.twine.views.adapters.viewholder.InboxNativeAdViewHolder;
import com.mingle.twine.views.adapters.viewholder.InboxPowerAccountAdViewHolder;
import com.mingle.twine.views.adapters.viewholder.RandomRewardViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class InboxConversationsRecyclerViewAdapter extends ListAdapter<NativeAdWrapper<InboxConversation>, RecyclerView.ViewHolder> {

    /**
     * Caller-owned conversation list that each buildItems reads; its entries are cast to
     * InboxConversation there.
     */
    private final List conversations;
    private final User currentUser;
    /**
     * Working list of wrappers, rebuilt by buildItems; only copies of it are submitted.
     */
    private final List items;

    private final WeakReference<Context> contextRef;
    private final InboxConversationsRecyclerViewAdapter.OnItemClickListener itemClickListener;
    /**
     * Number of rows between ads for the conversation ad type.
     */
    private final int adInterval;
    private final String adUnitId;
    /**
     * Promo wrappers kept between calls; updateAds replaces both, and a null value leaves that row
     * out.
     */
    private InboxConversationsFragment.RandomRewardWrapper randomReward;
    private InboxConversationsFragment.PowerAccountAdWrapper powerAccountAd;

    public InboxConversationsRecyclerViewAdapter(Context context, User currentUser, List conversations, OnItemClickListener clickListener) {
        super(new InboxConversationDiffCallback());
        this.contextRef = new WeakReference<>(context);
        this.currentUser = currentUser;
        this.conversations = conversations;
        this.items = new ArrayList();
        this.itemClickListener = clickListener;
        NativeAdHelper.AdType inboxSayHiNativeAds = NativeAdHelper.AdType.INBOX_CONVERSATION;
        adInterval = NativeAdHelper.getAdLimit(inboxSayHiNativeAds);
        adUnitId = NativeAdHelper.getAdTypeName(inboxSayHiNativeAds);
    }

    /**
     * Same slot rule as the charms inbox: ads go at adInterval, 2*adInterval+1, 3*adInterval+2 and
     * so on, bounded by the size before insertion, but only once there are at least 3 rows. Promo
     * rows count toward both the size and the index. Example: adInterval 4 with one promo row and
     * 9 conversations gives size 10, so ads go at 4 and 9.
     */
    private void insertNativeAds() {
        if (NativeAdHelper.isNativeAdsEnabled()) {
            int size = items.size();
            if (size >= 3 && size > adInterval) {
                int adSlotCount = 0;
                int item = adInterval;
                while (item < size) {
                    NativeAd nativeAd = NativeAdHelper.getNativeAd(contextRef.get());
                    if (nativeAd != null) {
                        if (!((NativeAdWrapper) items.get(item)).hasItemContent()) {
                            items.set(item, new NativeAdWrapper(nativeAd));
                        } else {
                            items.add(item, new NativeAdWrapper(nativeAd));
                        }
                    }
                    item = adInterval * (adSlotCount + 2) + (++adSlotCount);
                }
            }
        }
    }

    /**
     * A conversation row needs content with a non-empty messages list; a conversation with no
     * messages falls through the later checks and gets the empty type 5 unless it is a promo
     * wrapper.
     */
    private boolean isConversationItem(int position) {
        NativeAdWrapper<InboxConversation> item = getItem(position);
        return item.hasItemContent() && !CollectionUtils.isEmpty(item.getItemContent().messages);
    }

    private boolean isNativeAdItem(int position) {
        NativeAdWrapper item = getItem(position);
        return NativeAdHelper.isNativeAdsEnabled() && !item.hasItemContent();
    }

    private boolean isPowerAccountAdItem(int position) {
        NativeAdWrapper item = getItem(position);
        return item.hasItemContent() && item.getItemContent() instanceof InboxConversationsFragment.PowerAccountAdWrapper;
    }

    private boolean isRandomRewardItem(int position) {
        NativeAdWrapper item = getItem(position);
        return item.hasItemContent() && item.getItemContent() instanceof InboxConversationsFragment.RandomRewardWrapper;
    }


    /**
     * The checks run in this order and the first match wins; for example, a content-less wrapper
     * while ads are off fails all four and renders as an empty row.
     */
    @Override
    public int getItemViewType(int position) {
        if (isConversationItem(position)) {
            return 3;
        } else if (isNativeAdItem(position)) {
            return 4;
        } else if (isPowerAccountAdItem(position)) {
            return 1;
        } else if (isRandomRewardItem(position)) {
            return 2;
        }
        return 5;
    }

    /**
     * Wrappers with content are the same item when their ids match, and ad wrappers only when they
     * hold the same NativeAd instance.
     */
    public static class InboxConversationDiffCallback extends DiffUtil.ItemCallback<NativeAdWrapper<InboxConversation>> {

        @Override
        public boolean areItemsTheSame(NativeAdWrapper<InboxConversation> oldConversationWrapper, NativeAdWrapper<InboxConversation> newConversationWrapper) {
            if (oldConversationWrapper.hasItemContent() && newConversationWrapper.hasItemContent()) {
                InboxConversation oldConversation = (InboxConversation) oldConversationWrapper.getItemContent();
                InboxConversation newConversation = (InboxConversation) newConversationWrapper.getItemContent();
                return ((InboxConversation) oldConversation).id == ((InboxConversation) newConversation).id;
            } else if (oldConversationWrapper.nativeAd != null && newConversationWrapper.nativeAd != null) {
                NativeAd oldAd = oldConversationWrapper.nativeAd;
                NativeAd newAd = newConversationWrapper.nativeAd;
                return oldAd == newAd;
            }
            return false;
        }

        @Override
        public boolean areContentsTheSame(NativeAdWrapper<InboxConversation> oldConversationWrap, NativeAdWrapper<InboxConversation> newConversationWrap) {
            // Contents match only when the listed fields are equal and both conversations are
            // unread; any pair with a read side counts as changed and is rebound on each submit.
            if (oldConversationWrap.hasItemContent() && newConversationWrap.hasItemContent()) {
                InboxConversation oldConversation = oldConversationWrap.getItemContent();
                InboxConversation newConversation = newConversationWrap.getItemContent();
                return TwineUtils.equalsNullSafe(oldConversation.name, newConversation.name)
                        && TwineUtils.equalsNullSafe(oldConversation.status, newConversation.status)
                        && TwineUtils.equalsNullSafe(oldConversation.lastMessageCreatedAt, newConversation.lastMessageCreatedAt)
                        && oldConversation.newMessagesCount == newConversation.newMessagesCount
                        && InboxUtils.isUnread(oldConversation) && InboxUtils.isUnread(newConversation)
                        && TwineUtils.equalsNullSafe(oldConversation.messages, newConversation.messages)
                        && TwineUtils.equalsNullSafe(oldConversation.conversationSource, newConversation.conversationSource)
                        && TwineUtils.equalsNullSafe(oldConversation.compatibilityDescription, newConversation.compatibilityDescription);
            } else if (oldConversationWrap.nativeAd != null && newConversationWrap.nativeAd != null) {
                NativeAd oldAd = oldConversationWrap.nativeAd;
                NativeAd newAd = newConversationWrap.nativeAd;
                return TwineUtils.isSameAd(oldAd, newAd);
            }
            return false;
        }
    }

    /**
     * The one path in this class that refreshes the list: store the promos, rebuild, add ads, then
     * submit a fresh copy so ListAdapter sees a new list instance.
     */
    public void updateAds(InboxConversationsFragment.PowerAccountAdWrapper powerAccountAdWrapper, InboxConversationsFragment.RandomRewardWrapper randomRewardWrapper) {
        this.powerAccountAd = powerAccountAdWrapper;
        this.randomReward = randomRewardWrapper;
        buildItems();
        insertNativeAds();
        submitList(new ArrayList(items));
    }

    /**
     * This order fixes the top of the list: power-account promo first, then the random reward
     * unless its status is deleted, then each non-null conversation.
     */
    private void buildItems() {
        items.clear();
        if (powerAccountAd != null) {
            items.add(new NativeAdWrapper(powerAccountAd));
        }
        if (randomReward != null && !randomReward.getStatus().isDeleted()) {
            items.add(new NativeAdWrapper(randomReward));
        }
        for (int i = 0; i < conversations.size(); i++) {
            if (conversations.get(i) != null) {
                items.add(new NativeAdWrapper((InboxConversation) conversations.get(i)));
            }
        }
    }


    /**
     * The holder casts run inside the try; a mismatch or bind error is recorded and the row is
     * left as it was.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NativeAdWrapper<InboxConversation> wrapper = getItem(position);
        if (wrapper != null) {
            try {
                int viewType = getItemViewType(position);
                if (3 == viewType && holder instanceof ConversationViewHolder) {
                    ((ConversationViewHolder) holder).bind(wrapper.getItemContent());
                } else if (4 == viewType) {
                    NativeAd nativeAd = wrapper.nativeAd;
                    InboxNativeAdViewHolder adViewHolder = (InboxNativeAdViewHolder) holder;
                    adViewHolder.bindNativeAd(nativeAd);
                } else if (1 == viewType) {
                    ((InboxPowerAccountAdViewHolder) holder).bind((InboxConversationsFragment.PowerAccountAdWrapper) wrapper.getItemContent());
                } else if (2 == viewType) {
                    ((RandomRewardViewHolder) holder).bind((InboxConversationsFragment.RandomRewardWrapper) wrapper.getItemContent());
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Random-reward rows reuse the conversation layout with their own holder; any other type,
     * including 5, gets an empty placeholder row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (3 == viewType) {
            View convItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_conversation_item, parent, false);
            return new ConversationViewHolder(convItem, itemClickListener, currentUser);
        } else if (4 == viewType) {
            ViewInboxNativeAdBinding nativeAdBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.view_inbox_native_ad, parent, false);
            return new InboxNativeAdViewHolder(nativeAdBinding, adUnitId);
        } else if (1 == viewType) {
            View convItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_inbox_power_account_ad_item, parent, false);
            return new InboxPowerAccountAdViewHolder(convItem, itemClickListener, currentUser);
        } else if (2 == viewType) {
            View convItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_conversation_item, parent, false);
            return new RandomRewardViewHolder(convItem, itemClickListener, currentUser);
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_empty_item, parent, false);
        return new EmptyViewHolder(itemView);
    }

    /**
     * Scans the submitted list, so the index is an adapter position that counts promo and ad rows;
     * id 0 and no match both return -1.
     */
    public int findPositionById(int id) {
        if (id != 0) {
            int itemCount = getItemCount();
            for (int i = 0; i < itemCount; i++) {
                NativeAdWrapper<InboxConversation> wrapper = getItem(i);
                InboxConversation conversation = null;
                if (wrapper != null) conversation = wrapper.getItemContent();
                if (conversation != null && conversation.id == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Widens ListAdapter's protected getItem to public so callers can read a row's wrapper.
     */
    @Override
    public NativeAdWrapper<InboxConversation> getItem(int position) {
        return super.getItem(position);
    }

    /**
     * Same scan as findPositionById, matching on the given conversation's id; null gives -1.
     */
    public int indexOfConversation(InboxConversation conversation) {
        if (null != conversation) {
            int itemCount = getItemCount();
            for (int i = 0; i < itemCount; i++) {
                NativeAdWrapper<InboxConversation> wrapper = getItem(i);
                InboxConversation item = null;
                if (wrapper != null) item = wrapper.getItemContent();
                if (item != null && item.id == conversation.id) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Row callbacks passed to the conversation and promo holders, each receiving the row view and
     * its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View itemView, int adapterPosition, InboxConversation conversation);

        void onUnmatchClick(View itemView, int adapterPosition, InboxConversation conversation);

        void onDeleteClick(View itemView, int adapterPosition, InboxConversation conversation);

        void onAvatarClick(View itemView, int adapterPosition, InboxConversation conversation);
    }
}
