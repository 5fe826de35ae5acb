/*
 * Shows up to three keywords as coloured hashtag chips that the user can add or remove, all backed
 * by one list that add, remove and bind read. addKeyword and the remove button change the list and
 * then refresh every row. A row's colour depends only on its position, so colours are applied
 * again after each change. An add is refused once three keywords are held, or when the keyword is
 * an exact duplicate.
 */
package com.mingle.twine.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mingle.DutchCupid.R;
import com.mingle.twine.databinding.ViewAiKeywordItemBinding;
import com.mingle.twine.utils.TwineUtils;

import java.util.ArrayList;
import java.util.List;

public class AiKeywordsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private final ArrayList<String> keywords = new ArrayList<>();

  public AiKeywordsAdapter(List<String> keywords) {
    // A null or empty list leaves the adapter empty; a longer list is copied whole, though only
    // its first three entries are counted as rows.
    if (!TwineUtils.isNullOrEmpty(keywords)) this.keywords.addAll(keywords);
  }

  private void removeKeyword(String keyword) {
    int i = keywords.indexOf(keyword);
    if (i != -1) {
      // Removes by value, so only the first equal entry goes; the indexOf check just skips the
      // refresh when the keyword is absent.
      keywords.remove(keyword);
      notifyDataSetChanged();
    }
  }

  @Override
  public int getItemCount() {
    // Caps rows at three, e.g. a five-item list shows indices 0 to 2 only.
    return Math.min(keywords.size(), 3);
  }

  public boolean addKeyword(String keyword) {
    if (keywords.size() < 3 && !keywords.contains(keyword)) {
      keywords.add(keyword);
      notifyDataSetChanged();
      return true;
    }
    return false;
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    KeywordViewHolder viewHolder = (KeywordViewHolder) holder;
    String keyword = keywords.get(position);
    viewHolder.bind(keyword);
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
    ViewAiKeywordItemBinding itemBinding = ViewAiKeywordItemBinding.inflate(layoutInflater, parent, false);
    return new KeywordViewHolder(itemBinding);
  }

  /**
   * Returns the backing list itself, not a copy, so a caller's changes reach the adapter without
   * any refresh.
   */
  public ArrayList<String> getKeywords() {
    return keywords;
  }

  class KeywordViewHolder extends RecyclerView.ViewHolder {
    private final ViewAiKeywordItemBinding binding;

    public KeywordViewHolder(ViewAiKeywordItemBinding itemView) {
      super(itemView.getRoot());
      this.binding = itemView;
    }

    private void onRemoveClick(String keyword, View view) {
      removeKeyword(keyword);
    }

    public void bind(String keyword) {
      Context context = binding.keywordContainer.getContext();
      // Colour comes from the current position: removing the first of [a, b, c] rebinds b at
      // position 0, turning it green.
      int position = getBindingAdapterPosition();
      binding.keywordText.setText(String.format("#%s", keyword));
      binding.removeButton.setOnClickListener(view -> this.onRemoveClick(keyword, view));
      if (position == 0) { // green
        binding.keywordContainer.setBackgroundResource(R.drawable.shape_ai_green_irish_bg);
        binding.keywordText.setTextColor(ContextCompat.getColor(context, R.color.ai_green_irish));
      } else if (position == 1) { // yellow
        binding.keywordContainer.setBackgroundResource(R.drawable.shape_ai_yellow_bee_bg);
        binding.keywordText.setTextColor(ContextCompat.getColor(context, R.color.ai_yellow_bee));
      } else {
        binding.keywordContainer.setBackgroundResource(R.drawable.shape_ai_blue_cerulean_bg);
        binding.keywordText.setTextColor(ContextCompat.getColor(context, R.color.ai_blue_cerulean));
      }
    }
  }
}
