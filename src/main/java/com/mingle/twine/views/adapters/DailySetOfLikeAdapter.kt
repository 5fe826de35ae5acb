/*
 * Shows a list of users, each with an avatar and a like toggle, and tracks which user ids are
 * chosen. selectedUserIds is shared by the adapter and its holders: setUsers fills it with every
 * id, and a tap on a row adds or removes that row's id. After each tap the row is rebound and
 * selectedUserListener is told whether any id is still chosen. setUsers itself does not call the
 * listener.
 */
package com.mingle.twine.views.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mingle.DutchCupid.R
import com.mingle.global.utils.GlideUtil
import com.mingle.twine.databinding.ViewDailySetOfLikeItemBinding
import com.mingle.twine.models.User

class DailySetOfLikeAdapter(val selectedUserListener: (hasSelect: Boolean) -> Unit) : RecyclerView.Adapter<DailySetOfLikeAdapter.ViewHolder>() {

    /**
     * Public so callers can read the chosen ids; it holds only ids from the last setUsers call
     * plus later toggles.
     */
    val selectedUserIds: MutableList<Int> = mutableListOf()

    private val feedUsers = ArrayList<User>()

    override fun getItemCount(): Int {
        return feedUsers.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val feedUser: User = feedUsers[position]
        holder.bind(feedUser, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ViewDailySetOfLikeItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    // ///////////////////////////////////////////////////////////
    // Public methods
    // ///////////////////////////////////////////////////////////
    fun setUsers(list: List<User>) {
        feedUsers.clear()
        feedUsers.addAll(list)

        // Every new user starts selected. The old ids are cleared first, so only ids from this list
        // are in the set.
        selectedUserIds.clear()
        feedUsers.forEach { feedUser ->
            selectedUserIds.add(feedUser.id)
        }
        // Every row is rebound, so each vote icon shows the all-selected state.
        notifyDataSetChanged()
    }

    // ///////////////////////////////////////////////////////////
    // Nested classes
    // ///////////////////////////////////////////////////////////
    inner class ViewHolder internal constructor(private val binding: ViewDailySetOfLikeItemBinding) : RecyclerView.ViewHolder(binding.root) {

        private val context: Context = itemView.context

        fun bind(user: User, position: Int) {
            val imageUrl = user.profileImageUrl
            // The placeholder colour shows until the image loads.
            GlideUtil.withRequestManager(context) { manager ->
                manager.load(imageUrl)
                        .placeholder(R.color.shimmer_color_light)
                        .into(binding.imageAvatar)
            }
            // The icon is chosen from the shared set each bind, so a rebind after a tap shows the
            // new state.
            val isSelected = selectedUserIds.contains(user.id)
            binding.imageVote.setImageResource(if (isSelected) R.drawable.ic_like_vote_selected else R.drawable.ic_like_vote_blank)
            itemView.setOnClickListener {
                if (selectedUserIds.contains(user.id)) {
                    selectedUserIds.remove(user.id)
                } else {
                    selectedUserIds.add(user.id)
                }
                // position is the one captured at bind time; the rebind redraws the icon from the
                // updated set.
                notifyItemChanged(position)
                // Example: three users start selected, two taps leave one id and report true, and
                // tapping the last reports false.
                selectedUserListener.invoke(selectedUserIds.size != 0)
            }
        }
    }
}
