/*
 * Lists icebreaker message templates and, on a tap, gives the chosen message and its filled-in
 * text to the listener. The "%username" placeholder is replaced with userName, or with an empty
 * string when it is null, both for display and for the text passed to the listener. Taps go
 * through a 300 ms DebouncedOnClickListener.
 */
package com.mingle.twine.views.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.mingle.DutchCupid.R
import com.mingle.twine.databinding.LayoutIceBreakItemBinding
import com.mingle.twine.utils.DebouncedOnClickListener
import com.mingle.twine.models.IceBreakMessage

class IceBreakerAdapter(val userName: String?) : RecyclerView.Adapter<IceBreakerAdapter.IceBreakerHolder>() {

    /**
     * Only one listener is kept; setListener replaces it, and while it is null taps do nothing.
     */
    private var listener: OnIceBreakerSelectListener? = null

    private val messages: MutableList<IceBreakMessage> = mutableListOf()

    override fun getItemCount(): Int {
        return messages.size
    }

    override fun onBindViewHolder(holder: IceBreakerHolder, position: Int) {
        // The index check is repeated inside the click handler because the position captured here
        // may be out of range by the time of a tap.
        if (position in messages.indices) {
            holder.bind(messages[position])
        }

        holder.itemView.setOnClickListener(object : DebouncedOnClickListener(300L) {
            override fun onDebouncedClick(v: View) {
                if (position in messages.indices) {
                    messages[position].let { iceBreakMessage ->
                        listener?.onIceBreakerSelected(iceBreakMessage,
                                iceBreakMessage.body?.replace("%username", userName
                                        ?: ""))
                    }
                }
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IceBreakerHolder {
        return IceBreakerHolder(
                DataBindingUtil.inflate(
                        LayoutInflater.from(parent.context),
                        R.layout.layout_ice_break_item,
                        parent,
                        false)
        )
    }

    fun setMessages(data: List<IceBreakMessage>?) {
        // A null list leaves the current messages and display unchanged; an empty list clears
        // them.
        if (data != null) {
            messages.clear()
            messages.addAll(data)
            notifyDataSetChanged()
        }
    }

    fun setListener(listener: OnIceBreakerSelectListener) {
        this.listener = listener
    }

    interface OnIceBreakerSelectListener {
        /**
         * message is the raw template and formattedMessage is the same text with the name filled
         * in.
         */
        fun onIceBreakerSelected(message: IceBreakMessage, formattedMessage: String?)
    }

    inner class IceBreakerHolder(private val binding: LayoutIceBreakItemBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(data: IceBreakMessage) {
            // The message template carries a "%username" placeholder for the recipient's name
            binding.textMessage.text = data.body?.replace("%username", userName ?: "")
        }
    }
}
