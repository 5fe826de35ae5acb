/*
 * A bottom-sheet dialog that collects keywords, asks IcebreakerGeneratorViewModel to generate
 * suggestions from them, and passes the chosen suggestion to a Listener. Typed keyword text is
 * filtered as it changes and validated after a 200 ms pause. Pressing Done adds the text to the
 * keyword adapter, unless an error is showing. The view model's LiveData switch between the
 * keyword and suggestion layouts, show the loading overlay and error dialogs, and set how the
 * sheet expands. Injection, the view model and the adapters exist only after onViewCreated, and
 * the sheet references exist only once the dialog is shown.
 */
package com.mingle.twine.fragments.ai

import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.mingle.DutchCupid.R
import com.mingle.global.extensions.runIfAdded
import com.mingle.global.utils.KeyboardUtil
import com.mingle.global.utils.ToastUtil
import com.mingle.twine.TwineApplication
import com.mingle.twine.databinding.FragmentAiIcebreakerGeneratorBinding
import com.mingle.twine.fragments.dialog.BaseBottomSheetAllowStateLossDialogFragment
import com.mingle.twine.injection.component.DaggerConfigPersistentComponent
import com.mingle.twine.injection.module.FragmentModule
import com.mingle.twine.utils.DebouncedOnClickListener
import com.mingle.twine.utils.TwineDialogHelper
import com.mingle.twine.viewmodels.ai.IcebreakerGeneratorViewModel
import com.mingle.twine.views.adapters.AiKeywordsAdapter
import com.mingle.twine.views.adapters.AiSuggestionsAdapter
import com.mingle.twine.views.recyclerview.CustomSpacesItemDecoration
import java.util.Collections
import javax.inject.Inject

class IcebreakerGeneratorFragment : BaseBottomSheetAllowStateLossDialogFragment() {
    private lateinit var mBinding: FragmentAiIcebreakerGeneratorBinding
    /**
     * Both sheet references stay null until onDialogShow finds the sheet container, so
     * updateSheetState and onKeyboardVisibilityChanged do nothing before then.
     */
    private var bottomSheetView: View? = null
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null
    private var viewModel: IcebreakerGeneratorViewModel? = null
    private var keywordsAdapter: AiKeywordsAdapter? = null
    private var suggestionsAdapter: AiSuggestionsAdapter? = null
    /**
     * Set by the caller. If it is null, choosing a suggestion still dismisses the dialog, but
     * nobody receives the text.
     */
    var listener: Listener? = null

    @Inject
    lateinit var viewModelProvider: ViewModelProvider

