/*
 * Shows a list of mode names as tappable text rows and reports each tap to a listener by adapter
 * position; getMode turns that position back into a mode name.
 */
package com.mingle.twine.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.mingle.DutchCupid.R;
import com.mingle.twine.databinding.LayoutModeItemBinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CameraModesAdapter extends RecyclerView.Adapter<CameraModesAdapter.ViewHolder> {
  private final OnItemInteractListener listener;
  private final List<String> modes = new ArrayList<>();

  public CameraModesAdapter(List<String> modes, OnItemInteractListener interactListener) {
    // A null list gives an empty adapter; otherwise the entries are copied into the adapter's own
    // list, so later changes to the caller's list are not seen.
    this.modes.addAll(modes == null ? Collections.emptyList() : modes);
    this.listener = interactListener;
  }

  @Override
  public int getItemCount() {
    return modes.size();
  }

  public String getMode(int position) {
    if (position >= 0 && position < modes.size()) {
      return modes.get(position);
    }
    // Out-of-range positions give null instead of throwing, including -1 when a tapped row has no
    // adapter position.
    return null;
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    holder.showMode(modes.get(position));
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_mode_item, parent, false);
    return new ViewHolder(row);
  }

  public interface OnItemInteractListener {
    void onItemInteract(View view, int position);
  }

  class ViewHolder extends RecyclerView.ViewHolder {
    private final LayoutModeItemBinding binding;

    public ViewHolder(View itemView) {
      super(itemView);
      binding = DataBindingUtil.bind(itemView);
      // The click listener is attached only when binding the row view succeeded.
      if (binding != null) {
        binding.modeText.setOnClickListener(view -> this.onItemClick(view));
      }
    }

    private void showMode(String mode) {
      binding.modeText.setText(mode);
    }

    private void onItemClick(View view) {
      if (listener != null) {
        // The position is read at tap time, so it reflects moves since binding, and it may be
        // NO_POSITION.
        listener.onItemInteract(view, this.getAdapterPosition());
      }
    }
  }
}
