/*
 * Shows a list of questions in a RecyclerView, reports the tapped one to a Callback, then closes.
 * show() puts the list and callback on a new instance before showing it, and the adapter is built
 * from that list when the content view is created. The adapter's listener is what forwards the
 * pick, while close and cancel dismiss without calling back. onStart sizes the window to 70% of
 * the screen height.
 */
package com.mingle.twine.fragments.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.mingle.DutchCupid.R
import com.mingle.twine.activities.BaseTwineActivity
import com.mingle.twine.databinding.DialogQuestionSelectBinding
import com.mingle.twine.models.UserProfileProperty
import com.mingle.twine.views.adapters.ProfileQuestionsAdapter

class QuestionSelectDialogFragment : BaseDialogFragment(), View.OnClickListener {

  interface Callback {
    fun onQuestionSelected(selectedQuestion: UserProfileProperty)
  }

  private lateinit var binding: DialogQuestionSelectBinding
  private lateinit var profileQuestionsAdapter: ProfileQuestionsAdapter
  /**
   * Replaced by show() before the content view is built, so the adapter receives the caller's
   * list.
   */
  private var availableQuestions = ArrayList<UserProfileProperty>()
  private var callback: Callback? = null

  private val profileQuestionsAdapterListener = object : ProfileQuestionsAdapter.Listener {
    override fun onQuestionSelected(position: Int, selectedQuestion: UserProfileProperty) {
      // The callback gets the question before the dialog is dismissed.
      callback?.onQuestionSelected(selectedQuestion)
      dismiss()
    }
  }

  public override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

    binding = DialogQuestionSelectBinding.inflate(inflater, container, container != null)

    profileQuestionsAdapter = ProfileQuestionsAdapter(availableQuestions, profileQuestionsAdapterListener)
    binding.rvQuestions.adapter = profileQuestionsAdapter

    binding.btnClose.setOnClickListener(this)
    binding.btnCancel.setOnClickListener(this)

    return binding.root
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = Dialog(requireActivity(), R.style.DialogFragmentStyle)
    // Back presses and taps outside do not close it; close, cancel or a pick does.
    dialog.setCancelable(false)
    dialog.setCanceledOnTouchOutside(false)
    return dialog
  }

  override fun onClick(v: View) {
    when (v) {
      binding.btnClose -> dismiss()
      binding.btnCancel -> dismiss()
    }
  }

  override fun onStart() {
    super.onStart()
    dialog?.window?.let { window ->
      val layoutParams = window.attributes
      // For example, a 2000-pixel-tall display gives a 1400-pixel dialog; this is set in onStart,
      // when the dialog window is available.
      layoutParams.height = (resources.displayMetrics.heightPixels * .7).toInt()
      window.attributes = layoutParams
    }
  }

  companion object {

    fun show(context: Context, availableQuestions: ArrayList<UserProfileProperty>, callback: Callback) {
      // Nothing is shown unless the context is a resumed BaseTwineActivity; other calls return
      // silently.
      if (context !is BaseTwineActivity || !context.isActivityResumed) {
        return
      }
      QuestionSelectDialogFragment().apply {
        this.availableQuestions = availableQuestions
        this.callback = callback
      }.also {
        it.show(context.supportFragmentManager, QuestionSelectDialogFragment::class.java.simpleName)
      }
    }
  }
}