    /**
     * Posts to the main looper so validation runs on the UI thread; onDestroyView clears anything
     * still pending.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val validateRunnable = Runnable { validateInput() }
    private val keywordTextWatcher = object : TextWatcher {
        // Cursor end taken before each edit, used to put the cursor back after the watcher
        // rewrites the text with setText.
        private var selectionBefore = 0
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            selectionBefore = mBinding.etKeyword.selectionEnd
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            mBinding.tvError.text = ""

            // an inserted '. ' is replaced by two spaces
            if (count == 2 && s != null) {
                // Any exception raised by this rewrite is printed and otherwise ignored.
                try {
                    if (s.subSequence(start, start + 2).toString() == ". ") {
                        val updatedText = StringBuilder()
                        updatedText.append(s.subSequence(0, start))
                        updatedText.append("  ")

                        val endPart = s.subSequence(start + 2, s.length)
                        updatedText.append(endPart)
                        mBinding.etKeyword.setText(updatedText)
                        // The old cursor position is restored if it still fits in the new text;
                        // otherwise the cursor goes just before the last character.
                        if (selectionBefore <= mBinding.etKeyword.text.toString().length) {
                            mBinding.etKeyword.setSelection(selectionBefore)
                        } else if (mBinding.etKeyword.text.toString().isNotEmpty()) {
                            mBinding.etKeyword.setSelection(mBinding.etKeyword.text.toString().length - 1)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun afterTextChanged(s: Editable?) {
            // Cancelling first means only the last edit in a burst of typing schedules validation.
            handler.removeCallbacks(validateRunnable)
            val value = mBinding.etKeyword.text.toString()
            // Empty text is neither filtered nor validated, and the validation just cancelled
            // stays cancelled; onTextChanged has already cleared the error text.
            if (!TextUtils.isEmpty(value)) {
                // Detached while rewriting so that its own setText does not re-enter this watcher;
                // it is attached again below whether or not the text changed.
                mBinding.etKeyword.removeTextChangedListener(this)
                // only letters, digits and spaces are kept
                val pattern = "^[\\p{L}\\d\\ ]+$"
                // Characters other than letters, digits and spaces are stripped, so "ab-c" becomes
                // "abc". The cursor goes back to selectionBefore only if that is strictly inside
                // the new text, otherwise to the end.
                if (!value.matches(pattern.toRegex())) {
                    mBinding.etKeyword
                        .setText(value.replace(regex = "[^\\p{L}\\d\\ ]".toRegex(), ""))
                    if (selectionBefore < mBinding.etKeyword.text.toString().length) {
                        mBinding.etKeyword.setSelection(selectionBefore)
                    } else if (mBinding.etKeyword.text.toString().isNotEmpty()) {
                        mBinding.etKeyword.setSelection(mBinding.etKeyword.text.toString().length)
                    }
                }
                mBinding.etKeyword.addTextChangedListener(this)
                // Validation runs 200 ms after the last non-empty edit.
                handler.postDelayed(validateRunnable, 200L)
            }
        }
    }

    private val onEditorActionListener: TextView.OnEditorActionListener =
        object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (v == mBinding.etKeyword && actionId == EditorInfo.IME_ACTION_DONE) {
                    // While the error is visible the method returns false, so the Done action is
                    // not consumed here.
                    if (mBinding.tvError.visibility != View.VISIBLE
                    ) {
                        // A false result from addKeyword shows the limit toast and keeps the text.
                        // Both outcomes consume the action.
                        if (keywordsAdapter?.addKeyword(mBinding.etKeyword.text.toString()) == true) {
                            mBinding.etKeyword.setText(null)
                        } else {
                            runIfAdded {
                                ToastUtil.showToast(it, it.getString(R.string.ai_input_keywords_reach_limit))
                            }
                        }
                        return true
                    }
                }
                return false
            }
        }


    /**
     * Every tap is routed through DebouncedOnClickListener, built with a 300 ms value, and then
     * dispatched by which view was clicked.
     */
    private val onClickListener = object : DebouncedOnClickListener(300L) {
        override fun onDebouncedClick(v: View) {
            when (v) {
                mBinding.ivClose -> {
                    dismissAllowingStateLoss()
                    return
                }
                // A tap on the surrounding input layout is forwarded as a click on the edit text.
                mBinding.layoutKeywordInput -> {
                    mBinding.etKeyword.performClick()
                    return
                }
                mBinding.ivClearKeyword -> {
                    mBinding.etKeyword.setText(null)
                    return
                }
                // Nothing is returned here; results come back through the suggestions,
                // hasSuggestions, loading and errorMessage observers.
                mBinding.btnGenerate -> {
                    val keywords = keywordsAdapter?.getKeywords()
                    if (keywords != null) {
                        viewModel?.generate(keywords)
                    }
                    return
                }
                // The hasSuggestions observer then decides which layout is shown.
                mBinding.btnEditKeywords -> {
                    viewModel?.resetHasSuggestions()
                    return
                }
                // With no selected suggestion the tap does nothing and the dialog stays open.
                mBinding.btnUseSuggestion -> {
                    val suggestion = suggestionsAdapter?.getSelectedSuggestion()
                    if (suggestion != null) {
                        listener?.onSuggestionSelected(suggestion)
                        dismissAllowingStateLoss()
                    }
                    return
                }
            }

        }
    }

