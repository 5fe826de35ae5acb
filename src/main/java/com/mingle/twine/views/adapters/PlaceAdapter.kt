/*
 * Lists Place entries as name and location text and reports the tapped place to an optional
 * listener. setPlaces and clear replace or empty the list and redraw all rows. Entries may be null
 * and then show blank text. The click handler is set on each bind and rechecks the list's bounds
 * when the click happens.
 */
package com.mingle.twine.views.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import com.mingle.DutchCupid.R
import com.mingle.twine.databinding.ViewPlaceDetailBinding
import com.mingle.twine.models.Place

class PlaceAdapter : RecyclerView.Adapter<PlaceAdapter.PlaceViewHolder>() {
    /**
     * May hold null entries, which bind as empty text and are passed as null on click.
     */
    private var places: MutableList<Place?> = mutableListOf<Place?>()
    private var listener: OnPlaceSelectedListener? = null
    fun clear() {
        places.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return places.size
    }

    override fun onBindViewHolder(holder: PlaceViewHolder, position: Int) {
        // Positions outside the list are skipped without binding anything.
        if (places.size > position && position >= 0) {
            val place: Place? = places[position]
            holder.bind(place)
            holder.itemView.setOnClickListener(View.OnClickListener { v ->
                if (position >= 0 && position < places.size && listener != null) {
                    listener!!.onPlaceSelected(places[position])
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaceViewHolder {
        val binding: ViewPlaceDetailBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.context),
                R.layout.view_place_detail, parent, false)
        return PlaceViewHolder(binding)
    }

    /**
     * A null list is ignored and the current places stay; an empty list clears them.
     */
    fun setPlaces(newList: List<Place?>?) {
        if (newList != null) {
            places.clear()
            places.addAll(newList)
            notifyDataSetChanged()
        }
    }

    fun setOnPlaceSelectedListener(listener: OnPlaceSelectedListener?) {
        this.listener = listener
    }

    interface OnPlaceSelectedListener {
        /**
         * Receives null when the tapped entry is null.
         */
        fun onPlaceSelected(place: Place?)
    }

    inner class PlaceViewHolder(private var binding: ViewPlaceDetailBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(place: Place?) {
            // For a null place, both texts are set to null, which blanks them.
            binding.nameText.setText(if (place != null) place.name else null)
            binding.locationText.setText(if (place != null) place.location else null)
        }
    }

}
