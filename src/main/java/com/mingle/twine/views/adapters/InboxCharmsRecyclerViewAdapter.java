/*
 * Shows the user's received charms in a RecyclerView, with native ad rows mixed in at a fixed
 * interval. rebuildItems wraps each non-null charm from the caller's list into the working list
 * items. It then splices in ads, fills blank names or photos from cached feed users, and submits a
 * copy to ListAdapter. The diff callback matches charms by id and ads by instance. Rows use two
 * view types, 0 for charms and 2 for ads, and updateUsers can patch single rows from newly loaded
 * users without a full rebuild.
 */
package com.mingle.twine.views.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.appodeal.ads.NativeAd;
import com.bumptech.glide.RequestManager;
import com.mingle.DutchCupid.R;
import com.mingle.global.utils.GlideUtil;
import com.mingle.global.widgets.swipelayout.listener.SimpleSwipeSwitchListener;
import com.mingle.global.widgets.swipelayout.view.SwipeLayout;
import com.mingle.twine.databinding.ViewInboxNativeAdBinding;
import com.mingle.twine.databinding.ViewSayhiItemBinding;
import com.mingle.twine.models.Charm;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.NativeAdWrapper;
import com.mingle.twine.room.RoomDataBaseHelper;
import com.mingle.twine.utils.DebouncedOnClickListener;
import com.mingle.twine.utils.TwineDateTimeUtil;
import com.mingle.twine.utils.TwineUtils;
import com.mingle.twine.utils.ads.NativeAdHelper;
import com.mingle.twine.views.adapters.viewholder.InboxNativeAdViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class InboxCharmsRecyclerViewAdapter extends ListAdapter<NativeAdWrapper<Charm>, RecyclerView.ViewHolder> {

    /**
     * Caller-owned list that each rebuildItems reads; the adapter keeps the reference, so changes
     * the caller makes show up at the next rebuild.
     */
    private final List<Charm> charms;
    /**
     * Working list of charm and ad wrappers, rebuilt from charms; a shallow copy of it is what
     * gets submitted, so its indexes line up with the submitted list as of the last commit.
     */
    private final LinkedList<NativeAdWrapper<Charm>> items;
    /**
     * Held weakly so the adapter does not keep the context alive; get() returns null once the
     * context has been collected.
     */
    private final WeakReference<Context> contextRef;
    private final OnItemClickListener itemClickListener;
    /**
     * Cache of feed users keyed by user id, merged by addUsers and searched by
     * updateMissingCharmUsers.
     */
    private final SparseArray feedUsers = new SparseArray<>();
    /**
     * Number of charm rows between ads, read once for the say-hi ad type.
     */
    private final int adInterval;
    private final String adUnitId;
    /**
     * Name colors are resolved once from resources here, so bind does not look them up for every
     * row.
     */
    private final int readNameColor;
    private final int unreadNameColor;

    public InboxCharmsRecyclerViewAdapter(Context context, List charms, OnItemClickListener clickListener) {
        super(new InboxCharmDiffCallback());
        this.contextRef = new WeakReference<>(context);
        this.charms = charms;
        this.itemClickListener = clickListener;
        this.items = new LinkedList<>();
        NativeAdHelper.AdType inboxSayHiNativeAds = NativeAdHelper.AdType.INBOX_SAY_HI;
        adInterval = NativeAdHelper.getAdLimit(inboxSayHiNativeAds);
        adUnitId = NativeAdHelper.getAdTypeName(inboxSayHiNativeAds);
        unreadNameColor = ContextCompat.getColor(context, R.color.charm_name_color_unread);
        readNameColor = ContextCompat.getColor(context, R.color.charm_name_color_read);
    }


    /**
     * Places ads at indexes adInterval, 2*adInterval+1, 3*adInterval+2 and so on, so each ad is
     * followed by adInterval charms. A wrapper at a slot that already has no content is replaced;
     * otherwise the ad is inserted and later rows shift down. When no ad is available the slot is
     * skipped but the index still advances. The loop bound is the size taken before any insertion.
     */
    private void insertNativeAds() {
        int size = items.size();
        if (NativeAdHelper.isNativeAdsEnabled() && size > adInterval) {
            int adSlotCount = 0;
            int item = adInterval;
            while (item < size) {
                NativeAd nativeAd = NativeAdHelper.getNativeAd(contextRef.get());
                if (nativeAd != null) {
                    if (!items.get(item).hasItemContent()) {
                        items.set(item, new NativeAdWrapper(nativeAd));
                    } else {
                        items.add(item, new NativeAdWrapper(nativeAd));
                    }
                }
                // The multiply reads adSlotCount before the increment, so with adInterval 5 the
                // slots are 5, then 5*2+1 = 11, then 5*3+2 = 17. With 12 charms, ads land at 5 and
                // 11 and the list grows to 14.
                item = adInterval * (adSlotCount + 2) + (++adSlotCount);
            }
        }
    }

    /**
     * Ad rows are wrappers without content; while native ads are disabled they get type 0 instead,
     * and bind returns early for them because they carry no charm.
     */
    private boolean isAdPosition(int position) {
        NativeAdWrapper<Charm> item = getItem(position);
        return NativeAdHelper.isNativeAdsEnabled() && !item.hasItemContent();
    }

    @Override
    public int getItemViewType(int position) {
        if (isAdPosition(position)) {
            return 2;
        }
        // The base adapter returns 0, the charm row type that onCreateViewHolder expects.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NativeAdWrapper<Charm> item = getItem(position);
        if (item == null) {
            return;
        }
        int viewType = getItemViewType(position);
        if (0 == viewType) {
            Charm userCharm = item.getItemContent();
            // Covers wrappers without content that got type 0, which happens while native ads are
            // off.
            if (userCharm == null) {
                return;
            }
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.bind(userCharm);
        } else if (2 == viewType) {
            NativeAd nativeAd = item.nativeAd;
            InboxNativeAdViewHolder adViewHolder = (InboxNativeAdViewHolder) holder;
            adViewHolder.bindNativeAd(nativeAd);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (0 == viewType) {
            ViewSayhiItemBinding sayhiItemBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.view_sayhi_item, parent, false);
            return new ItemViewHolder(sayhiItemBinding);
        } else if (2 == viewType) {
            ViewInboxNativeAdBinding nativeAdBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.view_inbox_native_ad, parent, false);
            return new InboxNativeAdViewHolder(nativeAdBinding, adUnitId);
        }
        // getItemViewType only yields 0 or 2, so neither of them reaches this return.
        return null;
    }


    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Ad rows unregister and destroy their native ad view on recycle, so a recycled holder
        // does not keep the previous ad attached.
        if (holder instanceof InboxNativeAdViewHolder) {
            InboxNativeAdViewHolder adViewHolder = (InboxNativeAdViewHolder) holder;
            adViewHolder.binding.nativeAdView.unregisterView();
            adViewHolder.binding.nativeAdView.destroy();
        }
    }

    /**
     * Strips every content-less wrapper from items. Only the working list changes; the shown rows
     * change at the next submit, and rebuildItems clears items anyway.
     */
    public void removeAds() {
        for (Iterator<NativeAdWrapper<Charm>> iterator = items.listIterator(); iterator.hasNext(); ) {
            if (!iterator.next().hasItemContent()) {
                iterator.remove();
            }
        }
    }

    /**
     * Merges users into the cache by id: a later user with the same id replaces the earlier one,
     * and null input or null entries are skipped. Nothing is redrawn here.
     */
    public void addUsers(SparseArray<FeedUser> feedUsers) {
        if (null != feedUsers) {
            for (int i = 0; i < feedUsers.size(); i++) {
                FeedUser user = feedUsers.valueAt(i);
                if (null != user) {
                    this.feedUsers.put(user.id, user);
                }
            }
        }
    }


    /**
     * Fills in each charm whose photo URL or name is empty from the cached user whose id equals
     * its feedUserId. It writes the patched charms to the Room store in one call and returns their
     * indexes in items. Charms are changed in place, so the diff sees the same objects and
     * updateUsers notifies each returned index itself. Example: a charm at index 3 with an empty
     * name and a cached user with a matching id yields [3].
     */
    public List updateMissingCharmUsers() {
        List<Integer> updatedCharms = new ArrayList<>();
        List toSave = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            NativeAdWrapper<Charm> wrapper = items.get(i);
            if (wrapper.hasItemContent()) {
                Charm userCharm = wrapper.getItemContent();
                if (userCharm != null && (TextUtils.isEmpty(userCharm.profilePhotoUrl) || TextUtils.isEmpty(userCharm.name))) {
                    for (int k = 0; k < feedUsers.size(); k++) {
                        // Linear scan of the cache; the first user with a matching id wins and the
                        // loop stops.
                        FeedUser user = (FeedUser) feedUsers.valueAt(k);
                        if (userCharm.feedUserId == user.id) {
                            userCharm.applyUser(user, false);
                            updatedCharms.add(i);
                            toSave.add(userCharm);
                            break;
                        }
                    }
                }
            }
        }
        // Skip the database call when nothing was patched.
        if (!toSave.isEmpty()) {
            RoomDataBaseHelper.saveCharms(toSave);
        }
        return updatedCharms;
    }

    /**
     * Adds the users, then redraws only the rows whose charm was patched. The positions come from
     * items, which match the shown list as long as items has not changed since the last commit.
     */
    public void updateUsers(SparseArray<FeedUser> feedUsers) {
        addUsers(feedUsers);
        List<Integer> updateMissingCharmUsers = updateMissingCharmUsers();
        for (Integer position : updateMissingCharmUsers) {
            notifyItemChanged(position);
        }
    }

    /**
     * Full refresh: wraps each non-null charm, splices in ads, patches missing names and photos,
     * then submits. Patching before the commit means the first draw already has the filled-in
     * data; the returned indexes are not needed here.
     */
    public void rebuildItems() {
        items.clear();
        for (Charm charm : charms) {
            if (charm != null) {
                items.add(new NativeAdWrapper<>(charm));
            }
        }
        insertNativeAds();
        //update name and images
        updateMissingCharmUsers();
        //submit list
        commitItems();
    }


    /**
     * A new list instance is required, because ListAdapter ignores a submit of the list object it
     * already holds, and later edits to items must not change the list it is diffing.
     */
    private void commitItems() {
        submitList(new ArrayList<>(items));
    }


    /**
     * Row for one charm with a swipe-to-reveal delete action; the charm field holds the last bound
     * charm, which the click handlers read at click time.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        final View rootView;
        private final ViewSayhiItemBinding binding;
        Charm charm;

        ItemViewHolder(ViewSayhiItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            this.rootView = binding.getRoot();
            // Opening or closing the swipe menu clears the row's pressed state, so the row is not
            // shown as pressed after the menu moves.
            this.binding.swipeLayout.setSwipeListener(new SimpleSwipeSwitchListener() {
                @Override
                public void endMenuClosed(SwipeLayout layout) {
                    super.endMenuClosed(layout);
                    binding.charmItem.getRoot().setPressed(false);
                }

                @Override
                public void endMenuOpened(SwipeLayout lay) {
                    super.endMenuOpened(lay);
                    binding.charmItem.getRoot().setPressed(false);
                }
            });
            // One debounced listener serves both targets and dispatches by view id. The root only
            // reaches onItemClicked when its id is swipe_layout, and both paths pass the charm
            // from the latest bind.
            DebouncedOnClickListener clickListener = new DebouncedOnClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    int viewId = view.getId();
                    if (viewId == R.id.swipe_layout && itemClickListener != null) {
                        itemClickListener.onItemClicked(charm);
                    } else if (viewId == R.id.tv_delete && itemClickListener != null) {
                        itemClickListener.onDeleteClicked(charm);
                    }
                }
            };
            this.rootView.setOnClickListener(clickListener);
            this.binding.tvDelete.setOnClickListener(clickListener);
        }

        /**
         * Forwards a tap on the coin reward badge; bind attaches this only when the charm has
         * coins to claim.
         */
        private void onRewardClick(Charm charm, View view) {
            if (itemClickListener != null) {
                itemClickListener.onRewardClicked(charm);
            }
        }


        /**
         * Loads the avatar through Glide and shows the default avatar while loading and on
         * failure; dontAnimate sets the image without a transition.
         */
        private void loadProfilePhoto(Charm charm, RequestManager requestManager) {
            requestManager
                    .load(charm.profilePhotoUrl)
                    .placeholder(R.drawable.ic_default_avatar)
                    .error(R.drawable.ic_default_avatar)
                    .dontAnimate()
                    .into(binding.charmItem.ivAvatar);
        }

        public void bind(Charm charm) {
            // Holders are reused, so a swipe menu left open from an earlier charm is closed before
            // the new one shows; the same charm bound again keeps its menu open.
            if (binding.swipeLayout.isMenuOpen() && (this.charm == null || this.charm.id != charm.id)) {
                binding.swipeLayout.smoothCloseMenu(0);
            }
            this.charm = charm;
            // An empty or null viewedAt marks the charm unread: white background, bold name and
            // message, and a primary-color avatar border.
            if (TextUtils.isEmpty(charm.viewedAt)) {
                binding.getRoot().setBackgroundColor(Color.WHITE);
                binding.charmItem.tvName.setTextColor(unreadNameColor);
                binding.charmItem.tvName.setTypeface(null, Typeface.BOLD);
                binding.charmItem.ivAvatar.setBorderColor(ContextCompat.getColor(contextRef.get(), R.color.tw_primaryColor));
                binding.charmItem.tvMessage.setTypeface(null, Typeface.BOLD);
            } else {
                binding.getRoot().setBackgroundColor(Color.TRANSPARENT);
                binding.charmItem.tvName.setTextColor(readNameColor);
                binding.charmItem.tvName.setTypeface(Typeface.DEFAULT);
                binding.charmItem.tvMessage.setTextColor(readNameColor);
                binding.charmItem.tvMessage.setTypeface(Typeface.DEFAULT);
                binding.charmItem.ivAvatar.setBorderColor(Color.WHITE);
            }
            binding.charmItem.tvMessage.setText(charm.summaryMessage);
            // Positive rewardableCoins show a claimable coin badge with a click handler. Otherwise
            // a heart icon shows receivedRewardableCoins and the handler is removed, because the
            // holder may be reused from a claimable row.
            if (charm.rewardableCoins > 0) {
                binding.charmItem.rewardContainer.setBackgroundResource(R.drawable.coin_reward_bg);
                binding.charmItem.ivRewardIcon.setImageResource(R.drawable.ic_twine_coin_sq_22);
                binding.charmItem.tvRewardCoins.setText(String.valueOf(charm.rewardableCoins));
                binding.charmItem.tvRewardCoins.setVisibility(View.VISIBLE);
                binding.charmItem.rewardContainer.setOnClickListener((v) -> onRewardClick(charm, v));
            } else {
                binding.charmItem.rewardContainer.setOnClickListener(null);
                binding.charmItem.rewardContainer.setBackgroundResource(0);
                binding.charmItem.ivRewardIcon.setImageResource(R.drawable.ic_hearth_sm);
                binding.charmItem.tvRewardCoins.setVisibility(View.VISIBLE);
                binding.charmItem.tvRewardCoins.setText(String.valueOf(charm.receivedRewardableCoins));
            }
            TwineUtils.setBadgeCount(binding.charmItem.tvBadge, charm.unViewedCharmsCount);
            // The reward container is hidden only when both counts are zero; for example,
            // rewardableCoins 0 and receivedRewardableCoins 4 shows a heart with 4.
            if (charm.rewardableCoins == 0 && charm.receivedRewardableCoins == 0) {
                binding.charmItem.rewardContainer.setVisibility(View.GONE);
            } else {
                binding.charmItem.rewardContainer.setVisibility(View.VISIBLE);
            }
            // The photo load runs in a callback that receives a Glide request manager for this
            // row's context.
            GlideUtil.withRequestManager(itemView.getContext(), (glideManager) -> ItemViewHolder.this.loadProfilePhoto(charm, glideManager));

            binding.charmItem.tvName.setText(charm.name);
            // latestCharmedAt is parsed as an ISO-8601 timestamp with a zone offset before being
            // shown as relative time.
            binding.charmItem.tvTime.setText(TwineDateTimeUtil.formatTimeAgo(contextRef.get(), charm.latestCharmedAt, "yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
            binding.charmItem.redesignIndicator.setVisibility(charm.isCharmRedesigned() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Callbacks for a charm row; the row skips the calls when no listener was given.
     */
    public interface OnItemClickListener {

        void onRewardClicked(Charm charm);

        void onItemClicked(Charm charm);

        void onDeleteClicked(Charm charm);
    }

    /**
     * Charm wrappers are the same item when their ids match, and ad wrappers only when they hold
     * the same NativeAd instance; a charm compared with an ad is never the same.
     */
    public static class InboxCharmDiffCallback extends DiffUtil.ItemCallback<NativeAdWrapper<Charm>> {

        @Override
        public boolean areItemsTheSame(NativeAdWrapper<Charm> oldItem, NativeAdWrapper<Charm> newItem) {
            if (oldItem.getItemContent() != null && newItem.getItemContent() != null) {
                Charm oldCharm = oldItem.getItemContent();
                Charm newCharm = newItem.getItemContent();
                return oldCharm.id == newCharm.id;
            } else if (oldItem.nativeAd != null && newItem.nativeAd != null) {
                NativeAd oldAd = oldItem.nativeAd;
                NativeAd newAd = newItem.nativeAd;
                return oldAd == newAd;
            }
            return false;
        }

        @Override
        public boolean areContentsTheSame(NativeAdWrapper<Charm> oldItemWrapper, NativeAdWrapper<Charm> newItemWrapper) {
            // Charm contents are compared with matchesContent and ad contents with isSameAd; a
            // mixed pair is always reported as changed.
            if (oldItemWrapper.getItemContent() != null && newItemWrapper.getItemContent() != null) {
                Charm oldCharm = oldItemWrapper.getItemContent();
                Charm newCharm = newItemWrapper.getItemContent();
                return oldCharm.matchesContent(newCharm);
            } else if (oldItemWrapper.nativeAd != null && newItemWrapper.nativeAd != null) {
                NativeAd oldAd = oldItemWrapper.nativeAd;
                NativeAd newAd = newItemWrapper.nativeAd;
                return TwineUtils.isSameAd(oldAd, newAd);
            }
            return false;
        }
    }
}