    override val isKeyboardListening: Boolean = true

    override fun onCreateContentView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        mBinding = FragmentAiIcebreakerGeneratorBinding.inflate(inflater, container, false)


        val decoration = CustomSpacesItemDecoration(4, 0, 28, 4)
        mBinding.rvKeywords.addItemDecoration(decoration)
        // A wrapping row flexbox lets the keyword items flow onto several lines.
        mBinding.rvKeywords.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)

        return mBinding.root
    }


    override fun onKeyboardVisibilityChanged(isOpen: Boolean) {
        if (isOpen && bottomSheetView != null) {
            // 3 is BottomSheetBehavior.STATE_EXPANDED. The sheet is expanded when the keyboard
            // opens.
            bottomSheetBehavior?.setState(3)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), R.style.DialogProfileEditStyle).also {
            // The sheet view only exists once the dialog is shown, so the behaviour is captured in
            // this callback.
            it.setOnShowListener({ dialog ->
                onDialogShow(it, dialog)
            })
        }
    }

    private fun onDialogShow(dialog: BottomSheetDialog, di: DialogInterface?) {
        // If the Material sheet container is not found, both references stay null.
        dialog.findViewById<View?>(com.google.android.material.R.id.design_bottom_sheet)?.let {
            bottomSheetView = it
            bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView!!)
            // Applies the current state again, because the hasSuggestions observer may have fired
            // before the sheet existed, when updateSheetState did nothing.
            val hasSuggestions = viewModel?.hasSuggestions?.value == true
            updateSheetState(hasSuggestions)
        }
    }

    override fun onDestroyView() {
        // Removes the insets listener that onStart installs on API 30 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            dialog?.window?.decorView?.setOnApplyWindowInsetsListener(null)
        }
        // Drops a pending validateRunnable so it does not touch the binding after the view is
        // gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        // Makes the dialog window fill the screen. The sheet inside it is then sized by
        // updateSheetState.
        dialog?.window?.setLayout(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        )
        // On API 30+ the keyboard is handled by padding from insets; older versions rely on
        // adjustResize.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            dialog?.window?.decorView?.let { view ->
                ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
                    applyWindowInsets(v, insets)
                }
            }
        } else {
            @Suppress("DEPRECATION")
            dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
    }

    private fun applyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val imeHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
        val navBarHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        // For example, an IME bottom of 900 and a navigation bar of 120 give a padding of 780.
        // With the keyboard hidden, 0 − 120 is clamped to 0.
        val paddingBottom = (imeHeight - navBarHeight).coerceAtLeast(0)
        mBinding.root.setPadding(0, 0, 0, paddingBottom)
        return insets
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Injection must finish before viewModelProvider is read on the next line.
        DaggerConfigPersistentComponent.builder()
            .setAppComponent(TwineApplication.getApp().appComponent)
            .build().createFragmentComponent(FragmentModule(this)).injectIcebreakerGeneratorFragment(this)
        viewModel =
            viewModelProvider.get(IcebreakerGeneratorViewModel::class.java)
        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed.
        viewModel?.suggestions?.observe(viewLifecycleOwner) { updateSuggestions(it) }
        viewModel?.hasSuggestions?.observe(viewLifecycleOwner) { onSuggestionsVisibilityChanged(it) }
        viewModel?.loading?.observe(viewLifecycleOwner) { onLoadingChanged(it) }
        viewModel?.errorMessage?.observe(viewLifecycleOwner) { showErrorDialog(it) }
        // Both adapters start empty; the keyword adapter then fills through addKeyword and the
        // suggestion adapter through the suggestions observer.
        keywordsAdapter = AiKeywordsAdapter(Collections.emptyList())
        suggestionsAdapter = AiSuggestionsAdapter(Collections.emptyList())
        mBinding.rvKeywords.adapter = keywordsAdapter
        mBinding.rvSuggestions.adapter = suggestionsAdapter
        setupListeners()
    }

    private fun updateSuggestions(suggestions: java.util.ArrayList<String>?) {
        suggestionsAdapter?.setSuggestions(suggestions)
    }

    /**
     * Exactly one of the keyword and suggestion layouts is visible at a time.
     */
    private fun onSuggestionsVisibilityChanged(hasSuggestions: Boolean) {
        mBinding.layoutKeywords.isVisible = !hasSuggestions
        mBinding.layoutSuggestions.isVisible = hasSuggestions
        updateSheetState(hasSuggestions)
        if (hasSuggestions) {
            // When suggestions appear, the keyboard is hidden and the list is scrolled back to its
            // first item.
            KeyboardUtil.hideKeyboardFromWindow(activity, mBinding.etKeyword.windowToken)
            mBinding.rvSuggestions.smoothScrollToPosition(0)
        }
    }

    private fun onLoadingChanged(loading: Boolean) {
        mBinding.layoutLoading.isVisible = loading
    }

    private fun showErrorDialog(errorMessage: String?) {
        errorMessage?.let {
            // Null messages are ignored, so clearing errorMessage shows nothing.
            TwineDialogHelper.showCommonErrorDialog(context, it, null)
        }
    }

    private fun setupListeners() {
        mBinding.etKeyword.addTextChangedListener(keywordTextWatcher)
        mBinding.etKeyword.setOnEditorActionListener(onEditorActionListener)
        mBinding.ivClose.setOnClickListener(onClickListener)
        mBinding.layoutKeywordInput.setOnClickListener(onClickListener)
        mBinding.ivClearKeyword.setOnClickListener(onClickListener)
        mBinding.btnGenerate.setOnClickListener(onClickListener)
        mBinding.btnEditKeywords.setOnClickListener(onClickListener)
        mBinding.btnUseSuggestion.setOnClickListener(onClickListener)
    }


    /**
     * With suggestions, the sheet expands, skips the collapsed state and stops fitting its
     * content. Without them, only those two flags are restored and the state is left as it is.
     */
    private fun updateSheetState(hasSuggestions: Boolean) {
        if (hasSuggestions) {
            bottomSheetView?.let {
                bottomSheetBehavior?.setState(3)
                bottomSheetBehavior?.setSkipCollapsed(true)
                bottomSheetBehavior?.setFitToContents(false)
            }
        } else {
            bottomSheetView?.let {
                bottomSheetBehavior?.setSkipCollapsed(false)
                bottomSheetBehavior?.setFitToContents(true)
            }
        }
    }

    private fun validateInput() {
        try {
            // Returns early if the fragment is no longer usable, since the runnable may fire after
            // detachment.
            if (activity == null || requireActivity().isFinishing || !isAdded || isDetached || isRemoving) {
                return
            }
            val text = mBinding.etKeyword.text.toString().trim()
            if (TextUtils.isEmpty(text)) {
                mBinding.tvError.text = ""
            } else if (text.length < 3) {
                mBinding.etKeyword.isSelected = true
                // The message is set only when the error text is empty, so text already shown
                // stays.
                if (mBinding.tvError.length() == 0) {
                    mBinding.tvError.setText(R.string.tw_setting_username_too_short)
                }
                mBinding.tvError.visibility = View.VISIBLE
            } else {
                // Three or more characters hide the error and clear the selected state. The empty
                // case above only clears the text and leaves visibility and selection unchanged.
                mBinding.tvError.visibility = View.GONE
                mBinding.etKeyword.isSelected = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Implemented by the caller to receive the text of the chosen suggestion just before the
     * dialog dismisses itself.
     */
    interface Listener {
        fun onSuggestionSelected(suggestion: String)
    }
}
