/*
 * Shows countries with an optional dialing code and a check mark, in one of two selection modes
 * chosen at construction. In single-select mode the selection lives in each Country's isSelected
 * flag, which a tap changes in place before the row is redrawn. In the other mode it is a name and
 * numeric-code pair held by the adapter and compared in onBindViewHolder. Taps go to the listener
 * set in onCreateViewHolder, which onItemClick turns into listener calls.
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
import com.mingle.twine.databinding.TwCheckableCountryItemBinding;
import com.mingle.twine.models.Country;

import java.util.Locale;

public class CountrySelectionRecyclerViewAdapter extends ListAdapter<Country, CountrySelectionRecyclerViewAdapter.ViewHolder> {

  private final OnItemClickListener listener;
  private final boolean singleSelect;
  private final boolean showDialingCode;
  /**
   * Used only when singleSelect is false; together with the numeric code below it decides where
   * the check mark shows.
   */
  private String selectedCountryName;
  private String selectedNumericCode;

  public CountrySelectionRecyclerViewAdapter(String countryName, String countryNumericCode, boolean singleSelect, boolean showDialingCode, OnItemClickListener listener) {
    super(new CountryDiffCallback());
    this.selectedNumericCode = countryNumericCode;
    this.selectedCountryName = countryName;
    this.listener = listener;
    this.singleSelect = singleSelect;
    this.showDialingCode = showDialingCode;
  }

  /**
   * Clears the flag on every other selected row and redraws only those rows; except is the row
   * being selected.
   */
  private void deselectOthers(int except) {
    int count = getItemCount();
    for (int i = 0; i < count; i++) {
      Country country = getItem(i);
      if (i != except && country != null && country.isSelected) {
        country.isSelected = false;
        notifyItemChanged(i);
      }
    }
  }

  private void onItemClick(ViewHolder holder, View view) {
    int adapterPosition = holder.getAdapterPosition();
    // Skips NO_POSITION (-1) and positions past the end while the list is updating.
    if (adapterPosition < 0 || adapterPosition >= getItemCount())
      return;
    Country country = getItem(adapterPosition);
    if (singleSelect) {
      // Tapping the country that is already selected changes nothing, but the tap still reaches
      // finish below.
      if (!country.isSelected) {
        // Deselect old one
        deselectOthers(adapterPosition);

        // callback
        if (listener != null) {
          listener.onCountrySelected(country);
        }

        // The flag is flipped after onCountrySelected runs, so the listener sees the country while
        // it is still unselected.
        country.isSelected = !country.isSelected;
        notifyItemChanged(adapterPosition);
      }
      if (listener != null) {
        // finish runs on every valid tap in single-select mode, whether or not the selection
        // changed.
        listener.finish();
      }
    } else {
      if (listener != null) {
        // The stored pair is updated only when a listener exists, and no redraw is requested here.
        selectedCountryName = country.countryName;
        selectedNumericCode = country.numericCode;
        listener.onCountryClicked(view, selectedCountryName, selectedNumericCode, country.countryCode);
      }
    }
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    Country country = getItem(position);
    String countryName = country.countryName;
    String countryNumericCode = country.numericCode;

    holder.binding.countryNameText.setText(countryName);
    if (showDialingCode) {
      holder.binding.dialCodeText.setVisibility(View.VISIBLE);
      // Formats with Locale.US and a leading plus, e.g. numeric code "44" shows as "+44".
      holder.binding.dialCodeText.setText(String.format(Locale.US, "+%s", countryNumericCode));
    } else {
      holder.binding.dialCodeText.setVisibility(View.GONE);
    }

    if (singleSelect) {
      if (country.isSelected) {
        holder.binding.checkIcon.setVisibility(View.VISIBLE);
      } else {
        holder.binding.checkIcon.setVisibility(View.INVISIBLE);
      }
    } else {
      // The name must match ignoring case; the numeric code must also match, but only while dial
      // codes are shown.
      if (countryName.equalsIgnoreCase(selectedCountryName) && (!showDialingCode || countryNumericCode.equalsIgnoreCase(selectedNumericCode))) {
        holder.binding.checkIcon.setVisibility(View.VISIBLE);
      } else {
        holder.binding.checkIcon.setVisibility(View.INVISIBLE);
      }
    }
  }

  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tw_checkable_country_item, parent, false);
    ViewHolder viewHolder = new ViewHolder(view);
    viewHolder.itemView.setOnClickListener(v -> onItemClick(viewHolder, v));
    return viewHolder;
  }

  public interface OnItemClickListener {
    void onCountrySelected(Country country);

    void onCountryClicked(View view, String countryName, String countryNumericCode, String countryCode);

    void finish();
  }

  public static class CountryDiffCallback extends DiffUtil.ItemCallback<Country> {
    @Override
    public boolean areContentsTheSame(@NonNull Country oldItem, @NonNull Country newItem) {
      // Selection state counts as content, so a new list whose flag differs for a country redraws
      // that row.
      return oldItem.countryName.equals(newItem.countryName) && oldItem.isSelected == newItem.isSelected;
    }

    @Override
    public boolean areItemsTheSame(@NonNull Country oldItem, @NonNull Country newItem) {
      // Rows are matched by countryCode, not by name or numeric code.
      return oldItem.countryCode.equals(newItem.countryCode);
    }
  }

  public static class ViewHolder extends RecyclerView.ViewHolder {
    final TwCheckableCountryItemBinding binding;

    public ViewHolder(View view) {
      super(view);
      binding = TwCheckableCountryItemBinding.bind(view);
    }
  }
}
