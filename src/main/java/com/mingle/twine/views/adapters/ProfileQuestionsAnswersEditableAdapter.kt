/*
 * Shows exactly three cards. The first ones hold the user's question answers and the rest are
 * tappable placeholders. The view type comes from comparing the position with the number of
 * answers. Both holder types inflate the same layout and differ only in which child views are
 * visible. Every card is coloured by its position: pink, cyan, then blue. Taps go back to the
 * listener with the card's adapter position, along with the answer when there is one.
 */
package com.mingle.twine.views.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.mingle.DutchCupid.R
import com.mingle.global.utils.ThemeUtil
import com.mingle.twine.databinding.ViewProfileQuestionAnswerItemBinding
import com.mingle.twine.models.UserQuestionAnswer

class ProfileQuestionsAnswersEditableAdapter(
    userQuestionAnswers: List<UserQuestionAnswer>?,
    private val listener: Listener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The two view types returned by getItemViewType and read in onBindViewHolder and
     * onCreateViewHolder.
     */
    companion object {
        private const val VIEW_TYPE_USER_ANSWER = 0
        private const val VIEW_TYPE_PLACEHOLDER = 1
    }

    private val answers = arrayListOf<UserQuestionAnswer>()

    init {
        // A null list leaves answers empty, so all three cards become placeholders.
        userQuestionAnswers?.let {
            answers.addAll(it)
        }
    }

    interface Listener {
        fun onAnswerSelected(position: Int, userQuestionAnswer: UserQuestionAnswer)
        fun onPlaceholderSelected(position: Int)
    }

    /**
     * Positions below the answer count are answers and the rest are placeholders. For example,
     * with one answer, position 0 is an answer and positions 1 and 2 are placeholders.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position < answers.size) {
            VIEW_TYPE_USER_ANSWER
        } else {
            VIEW_TYPE_PLACEHOLDER
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            VIEW_TYPE_USER_ANSWER -> {
                (holder as UserQuestionAnswerViewHolder).bind(answers[position])
            }
            VIEW_TYPE_PLACEHOLDER -> {
                (holder as PlaceholderViewHolder).bind()
            }
            else -> {
                // no-op
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Both branches inflate the same layout. Only the holder class differs, and it decides
        // which child views are shown.
        return if (viewType == VIEW_TYPE_USER_ANSWER) {
            val itemBinding = ViewProfileQuestionAnswerItemBinding.inflate(inflater, parent, false)
            UserQuestionAnswerViewHolder(itemBinding)
        } else {
            val itemBinding = ViewProfileQuestionAnswerItemBinding.inflate(inflater, parent, false)
            PlaceholderViewHolder(itemBinding)
        }
    }

    override fun getItemCount(): Int {
        // Fixed at three no matter how many answers there are. Answers past the third are never
        // shown, and missing ones are filled with placeholders.
        return 3
    }

    inner class PlaceholderViewHolder(
        private val binding: ViewProfileQuestionAnswerItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        private fun handleClick(view: View) {
            listener.onPlaceholderSelected(bindingAdapterPosition)
        }

        fun bind() {
            // INVISIBLE rather than GONE keeps the hidden text views' space, so a placeholder card
            // has the same size as an answer card.
            binding.textQuestion.visibility = View.INVISIBLE
            binding.textAnswer.visibility = View.INVISIBLE
            binding.placeholderView.visibility = View.VISIBLE

            val context = binding.root.context
            // The colour is chosen by the card's slot and not by its content. A position outside 0
            // to 2 would keep whatever colours the view already had, but getItemCount keeps
            // positions in that range.
            when(bindingAdapterPosition) {
                0 -> {
                    val color = ContextCompat.getColor(context, R.color.pink)
                    ThemeUtil.setTint(binding.placeholderView, color)
                    binding.layoutContainer.setBackgroundResource(R.drawable.shape_user_question_answer_pink)
                }
                1 -> {
                    val color = ContextCompat.getColor(context, R.color.cyan)
                    ThemeUtil.setTint(binding.placeholderView, color)
                    binding.layoutContainer.setBackgroundResource(R.drawable.shape_user_question_answer_cyan)
                }
                2 -> {
                    val color = ContextCompat.getColor(context, R.color.blue)
                    ThemeUtil.setTint(binding.placeholderView, color)
                    binding.layoutContainer.setBackgroundResource(R.drawable.shape_user_question_answer_blue)
                }
            }

            // Set on every bind so a recycled view calls the listener with its current position.
            binding.root.setOnClickListener { v ->
                handleClick(v)
            }
        }
    }

    inner class UserQuestionAnswerViewHolder(
        private val binding: ViewProfileQuestionAnswerItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        private fun handleClick(
            view: View,
            userQuestionAnswer: UserQuestionAnswer
        ) {
            listener.onAnswerSelected(bindingAdapterPosition, userQuestionAnswer)
        }

        fun bind(userQuestionAnswer: UserQuestionAnswer) {
            binding.textQuestion.visibility = View.VISIBLE
            binding.textAnswer.visibility = View.VISIBLE
            binding.placeholderView.visibility = View.INVISIBLE


            val context = binding.root.context
            // Same per-slot colours as the placeholder, but here they are applied to the text
            // instead of tinting the placeholder view.
            when(bindingAdapterPosition) {
                0 -> {
                    val color = ContextCompat.getColor(context, R.color.pink)
                    binding.textQuestion.setTextColor(color)
                    binding.textAnswer.setTextColor(color)
                    binding.layoutContainer.setBackgroundResource(R.drawable.shape_user_question_answer_pink)
                }
                1 -> {
                    val color = ContextCompat.getColor(context, R.color.cyan)
                    binding.textQuestion.setTextColor(color)
                    binding.textAnswer.setTextColor(color)
                    binding.layoutContainer.setBackgroundResource(R.drawable.shape_user_question_answer_cyan)
                }
                2 -> {
                    val color = ContextCompat.getColor(context, R.color.blue)
                    binding.textQuestion.setTextColor(color)
                    binding.textAnswer.setTextColor(color)
                    binding.layoutContainer.setBackgroundResource(R.drawable.shape_user_question_answer_blue)
                }
            }


            binding.textQuestion.text = userQuestionAnswer.questionDisplayValue
            binding.textAnswer.text = userQuestionAnswer.answer

            binding.root.setOnClickListener { v ->
                handleClick(v, userQuestionAnswer)
            }
            // Applies pending data-binding changes right away, so the row is measured with its new
            // text before it is drawn.
            binding.executePendingBindings()
        }
    }
}
