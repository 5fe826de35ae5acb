/*
 * Shows a searchable list of profile tags in a RecyclerView where up to ten tags can be chosen.
 * Chosen tags use the selected-item layout and the rest use the selectable-item layout. The
 * constructor copies all tags into a full list and a shown list, and it keeps only the given
 * selections that appear among them. filter rebuilds the shown list and saves its query. A tap on
 * a chosen row deselects it and reuses that query to rebuild the list, while a tap on an unchosen
 * row adds it unless the limit is reached. After every tap the listener gets the tapped position.
 */
package com.mingle.twine.views.adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mingle.twine.databinding.ViewProfilePropertySelectableItemBinding;
import com.mingle.twine.databinding.ViewProfilePropertySelectedItemBinding;
import com.mingle.twine.models.UserTag;

import cz.msebera.android.httpclient.util.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Silences the lint warning about notifyDataSetChanged, which filter calls.
 */
@SuppressLint("NotifyDataSetChanged")
public class ProfileTagEditableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Listener listener;
    private final ArrayList<UserTag> allTags = new ArrayList<>();
    private final ArrayList<UserTag> filteredTags = new ArrayList<>();
    /**
     * Chosen tags in the order they were added; any shown tag equal to one of them gets view type
     * 0.
     */
    private final ArrayList<UserTag> selectedTags = new ArrayList<>();
    /**
     * Last query passed to filter; null until filter is first called.
     */
    private String filterText;

    public ProfileTagEditableAdapter(List<UserTag> tags, List<UserTag> selected, Listener listener) {
        if (tags != null) {
            allTags.addAll(tags);
            filteredTags.addAll(tags);
        }
        if (selected != null) {
            for (UserTag userTag : selected) {
                // Selections not found by equals in the full list are dropped, e.g. full list A, B
                // with selections B, C keeps only B.
                if (allTags.contains(userTag)) {
                    selectedTags.add(userTag);
                }
            }
        }
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return filteredTags.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (selectedTags.contains(filteredTags.get(position))) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == 0) {
            SelectedViewHolder selectedViewHolder = (SelectedViewHolder) holder;
            selectedViewHolder.bind(filteredTags.get(position));
        } else if (itemViewType == 1) {
            SelectableViewHolder selectableViewHolder = (SelectableViewHolder) holder;
            selectableViewHolder.bind(filteredTags.get(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            return new SelectedViewHolder(ViewProfilePropertySelectedItemBinding.inflate(inflater, parent, false));
        } else {
            return new SelectableViewHolder(ViewProfilePropertySelectableItemBinding.inflate(inflater, parent, false));
        }
    }

    public void filter(String text) {
        this.filterText = text;
        filteredTags.clear();

        // A null or empty query restores the full list.
        if (TextUtils.isEmpty(this.filterText)) {
            filteredTags.addAll(allTags);
        } else {
            // Selected tags stay in the list whatever the query is.
            for (UserTag item : allTags) {
                // Tags that are not chosen pass on a case-insensitive substring match against
                // their name.
                if (selectedTags.contains(item) || item.name.toLowerCase(Locale.ROOT).contains(this.filterText.toLowerCase(Locale.ROOT))) {
                    filteredTags.add(item);
                }
            }
        }

        notifyDataSetChanged();
    }

    public ArrayList<UserTag> getSelectedTags() {
        // Returns the adapter's own list, not a copy, so changes made by the caller alter the
        // selection the rows are drawn from.
        return selectedTags;
    }

    public interface Listener {
        void onItemSelected(int position);
        void onSelectionLimitReached();
    }

    class SelectedViewHolder extends RecyclerView.ViewHolder {
        private final ViewProfilePropertySelectedItemBinding binding;
        public SelectedViewHolder(ViewProfilePropertySelectedItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        private void onClick(UserTag tag, View view) {
            // Rebuilding with the saved query, rather than refreshing one row, means a deselected
            // tag that does not match the query drops out of the shown list.
            selectedTags.remove(tag);
            ProfileTagEditableAdapter.this.filter(ProfileTagEditableAdapter.this.filterText);
            if (listener != null) {
                listener.onItemSelected(getBindingAdapterPosition());
            }
        }

        public void bind(UserTag tag) {
            binding.textProperty.setText(tag.name);
            binding.getRoot().setOnClickListener(view -> this.onClick(tag, view));
            binding.executePendingBindings();
        }
    }

    class SelectableViewHolder extends RecyclerView.ViewHolder {
        private final ViewProfilePropertySelectableItemBinding binding;
        public SelectableViewHolder(ViewProfilePropertySelectableItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        private void onClick(UserTag tag, View view) {
            // At most 10 tags can be selected.
            if (selectedTags.size() < 10) {
                selectedTags.add(tag);
            } else {
                // With ten already chosen, a tap adds nothing and only fires this callback; the
                // refresh and onItemSelected below still run in both cases.
                if (listener != null) {
                    listener.onSelectionLimitReached();
                }
            }
            // A successful add turns this row into view type 0, so the refresh rebinds it with a
            // selected holder.
            ProfileTagEditableAdapter.this.notifyItemChanged(this.getBindingAdapterPosition());
            if (listener != null) {
                listener.onItemSelected(getBindingAdapterPosition());
            }
        }

        public void bind(UserTag tag) {
            binding.textProperty.setText(tag.name);
            // The lambda captures the bound tag, so a tap acts on the tag this holder last showed.
            binding.getRoot().setOnClickListener(view -> this.onClick(tag, view));
        }
    }

}
