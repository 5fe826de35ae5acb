/*
 * Shows a list of feature strings that can start collapsed. In COLLAPSE mode only the first
 * collapsedCount rows appear, followed by one extra "and more" row; tapping that row switches the
 * adapter to EXPAND and redraws every row. ListAdapter owns the list and diffs each submission
 * with FeatureDiffCallback. The row count and the view type are both worked out from mode and
 * collapsedCount on every call, so the two must agree for the extra row to bind.
 */
package com.mingle.twine.views.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.mingle.DutchCupid.R;
import com.mingle.twine.databinding.ViewPowerAccountFeatureTextItemBinding;

public class PowerAccountFeaturesAdapter extends ListAdapter<String, PowerAccountFeaturesAdapter.ViewHolder> {
    /**
     * Mutable so expand can switch it; nothing shown here switches it back to COLLAPSE.
     */
    private MODE mode;
    private final int collapsedCount;

    public PowerAccountFeaturesAdapter(final MODE mode, final int initialCount) {
        super(new FeatureDiffCallback());
        this.mode = mode;
        this.collapsedCount = initialCount;
    }

    /**
     * A full refresh is needed because the row count itself changes. With 5 items and
     * collapsedCount 3, the count goes from 4 to 5 and the old link row becomes a normal item.
     */
    private void expand(View view) {
        this.mode = MODE.EXPAND;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // In collapsed mode one extra row is shown for the "and more" link
        if (MODE.COLLAPSE == mode && collapsedCount < super.getItemCount())
            return collapsedCount + 1;
        return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the link row. It can only match when getItemCount added that row; otherwise
        // every position is below both collapsedCount and the list size.
        if (MODE.COLLAPSE == mode && position == collapsedCount)
            return 1;
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            Context c = holder.binding.textFeature.getContext();
            holder.binding.textFeature.setText(c.getString(R.string.and_more));
            // The underline is OR-ed into the current flags so the row's other paint settings
            // stay.
            holder.binding.textFeature.setPaintFlags(holder.binding.textFeature.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            holder.binding.getRoot().setOnClickListener(this::expand);
            return;
        }

        String item = getItem(position);
        holder.binding.textFeature.setText(item);
        // Resetting the flags drops any underline left on a recycled link-row holder, since both
        // row types share one layout.
        holder.binding.textFeature.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both view types inflate the same layout; only onBindViewHolder tells them apart.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_power_account_feature_text_item, parent, false);
        return new ViewHolder(v);
    }

    public enum MODE {
        COLLAPSE, EXPAND
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ViewPowerAccountFeatureTextItemBinding binding;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.binding = ViewPowerAccountFeatureTextItemBinding.bind(itemView);
        }
    }

    /**
     * Strings carry no separate id, so equal text counts as both the same item and the same
     * contents.
     */
    public static class FeatureDiffCallback extends DiffUtil.ItemCallback<String> {
        @Override
        public boolean areItemsTheSame(@NonNull String oldItem, @NonNull String newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull String oldItem, @NonNull String newItem) {
            return oldItem.equals(newItem);
        }
    }
}
