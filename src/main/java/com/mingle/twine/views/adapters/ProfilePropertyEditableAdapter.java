/*
 * Shows a multi-select list of profile properties, drawing each row as selected or selectable
 * depending on whether it is in selectedItems. getItemViewType checks membership by equals, and
 * onCreateViewHolder inflates the matching layout. A tap in either holder toggles the item in the
 * shared selectedItems list and asks RecyclerView to rebind that row, which then gets the other
 * layout. Callers read the result through getSelectedItems and are told of each tap through the
 * optional Listener.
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

import java.util.ArrayList;
import java.util.List;

public class ProfilePropertyEditableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<UserProfileProperty> items = new ArrayList<>();
    /**
     * Shared by both holder types and read by getItemViewType. It starts out holding only
     * properties that equal an entry in items.
     */
    private final ArrayList<UserProfileProperty> selectedItems = new ArrayList<>();
    private final Listener listener;

    public ProfilePropertyEditableAdapter(List<UserProfileProperty> items,
                                          List<UserProfileProperty> selectedItems, Listener listener) {
        if (items != null) {
            this.items.addAll(items);
        }

        if (selectedItems != null) {
            for (UserProfileProperty property : selectedItems) {
                // Selections with no equal entry in items are dropped, so every starting selection
                // matches a shown row. A property listed twice is added twice, and one tap then
                // removes only one copy, so the row stays selected.
                if (this.items.contains(property)) {
                    this.selectedItems.add(property);
                }
            }
        }

        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 uses the selected layout and type 1 the selectable one. This is recomputed on
        // every rebind, so toggling an item switches its layout.
        return selectedItems.contains(items.get(position)) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            SelectedViewHolder viewHolder = (SelectedViewHolder) holder;
            viewHolder.bind(items.get(position));
        } else if (viewType == 1) {
            SelectableViewHolder viewHolder = (SelectableViewHolder) holder;
            viewHolder.bind(items.get(position));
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

    /**
     * Returns the live list, not a copy. Changing it alters which rows show as selected once those
     * rows are rebound.
     */
    public ArrayList<UserProfileProperty> getSelectedItems() {
        return selectedItems;
    }

    class SelectedViewHolder extends RecyclerView.ViewHolder {
        private final ViewProfilePropertySelectedItemBinding binding;

        public SelectedViewHolder(ViewProfilePropertySelectedItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * Both holders toggle the same way. A row bound as selected normally takes the remove
         * branch, and a selectable row takes the add branch.
         */
        private void onToggle(UserProfileProperty item, View v) {
            if (selectedItems.contains(item)) {
                selectedItems.remove(item);
            } else {
                selectedItems.add(item);
            }

            // Rebinding this position makes RecyclerView call getItemViewType again and swap in
            // the holder type that matches the new state.
            notifyItemChanged(getBindingAdapterPosition());

            if (listener != null) {
                // The listener receives the position, not the property. It is called after the
                // list has changed, so it can read getSelectedItems to get the new state.
                listener.onItemSelected(getBindingAdapterPosition());
            }
        }

        public void bind(UserProfileProperty item) {
            binding.textProperty.setText(item.getDisplayValue());
            binding.getRoot().setOnClickListener((v) -> onToggle(item, v));

            binding.executePendingBindings();
        }
    }

    class SelectableViewHolder extends RecyclerView.ViewHolder {
        private final ViewProfilePropertySelectableItemBinding binding;

        public SelectableViewHolder(ViewProfilePropertySelectableItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        private void onToggle(UserProfileProperty item, View v) {
            if (selectedItems.contains(item)) {
                selectedItems.remove(item);
            } else {
                selectedItems.add(item);
            }

            notifyItemChanged(getBindingAdapterPosition());

            if (listener != null) {
                listener.onItemSelected(getBindingAdapterPosition());
            }
        }

        public void bind(UserProfileProperty item) {
            binding.textProperty.setText(item.getDisplayValue());
            binding.getRoot().setOnClickListener((v) -> onToggle(item, v));
        }
    }

    public interface Listener {
        void onItemSelected(int position);
    }
}
