/*
 * Shows a read-only list of profile property strings, one text row each, in the order given. The
 * list is copied once in the constructor, and the adapter has no method to change it afterwards.
 */
package com.mingle.twine.views.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mingle.twine.databinding.ViewProfilePropertyItemBinding;

import java.util.ArrayList;
import java.util.List;

public class ProfilePropertyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * A null list leaves this empty, so getItemCount returns 0 and no rows are shown.
     */
    private final ArrayList<String> items = new ArrayList<>();

    public ProfilePropertyAdapter(List<String> items) {
        if (items != null) {
            this.items.addAll(items);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bind(items.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        return new ViewHolder(ViewProfilePropertyItemBinding.inflate(inflater, parent, false));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ViewProfilePropertyItemBinding binding;

        public ViewHolder(ViewProfilePropertyItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(String item) {
            binding.textProperty.setText(item);

            // Applies the new text to the row right away, so a recycled row does not show its old
            // text for a frame.
            binding.executePendingBindings();
        }
    }
}
