/*
 * Lets the user pick a profile question and write or edit a short answer, then hands the result to
 * a Callback and closes. show() puts the existing answer and callback on a new instance before it
 * is shown, so both are set when the content view is built. Building the content filters the
 * cached user's available questions down to unanswered ones plus the one being edited, chooses the
 * selected question and fills the form. Tapping the question row opens
 * QuestionSelectDialogFragment with the same filtered list, and its choice replaces
 * selectedQuestion.
 */
package com.mingle.twine.fragments.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.mingle.DutchCupid.R
import com.mingle.twine.activities.BaseTwineActivity
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.databinding.DialogQuestionAndAnswerBinding
import com.mingle.twine.models.UserProfileProperty
import com.mingle.twine.models.UserQuestionAnswer

class QuestionAndAnswerDialogFragment : BaseDialogFragment(), View.OnClickListener {

  interface Callback {
    fun onSave(currentQuestionAndAnswer: UserQuestionAnswer?, newQuestion: UserProfileProperty, newAnswer: String)
    fun onRemove(currentQuestionAndAnswer: UserQuestionAnswer?)
  }

  private lateinit var binding: DialogQuestionAndAnswerBinding
  /**
   * Null when adding a new answer; a non-null value puts the form in edit mode, with the answer
   * pre-filled and a remove button.
   */
  private var currentAnswer: UserQuestionAnswer? = null
  private var callback: Callback? = null
  /**
   * Assigned while the content is built and replaced by the selector's choice; save reads it.
   */
  private lateinit var selectedQuestion: UserProfileProperty
  /**
   * Filled while the content is built and passed as-is to the question selector.
   */
  private val questions = ArrayList<UserProfileProperty>()

  private val answerTextWatcher = object : TextWatcher {
    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
      // The counter shows characters left out of 25; for example, 7 typed characters show 18.
      val remaining = 25 - charSequence.toString().length
      binding.tvCounter.text = remaining.toString()
    }

    override fun afterTextChanged(editable: Editable?) {
      // Save stays disabled and dimmed to 40% alpha while the answer is empty.
      if (editable == null || editable.isEmpty()) {
        binding.btnSave.isEnabled = false
        binding.btnSave.alpha = 0.4f
      } else {
        binding.btnSave.isEnabled = true
        binding.btnSave.alpha = 1f
      }
    }
  }

  public override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

    // The view is attached to the container only when one is given.
    binding = DialogQuestionAndAnswerBinding.inflate(inflater, container, container != null)

    UserDataManager.getCachedUser()?.let { user ->
      user.channelSetting?.availableQuestionsAndAnswers?.let { availableQuestionsAndAnswers ->
        // filter available questions to only ones the user hasn't already answered
        // or include the one they have answered and are editing
        for (question in availableQuestionsAndAnswers) {
          // check if question is currently being edited
          if (currentAnswer?.question != null && currentAnswer?.question == question.value) {
            // The question being edited stays on offer even though the user has already answered
            // it.
            questions.add(question)
            continue
          }
          // check if user has already answered question, if so dont add question to list of available
          if ((user.questionsAndAnswers ?: emptyList()).any { question.value == it?.question }) {
            continue
          }
          questions.add(question)
        }
      }

      // With no question left to offer, the dialog closes instead of building its content.
      if (questions.isEmpty()) {
        dismiss()
        return@let
      }
      // Defaults to the first question on offer; for example, with [A, B, C] on offer while
      // editing B, the loop below moves the selection to B.
      selectedQuestion = questions[0]

      // have question default to answer question if there is one
      currentAnswer?.let {
        for (question in questions) {
          if (it.question == question.value) {
            selectedQuestion = question
            break
          }
        }
      }

      binding.tvQuestion.text = selectedQuestion.displayValue
      // For a new answer this sets null, which leaves the field empty.
      binding.edtAnswer.setText(currentAnswer?.answer)

      val answerLength = currentAnswer?.answer?.length ?: 0
      // An existing 10-character answer shows 15.
      binding.tvCounter.text = (25 - answerLength).toString()

      // disable save button if no answer
      binding.btnSave.isEnabled = currentAnswer != null
      // Set by hand because the text watcher is added after setText above and so has not reacted
      // to the pre-filled text.
      binding.btnSave.alpha = if (currentAnswer != null) 1f else 0.4f

      if (currentAnswer != null) {
        val actionText = getString(R.string.remove)
        val content = SpannableString(getString(R.string.remove))
        // The underline spans the whole remove label.
        content.setSpan(UnderlineSpan(), 0, actionText.length, 0)
        binding.btnRemove.text = content
        binding.btnRemove.visibility = View.VISIBLE
      } else {
        binding.btnRemove.visibility = View.GONE
      }
    }

    binding.btnClose.setOnClickListener(this)
    binding.layoutQuestion.setOnClickListener(this)
    binding.btnSave.setOnClickListener(this)
    binding.btnRemove.setOnClickListener(this)
    // Added last so that setText above does not trigger it.
    binding.edtAnswer.addTextChangedListener(answerTextWatcher)

    return binding.root
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = Dialog(requireActivity(), R.style.DialogFragmentStyle)
    // Back presses and taps outside do not close this dialog; its buttons do.
    dialog.setCancelable(false)
    dialog.setCanceledOnTouchOutside(false)
    return dialog
  }

  override fun onClick(v: View) {
    when (v) {
      binding.btnClose -> {
        dismiss()
      }

      binding.layoutQuestion -> {
        // The selector gets the same filtered list this dialog built.
        showQuestionSelector(questions)
      }

      binding.btnSave -> {
        // The callback runs before dismissing and gets the answer text exactly as typed.
        callback?.onSave(currentAnswer, selectedQuestion, binding.edtAnswer.text.toString())
        dismiss()
      }

      binding.btnRemove -> {
        callback?.onRemove(currentAnswer)
        dismiss()
      }
    }
  }

  private fun showQuestionSelector(availableQuestions: ArrayList<UserProfileProperty>) {
    QuestionSelectDialogFragment.show(
        requireContext(),
        availableQuestions,
        object : QuestionSelectDialogFragment.Callback {
          override fun onQuestionSelected(selectedQuestion: UserProfileProperty) {
            // Only the question changes; the typed answer stays as it is.
            this@QuestionAndAnswerDialogFragment.selectedQuestion = selectedQuestion
            binding.tvQuestion.text = selectedQuestion.displayValue
          }
        }
    )
  }

  companion object {

    fun show(context: Context, questionAndAnswer: UserQuestionAnswer?, callback: Callback) {
      // Nothing is shown unless the context is a resumed BaseTwineActivity, so other calls return
      // silently.
      if (context !is BaseTwineActivity || !context.isActivityResumed) {
        return
      }
      QuestionAndAnswerDialogFragment().apply {
        this.currentAnswer = questionAndAnswer
        this.callback = callback
      }.also {
        it.show(context.supportFragmentManager, QuestionAndAnswerDialogFragment::class.java.simpleName)
      }
    }
  }
}
