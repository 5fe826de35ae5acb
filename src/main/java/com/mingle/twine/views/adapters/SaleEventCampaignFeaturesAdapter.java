/*
 * Shows a list of feature strings in a RecyclerView, one text row each, by way of ListAdapter.
 * Items arrive through submitList. ListAdapter diffs the old and new lists with
 * FeatureDiffCallback to decide which rows to insert, remove or rebind.
 */
package com.mingle.twine.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.mingle.DutchCupid.R;
import com.mingle.twine.databinding.ViewSaleEventCampaignFeatureItemBinding;

public class SaleEventCampaignFeaturesAdapter extends ListAdapter<String, SaleEventCampaignFeaturesAdapter.ViewHolder> {

    public SaleEventCampaignFeaturesAdapter() {
        super(new FeatureDiffCallback());
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String item = getItem(position);
        holder.binding.textView.setText(item);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_sale_event_campaign_feature_item, parent, false);
        return new ViewHolder(view);
    }

    public static class FeatureDiffCallback extends DiffUtil.ItemCallback<String> {
        @Override
        public boolean areItemsTheSame(@NonNull String oldItem, @NonNull String newItem) {
            // Strings have no separate identity, so an item counts as the same only when its text
            // is equal; edited text shows as a removal plus an insertion.
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull String oldItem, @NonNull String newItem) {
            // This is only reached for items already found equal, so it always returns true and
            // never causes a rebind by itself.
            return oldItem.equals(newItem);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ViewSaleEventCampaignFeatureItemBinding binding;

        public ViewHolder(View view) {
            super(view);
            // Attaches the generated binding to the view already inflated in onCreateViewHolder
            // instead of inflating it again.
            binding = ViewSaleEventCampaignFeatureItemBinding.bind(view);
        }
    }

}
