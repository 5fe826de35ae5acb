/*
 * Shows a read-only list of tag names in a RecyclerView, one row per tag, with a single layout and
 * no click handling. The constructor copies the given tags, and a null list gives an empty
 * adapter.
 */
package com.mingle.twine.views.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mingle.twine.databinding.ViewProfilePropertyItemBinding;
import com.mingle.twine.models.UserTag;

import java.util.ArrayList;
import java.util.List;

public class ProfileTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<UserTag> tags = new ArrayList<>();

    public ProfileTagAdapter(List<UserTag> tags) {
        if (tags != null) {
            this.tags.addAll(tags);
        }
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast always holds because onCreateViewHolder creates only this holder type.
        ViewHolder tagViewHolder = (ViewHolder) holder;
        tagViewHolder.bind(tags.get(position));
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

        public void bind(UserTag tag) {
            binding.textProperty.setText(tag.name);
            // Applies the pending binding to the views now instead of on the next frame.
            binding.executePendingBindings();
        }
    }

}
