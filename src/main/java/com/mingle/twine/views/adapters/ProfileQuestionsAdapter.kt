/*
 * Shows a list of profile questions, one row per question, and tells the listener which one was
 * tapped. The list is copied once at construction and never changed afterwards. Each row displays
 * the question's display value and, when clicked, passes its current adapter position and that
 * question to the listener.
 */
package com.mingle.twine.views.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mingle.twine.databinding.ViewProfileQuestionItemBinding
import com.mingle.twine.models.UserProfileProperty

class ProfileQuestionsAdapter(
    availableQuestions: List<UserProfileProperty>,
    private val listener: Listener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A separate list, so later changes to the caller's list don't alter the rows. The elements
     * themselves are shared.
     */
    private val questions = arrayListOf<UserProfileProperty>()

    init {
        questions.addAll(availableQuestions)
    }


    override fun getItemCount(): Int = questions.size

    interface Listener {
        fun onQuestionSelected(position: Int, selectedQuestion: UserProfileProperty)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as QuestionViewHolder).bind(questions[position])
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemBinding = ViewProfileQuestionItemBinding.inflate(inflater, parent, false)
        return QuestionViewHolder(itemBinding)
    }


    inner class QuestionViewHolder(
        private val binding: ViewProfileQuestionItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        private fun handleClick(
            view: View,
            question: UserProfileProperty
        ) {
            // The position is read when the click happens, not when the row is bound, so it
            // matches where the row is now. RecyclerView reports NO_POSITION (-1) if the holder is
            // no longer bound to this adapter.
            listener.onQuestionSelected(bindingAdapterPosition, question)
        }

        fun bind(question: UserProfileProperty) {
            binding.questionText.text = question.displayValue

            // The listener is set again on every bind so that a recycled holder reports the
            // question it now shows, not the one it showed before.
            binding.root.setOnClickListener { v ->
                handleClick(v, question)
            }
        }
    }
}
