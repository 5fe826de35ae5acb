/*
 * Lets a user pick profile interests from a searchable list, where each row is drawn as either
 * selected (view type 0) or selectable (type 1). Three lists share state: allItems is fixed after
 * construction, selectedItems changes on taps, and visibleItems is rebuilt by filter from both and
 * is what every position refers to. Tapping a selectable row adds it, up to a limit, and rebinds
 * that row so it turns into a selected row. Tapping a selected row removes it and reruns the last
 * query to rebuild the visible list. The Listener hears each selection change and each time the
 * limit is hit.
 */
package com.mingle.twine.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mingle.twine.databinding.ViewProfilePropertySelectableItemBinding;
import com.mingle.twine.databinding.ViewProfilePropertySelectedItemBinding;
import com.mingle.twine.models.UserProfileProperty;

import cz.msebera.android.httpclient.util.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProfileInterestEditableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Listener listener;
    /**
     * Last query passed to filter, kept so onRemove can reapply it. It is null until filter is
     * first called, and filter treats null like an empty query.
     */
    private String query;
    private final ArrayList<UserProfileProperty> allItems = new ArrayList<>();
    private final ArrayList<UserProfileProperty> visibleItems = new ArrayList<>();
    private final ArrayList<UserProfileProperty> selectedItems = new ArrayList<>();

    /**
     * Selected items not found in all (by equals) are dropped, so every selection is also a row.
     * Before any filter, every item is visible.
     */
    public ProfileInterestEditableAdapter(final List<UserProfileProperty> all, final List<UserProfileProperty> selected, Listener listener) {
        if (all != null) {
            allItems.addAll(all);
            visibleItems.addAll(all);
        }

        if (selected != null)
            for (final UserProfileProperty item : selected)
                if (allItems.contains(item))
                    selectedItems.add(item);

        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is recomputed from the selection on each call, so a change to
        // selectedItems needs a notify before the row switches layout.
        if (selectedItems.contains(visibleItems.get(position)))
            return 0;

        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == 0) {
            ((SelectedViewHolder) holder).bind(visibleItems.get(position));
        } else if (itemViewType == 1) {
            ((SelectableViewHolder) holder).bind(visibleItems.get(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            return new SelectedViewHolder(ViewProfilePropertySelectedItemBinding.inflate(inflater, parent, false));
        }
        return new SelectableViewHolder(ViewProfilePropertySelectableItemBinding.inflate(inflater, parent, false));
    }

    public void filter(final String query) {
        this.query = query;

        visibleItems.clear();
        // An empty or null query shows every item.
        if (TextUtils.isEmpty(this.query)) {
            visibleItems.addAll(allItems);
        } else {
            for (UserProfileProperty item : allItems) {
                // Selected items skip the text test and always stay visible. Other items need a
                // non-empty display value that contains the query, ignoring case. For example, the
                // query "TEN" over Tennis, Golf (selected) and Chess keeps Tennis and Golf.
                if (!selectedItems.contains(item))
                    if (TextUtils.isEmpty(item.getDisplayValue()))
                        continue;
                    else if (!item.getDisplayValue().toLowerCase(Locale.ROOT).contains(this.query
                            .toLowerCase(Locale.ROOT)))
                        continue;
                visibleItems.add(item);
            }
        }

        // Positions may all shift, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    /**
     * Returns the live list rather than a copy, so changes made through it change what the rows
     * show.
     */
    public ArrayList<UserProfileProperty> getSelectedItems() {
        return selectedItems;
    }

    public interface Listener {
        void onSelectionChanged(int position);

        void onLimitReached();
    }

    class SelectedViewHolder extends RecyclerView.ViewHolder {
        private final ViewProfilePropertySelectedItemBinding binding;

        public SelectedViewHolder(ViewProfilePropertySelectedItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * Removing an item changes which items pass the filter, so filter rebuilds visibleItems
         * and refreshes every row before the listener is told.
         */
        private void onRemove(final UserProfileProperty item, View view) {
            selectedItems.remove(item);
            filter(query);
            if (listener != null)
                listener.onSelectionChanged(getBindingAdapterPosition());
        }

        public void bind(UserProfileProperty item) {
            binding.textProperty.setText(item.getDisplayValue());
            // The click listener captures this item; rebinding the holder replaces it.
            binding.getRoot().setOnClickListener(v -> onRemove(item, v));
            binding.executePendingBindings();
        }
    }

    class SelectableViewHolder extends RecyclerView.ViewHolder {
        private final ViewProfilePropertySelectableItemBinding binding;

        public SelectableViewHolder(ViewProfilePropertySelectableItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        private void onAdd(final UserProfileProperty item, final View view) {
            // At most 10 interests can be selected
            if (selectedItems.size() < 10)
                selectedItems.add(item);
            else if (listener != null)
                listener.onLimitReached();
            // Runs even when the limit blocked the add; in that case the row keeps type 1 and
            // simply rebinds.
            notifyItemChanged(getBindingAdapterPosition());

            if (listener != null)
                listener.onSelectionChanged(getBindingAdapterPosition());
        }

        public void bind(UserProfileProperty item) {
            binding.textProperty.setText(item.getDisplayValue());
            binding.getRoot().setOnClickListener(v -> onAdd(item, v));
        }
    }
}
