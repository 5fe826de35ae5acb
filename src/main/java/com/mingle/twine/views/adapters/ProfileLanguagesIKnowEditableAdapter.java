/*
 * Lets a user pick known languages from a searchable list, where each row shows as selected (view
 * type 0) or selectable (type 1). allItems stays fixed after construction, selectedItems changes
 * with taps, and filter rebuilds visibleItems from both; every position and view type refers to
 * visibleItems. Tapping a selectable row adds it with no upper bound and rebinds that row so it
 * switches to the selected layout. Tapping a selected row removes it and reruns the last query.
 * The Listener is told after each change.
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

public class ProfileLanguagesIKnowEditableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Listener listener;
    /**
     * Remembered so onRemove can rebuild the list with the same query; null means no filter and
     * shows everything.
     */
    private String query;
    private final ArrayList<UserProfileProperty> allItems = new ArrayList<>();
    private final ArrayList<UserProfileProperty> visibleItems = new ArrayList<>();
    private final ArrayList<UserProfileProperty> selectedItems = new ArrayList<>();

    /**
     * Keeps only selections that equal some item in all, so each selected language can appear as a
     * row.
     */
    public ProfileLanguagesIKnowEditableAdapter(final List<UserProfileProperty> all, final List<UserProfileProperty> selected, Listener listener) {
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
        // The selection decides the layout on each call, so a row changes layout only after a
        // notify.
        if (selectedItems.contains(visibleItems.get(position)))
            return 0;

        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == 0) {
            ((ProfileLanguagesIKnowEditableAdapter.SelectedViewHolder) holder).bind(visibleItems.get(position));
        } else if (itemViewType == 1) {
            ((ProfileLanguagesIKnowEditableAdapter.SelectableViewHolder) holder).bind(visibleItems.get(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            return new ProfileLanguagesIKnowEditableAdapter.SelectedViewHolder(ViewProfilePropertySelectedItemBinding.inflate(inflater, parent, false));
        }
        return new ProfileLanguagesIKnowEditableAdapter.SelectableViewHolder(ViewProfilePropertySelectableItemBinding.inflate(inflater, parent, false));
    }

    public void filter(final String query) {
        this.query = query;

        visibleItems.clear();
        if (TextUtils.isEmpty(this.query)) {
            visibleItems.addAll(allItems);
        } else {
            for (UserProfileProperty item : allItems) {
                // Selected languages bypass the match. The rest need a non-empty display value
                // that contains the query, ignoring case. For example, the query "sp" over
                // Spanish, German (selected) and French keeps Spanish and German.
                if (!selectedItems.contains(item))
                    if (TextUtils.isEmpty(item.getDisplayValue()))
                        continue;
                    else if (!item.getDisplayValue().toLowerCase(Locale.ROOT).contains(this.query
                            .toLowerCase(Locale.ROOT)))
                        continue;
                visibleItems.add(item);
            }
        }

        // The visible list may shrink or grow, so every row is refreshed.
        notifyDataSetChanged();
    }

    /**
     * Returns the live list rather than a copy, so callers that change it change what the rows
     * show.
     */
    public ArrayList<UserProfileProperty> getSelectedItems() {
        return selectedItems;
    }

    public interface Listener {
        void onSelectionChanged(int position);
    }

    class SelectedViewHolder extends RecyclerView.ViewHolder {
        private final ViewProfilePropertySelectedItemBinding binding;

        public SelectedViewHolder(ViewProfilePropertySelectedItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * Reruns the filter because a deselected language may no longer match the current query,
         * then notifies the listener.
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
            // There is no size check, so each tap on a selectable row adds the item. The visible
            // list is not rebuilt here; only this row is rebound, which switches it to the
            // selected layout.
            selectedItems.add(item);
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
