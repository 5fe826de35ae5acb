/*
 * Shows a read-only list of the user's question and answer pairs, one card per item in list order.
 * Each card's text colour and background come from its position: the first three cards are pink,
 * cyan and blue, and later cards set neither.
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
import com.mingle.twine.databinding.ViewProfileQuestionAnswerItemBinding;
import com.mingle.twine.models.UserQuestionAnswer;

import java.util.ArrayList;
import java.util.List;

public class ProfileQuestionsAnswersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<UserQuestionAnswer> items = new ArrayList<>();

    public ProfileQuestionsAnswersAdapter(List<UserQuestionAnswer> items) {
        if (items != null) {
            this.items.addAll(items);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        UserQuestionAnswerViewHolder viewHolder = (UserQuestionAnswerViewHolder) holder;
        viewHolder.bind(items.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        return new UserQuestionAnswerViewHolder(ViewProfileQuestionAnswerItemBinding.inflate(inflater, parent, false));
    }

    /**
     * Static, so it holds no reference to the adapter and needs nothing from it.
     */
    static class UserQuestionAnswerViewHolder extends RecyclerView.ViewHolder {
        private final ViewProfileQuestionAnswerItemBinding binding;

        public UserQuestionAnswerViewHolder(ViewProfileQuestionAnswerItemBinding itemView) {
            super(itemView.getRoot());
            this.binding = itemView;
        }

        public void bind(UserQuestionAnswer item) {
            // Visibility is reset on every bind because holders are reused. The edit view is
            // INVISIBLE rather than GONE, so it keeps its space in the layout while hidden.
            binding.textQuestion.setVisibility(View.VISIBLE);
            binding.textAnswer.setVisibility(View.VISIBLE);
            binding.viewEdit.setVisibility(View.INVISIBLE);

            Context context = binding.getRoot().getContext();
            // Colours follow the adapter position read at bind time: 0 gives pink, 1 gives cyan
            // and 2 gives blue. Positions 3 and above set no colour or background, so those cards
            // keep whatever the layout or an earlier bind of the reused holder left.
            int position = getBindingAdapterPosition();
            if (position == 0) {
                final int color = ContextCompat.getColor(context, R.color.pink);
                binding.textQuestion.setTextColor(color);
                binding.textAnswer.setTextColor(color);

                binding.layoutContainer.setBackgroundResource(R.drawable.shape_user_question_answer_pink);
            } else if (position == 1) {
                final int color = ContextCompat.getColor(context, R.color.cyan);
                binding.textQuestion.setTextColor(color);
                binding.textAnswer.setTextColor(color);

                binding.layoutContainer.setBackgroundResource(R.drawable.shape_user_question_answer_cyan);
            } else if (position == 2) {
                final int color = ContextCompat.getColor(context, R.color.blue);
                binding.textQuestion.setTextColor(color);
                binding.textAnswer.setTextColor(color);

                binding.layoutContainer.setBackgroundResource(R.drawable.shape_user_question_answer_blue);
            }

            // The texts are set last and applied at once, so the card shows this item's question
            // and answer in the same frame.
            binding.textQuestion.setText(item.getQuestionDisplayValue());
            binding.textAnswer.setText(item.getAnswer());
            binding.executePendingBindings();
        }
    }
}
