/*
 * Shows a single-choice list of profile properties, with at most one item held in selected and
 * drawn with the selected layout. Tapping an unselected row makes it the selection and rebinds
 * both it and the previous selection, so only one row looks selected. Tapping the selected row
 * clears the selection unless deselectable is false. Callers read the choice through getSelected
 * and hear of each change through the optional Listener.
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

public class ProfilePropertyEditableSingleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<UserProfileProperty> items = new ArrayList<>();
    /**
     * May be null for no selection, or a value with no equal entry in items; in either case no row
     * is drawn as selected.
     */
    private UserProfileProperty selected;
    /**
     * When false, the user can switch to another row but cannot clear the choice by tapping the
     * current row.
     */
    private boolean deselectable = true;
    private final Listener listener;

    /**
     * Works the same as the four-argument constructor with deselectable set to true.
     */
    public ProfilePropertyEditableSingleAdapter(List<UserProfileProperty> items, UserProfileProperty selected,
                                                Listener listener) {
        if (items != null) {
            this.items.addAll(items);
        }

        this.selected = selected;
        this.deselectable = true;
        this.listener = listener;
    }

    public ProfilePropertyEditableSingleAdapter(List<UserProfileProperty> items, UserProfileProperty selected,
                                                boolean deselectable, Listener listener) {
        if (items != null) {
            this.items.addAll(items);
        }

        this.selected = selected;
        this.deselectable = deselectable;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Compares by equals, so a selected value that is an equal but separate object still marks
        // its row. With selected null, every row is type 1.
        return selected != null && selected.equals(items.get(position)) ? 0 : 1;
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

    public UserProfileProperty getSelected() {
        // Never returns null. With no selection it returns a new property built from two empty
        // strings, a fresh object on each call.
        return selected != null ? selected : new UserProfileProperty("", "");
    }

    class SelectedViewHolder extends RecyclerView.ViewHolder {
        private final ViewProfilePropertySelectedItemBinding binding;

        public SelectedViewHolder(ViewProfilePropertySelectedItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        private void onClick(View v) {
            // With deselectable false, the tap is ignored and the listener is not called.
            if (deselectable) {
                selected = null;

                notifyItemChanged(getBindingAdapterPosition());

                if (listener != null) {
                    listener.onItemSelected(getBindingAdapterPosition());
                }
            }
        }

        public void bind(UserProfileProperty item) {
            binding.textProperty.setText(item.getDisplayValue());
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

        private void onClick(UserProfileProperty item, View v) {
            // The old index must be found before selected is overwritten, so the previously
            // selected row can be redrawn. For example, with row 2 selected, tapping row 5 rebinds
            // row 5 and then row 2. A null or unlisted selection gives -1, and only row 5 changes.
            int selectedIndex = items.indexOf(selected);
            selected = item;

            notifyItemChanged(getBindingAdapterPosition());

            if (selectedIndex >= 0) {
                notifyItemChanged(selectedIndex);
            }

            // Called once per tap, after both rows were marked for rebinding, with the newly
            // chosen position.
            if (listener != null) {
                listener.onItemSelected(getBindingAdapterPosition());
            }
        }

        public void bind(UserProfileProperty item) {
            binding.textProperty.setText(item.getDisplayValue());
            binding.getRoot().setOnClickListener((v) -> onClick(item, v));
        }
    }

    public interface Listener {
        void onItemSelected(int position);
    }
}
