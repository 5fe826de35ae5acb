/*
 * Shows a searchable list of profile properties in a RecyclerView with at most one entry chosen.
 * The chosen entry uses the selected-item layout and every other entry uses the selectable-item
 * layout. The constructor fills a full list and a shown list, and filter rebuilds the shown list
 * from the full one. Both view types are worked out from the shared selectedProperty field.
 * Tapping the chosen row clears the choice, tapping any other row makes it the choice, and each
 * tap then reports the tapped row's adapter position to the listener.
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

public class ProfileReligionEditableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Listener listener;
    /**
     * Full set of entries; filteredItems is the subset currently shown, and every position
     * RecyclerView passes in indexes filteredItems.
     */
    private final ArrayList<UserProfileProperty> allItems = new ArrayList<>();
    private final ArrayList<UserProfileProperty> filteredItems = new ArrayList<>();
    /**
     * Current choice, or null when nothing is chosen; it is not checked against allItems, and the
     * view holders' click handlers change it.
     */
    private UserProfileProperty selectedProperty;

    /**
     * A null items list leaves the adapter empty; the entries are copied into new lists, so later
     * changes to the caller's list do not show here.
     */
    public ProfileReligionEditableAdapter(List<UserProfileProperty> items, UserProfileProperty selectedProperty, Listener listener) {
        if (items != null) {
            allItems.addAll(items);
            filteredItems.addAll(items);
        }
        this.selectedProperty = selectedProperty;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Matched with equals, so type 0 goes to any shown entry equal to the choice, and a null
        // choice gives type 1 to every row.
        if (selectedProperty != null && selectedProperty.equals(filteredItems.get(position))) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is worked out the same way as when the holder was made, so the cast below
        // matches the holder created in onCreateViewHolder.
        int itemViewType = getItemViewType(position);
        if (itemViewType == 0) {
            SelectedViewHolder selectedViewHolder = (SelectedViewHolder) holder;
            selectedViewHolder.bind(filteredItems.get(position));
        } else if (itemViewType == 1) {
            SelectableViewHolder selectableViewHolder = (SelectableViewHolder) holder;
            selectableViewHolder.bind(filteredItems.get(position));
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
        filteredItems.clear();

        // A null or empty query restores the full list.
        if (TextUtils.isEmpty(text)) {
            filteredItems.addAll(allItems);
        } else {
            // The selected item stays in the list whatever the query is.
            for (UserProfileProperty item : allItems) {
                // The choice is matched by reference here, not with equals; other entries pass on
                // a case-insensitive substring test, e.g. query "IS" keeps an entry shown as
                // "Buddhist".
                if (selectedProperty == item || item.getDisplayValue().toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {
                    filteredItems.add(item);
                }
            }
        }

        // Positions can shift in any way after filtering, so the whole list is redrawn.
        notifyDataSetChanged();
    }

    public UserProfileProperty getSelected() {
        return selectedProperty;
    }

    public interface Listener {
        void onItemSelected(int position);
    }

    class SelectedViewHolder extends RecyclerView.ViewHolder {
        private final ViewProfilePropertySelectedItemBinding binding;

        public SelectedViewHolder(ViewProfilePropertySelectedItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        private void onClick(View view) {
            // Clearing the choice turns this row from view type 0 to 1, so the refresh below
            // rebinds it with a selectable holder.
            selectedProperty = null;
            ProfileReligionEditableAdapter.this.notifyItemChanged(getBindingAdapterPosition());
            if (listener != null) {
                listener.onItemSelected(getBindingAdapterPosition());
            }
        }

        public void bind(UserProfileProperty religion) {
            binding.textProperty.setText(religion.getDisplayValue());
            // Holders are reused, so the click handler is set again on each bind.
            binding.getRoot().setOnClickListener(this::onClick);
            binding.executePendingBindings();
        }
    }

    class SelectableViewHolder extends RecyclerView.ViewHolder {
        private final ViewProfilePropertySelectableItemBinding binding;
        public SelectableViewHolder(ViewProfilePropertySelectableItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        private void onClick(UserProfileProperty userReligionProperty, View view) {
            // Taken before the choice is replaced; it is -1 when there was no choice or the choice
            // is filtered out. E.g. choice at 2 and a tap on 5 refresh row 5, then row 2.
            int oldSelectedPosition = filteredItems.indexOf(selectedProperty);

            selectedProperty = userReligionProperty;
            ProfileReligionEditableAdapter.this.notifyItemChanged(getBindingAdapterPosition());

            if (-1 < oldSelectedPosition) {
                ProfileReligionEditableAdapter.this.notifyItemChanged(oldSelectedPosition);
            }

            if (listener != null) {
                listener.onItemSelected(getBindingAdapterPosition());
            }
        }

        public void bind(UserProfileProperty religion) {
            binding.textProperty.setText(religion.getDisplayValue());
            // The lambda captures the bound entry, so a tap selects the entry this holder last
            // showed.
            binding.getRoot().setOnClickListener(view -> this.onClick(religion, view));
        }

    }

}
