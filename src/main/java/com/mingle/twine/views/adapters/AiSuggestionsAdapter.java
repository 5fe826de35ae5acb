/*
 * Lists suggestion strings and tracks one selected string, drawing it with an active layout and
 * the rest with a plain one. The selection is stored as text, not as an index. getItemViewType
 * compares each row against it to choose the layout. A click on any row replaces the selection and
 * refreshes all rows, so every layout is chosen again. Both the constructor and setSuggestions
 * select the first entry of a non-empty list.
 */
package com.mingle.twine.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mingle.twine.databinding.ViewAiSuggestionActiveItemBinding;
import com.mingle.twine.databinding.ViewAiSuggestionItemBinding;
import com.mingle.twine.utils.TwineUtils;

import java.util.ArrayList;
import java.util.List;

public class AiSuggestionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * Null until a non-empty list is supplied; while it is null, every row uses the inactive layout.
   */
  private String selectedSuggestion;
  private final ArrayList<String> items = new ArrayList<>();

  public AiSuggestionsAdapter(List<String> suggestions) {
    if (!TwineUtils.isNullOrEmpty(suggestions)) {
      items.addAll(suggestions);
      selectedSuggestion = suggestions.get(0);
    }
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public int getItemViewType(int position) {
    // The match ignores case, so if "Tea" and "tea" were both listed, selecting either would show
    // both as active.
    if (selectedSuggestion != null && selectedSuggestion.equalsIgnoreCase(items.get(position))) {
      return 1;
    }
    return 0;
  }

  public String getSelectedSuggestion() {
    return selectedSuggestion;
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    // The type is derived again here and must agree with onCreateViewHolder, because the holder's
    // class is cast from it.
    int type = getItemViewType(position);
    if (type == 1) {
      ActiveViewHolder viewHolder = (ActiveViewHolder) holder;
      String sub = items.get(position);
      viewHolder.bind(sub);
    } else if (type == 0) {
      InactiveViewHolder viewHolder = (InactiveViewHolder) holder;
      String sub = items.get(position);
      viewHolder.bind(sub);
    }
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
    if (viewType == 1) {
      ViewAiSuggestionActiveItemBinding itemBinding = ViewAiSuggestionActiveItemBinding.inflate(layoutInflater, parent, false);
      return new ActiveViewHolder(itemBinding);
    } else {
      ViewAiSuggestionItemBinding itemBinding = ViewAiSuggestionItemBinding.inflate(layoutInflater, parent, false);
      return new InactiveViewHolder(itemBinding);
    }
  }

  /**
   * On null or empty input the list is cleared and the old selection is kept.
   */
  public void setSuggestions(List<String> suggestions) {
    items.clear();
    if (TwineUtils.isNullOrEmpty(suggestions)) {
      notifyDataSetChanged();
      return;
    }
    items.addAll(suggestions);
    selectedSuggestion = suggestions.get(0);
    notifyDataSetChanged();
  }

  class ActiveViewHolder extends RecyclerView.ViewHolder {
    private final ViewAiSuggestionActiveItemBinding binding;

    public ActiveViewHolder(@NonNull ViewAiSuggestionActiveItemBinding itemView) {
      super(itemView.getRoot());
      this.binding = itemView;
    }

    /**
     * Tapping the row that is already active sets the same value and still refreshes the whole
     * list.
     */
    private void onSelect(String suggestion, View view) {
      selectedSuggestion = suggestion;
      notifyDataSetChanged();
    }

    public void bind(String suggestion) {
      binding.suggestionText.setText(suggestion);
      binding.getRoot().setOnClickListener(view -> this.onSelect(suggestion, view));
    }
  }

  class InactiveViewHolder extends RecyclerView.ViewHolder {
    private final ViewAiSuggestionItemBinding binding;

    public InactiveViewHolder(@NonNull ViewAiSuggestionItemBinding itemView) {
      super(itemView.getRoot());
      this.binding = itemView;
    }

    /**
     * Works the same as in the active holder, so a tap on any row moves the selection to that row.
     */
    private void onSelect(String suggestion, View view) {
      selectedSuggestion = suggestion;
      notifyDataSetChanged();
    }

    public void bind(String suggestion) {
      binding.suggestionText.setText(suggestion);
      binding.getRoot().setOnClickListener(view -> this.onSelect(suggestion, view));
    }
  }
}
