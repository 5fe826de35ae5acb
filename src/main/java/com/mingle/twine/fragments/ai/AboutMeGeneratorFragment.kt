/*
 * Shows a full-screen bottom-sheet dialog in which the user types keywords, collects them into a
 * wrapping list, asks the view model to generate suggestions from them, and hands one chosen
 * suggestion back through a listener. Typed text passes through the text watcher, which strips
 * disallowed characters and schedules a delayed validation on the shared main-thread handler. The
 * Done key then moves the text into the keywords adapter, and the generate button sends that
 * adapter's keywords to the view model. The view model's LiveData switches between the keyword and
 * suggestion layouts. The sheet view and its behavior are only known once the dialog is shown, so
 * expansion is applied both from the show listener and from the suggestions observer.
 */
package com.mingle.twine.fragments.ai

import android.app.Dialog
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
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Observer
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
import com.mingle.twine.databinding.FragmentAiAboutMeGeneratorBinding
import com.mingle.twine.fragments.dialog.BaseBottomSheetAllowStateLossDialogFragment
import com.mingle.twine.injection.component.DaggerConfigPersistentComponent
import com.mingle.twine.injection.module.FragmentModule
import com.mingle.twine.utils.DebouncedOnClickListener
import com.mingle.twine.utils.TwineDialogHelper
import com.mingle.twine.viewmodels.ai.AboutMeGeneratorViewModel
import com.mingle.twine.views.adapters.AiKeywordsAdapter
import com.mingle.twine.views.adapters.AiSuggestionsAdapter
import com.mingle.twine.views.recyclerview.CustomSpacesItemDecoration
import java.util.Collections
import javax.inject.Inject

class AboutMeGeneratorFragment : BaseBottomSheetAllowStateLossDialogFragment() {

    /**
     * Receives the suggestion picked with the apply button, just before the dialog dismisses
     * itself.
     */
    interface Listener {

        fun onSuggestionSelected(suggestion: String)
    }

    /**
     * Filled by the Dagger injection at the start of onViewCreated, which must run before this
     * provider is used to get the view model.
     */
    @Inject
    lateinit var viewModelProvider: ViewModelProvider
    private lateinit var mBinding: FragmentAiAboutMeGeneratorBinding

    /**
     * Runs validateRunnable on the main thread; onDestroyView clears it so no pending validation
     * touches the binding after the view is gone.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Stays null until onViewCreated, so the show listener can run before it exists and then
     * treats the state as having no suggestions.
     */
    private var viewModel: AboutMeGeneratorViewModel? = null

    private var keywordsAdapter: AiKeywordsAdapter? = null
    private var suggestionsAdapter: AiSuggestionsAdapter? = null

    /**
     * Both sheet fields are set only in the dialog's show listener; until then, expansion calls do
     * nothing.
     */
    private var bottomSheet: View? = null
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null

    var listener: Listener? = null

    override val isKeyboardListening: Boolean = true

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinding = FragmentAiAboutMeGeneratorBinding.inflate(inflater, container, false)
        val decoration = CustomSpacesItemDecoration(4, 0, 28, 4)
        mBinding.keywordsList.addItemDecoration(decoration)
        // A row-direction, wrapping flexbox lets keyword items flow side by side and continue on
        // new lines instead of forming one column.
        mBinding.keywordsList.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        return mBinding.root
    }

    override fun onKeyboardVisibilityChanged(isOpen: Boolean) {
        // Forces the sheet to fully expand whenever the keyboard opens, but only after the sheet
        // view has been found.
        if (isOpen && bottomSheet != null) {
            bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_EXPANDED)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), R.style.DialogProfileEditStyle)
        // The design bottom sheet view can only be looked up once the dialog is shown, so the
        // current suggestion state is applied to the behavior here.
        dialog.setOnShowListener {
            dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.let {
                bottomSheet = it
                bottomSheetBehavior = BottomSheetBehavior.from(it)
                setSuggestionsExpanded(viewModel?.hasSuggestions?.value == true)
            }
        }
        return dialog
    }

    override fun onDestroyView() {
        // Undoes the insets listener installed in onStart on the same API levels, and drops
        // pending validation runs before the binding goes away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            dialog?.window?.decorView?.setOnApplyWindowInsetsListener(null)
        }
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            dialog?.window?.decorView?.let {
                ViewCompat.setOnApplyWindowInsetsListener(it) { _, insets ->
                    val imeHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                    val navBarHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
                    mBinding.root.setPadding(0, 0, 0, (imeHeight - navBarHeight).coerceAtLeast(0))
                    insets
                }
            }
        } else {
            // Older versions let the window resize for the keyboard
            dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        DaggerConfigPersistentComponent.builder()
            .setAppComponent(TwineApplication.getApp().appComponent)
            .build()
            .createFragmentComponent(FragmentModule(this))
            .injectAboutMeGeneratorFragment(this)
        // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed, even
        // if the fragment lives on.
        viewModel = viewModelProvider.get(AboutMeGeneratorViewModel::class.java)
        viewModel?.suggestions?.observe(viewLifecycleOwner, Observer {
            suggestionsAdapter?.setSuggestions(it)
        })
        viewModel?.hasSuggestions?.observe(viewLifecycleOwner, Observer {
            // The keyword and suggestion layouts are mutually exclusive: exactly one is visible
            // for each value.
            mBinding.keywordsLayout.visibility = if (it) View.GONE else View.VISIBLE
            mBinding.suggestionsLayout.visibility = if (it) View.VISIBLE else View.GONE
            setSuggestionsExpanded(it)
            if (it) {
                // hide the keyboard and scroll to the first item
                KeyboardUtil.hideKeyboardFromWindow(activity, mBinding.keywordInput.windowToken)
                mBinding.suggestionsList.smoothScrollToPosition(0)
            }
        })
        viewModel?.loading?.observe(viewLifecycleOwner, Observer {
            mBinding.loadingView.visibility = if (it) View.VISIBLE else View.GONE
        })
        viewModel?.errorMessage?.observe(viewLifecycleOwner, Observer {
            // A null message means no error and shows nothing.
            if (it != null) {
                TwineDialogHelper.showCommonErrorDialog(context, it, null)
            }
        })

        // Both adapters start empty; suggestions arrive through the suggestions observer, and
        // keywords are added through the Done action.
        val emptyList: List<String> = Collections.emptyList()
        keywordsAdapter = AiKeywordsAdapter(emptyList)
        suggestionsAdapter = AiSuggestionsAdapter(emptyList)

        mBinding.keywordsList.setAdapter(keywordsAdapter)
        mBinding.suggestionsList.setAdapter(suggestionsAdapter)

        bindListeners()
    }

    // Validates the keyword input once typing has paused
    private val validateRunnable = Runnable {
        // The runnable is delayed, so the fragment may have been detached or removed in the
        // meantime; any such state skips validation.
        try {
            if (activity == null ||
                requireActivity().isFinishing ||
                !isAdded || isDetached || isRemoving) {
                return@Runnable
            }
            val input = mBinding.keywordInput.text.toString().trim()
            // Blank or whitespace-only input counts as empty and clears the error text.
            if (TextUtils.isEmpty(input)) {
                mBinding.errorText.setText("")
                return@Runnable
            }

            // Inputs shorter than 3 characters after trimming, for example "ab", show the error
            // and mark the input as selected. An error text that is already shown is not replaced.
            if (input.length < 3) {
                mBinding.keywordInput.isSelected = true
                if (mBinding.errorText.text?.isEmpty() != false) {
                    mBinding.errorText.setText(R.string.tw_setting_username_too_short)
                }
                mBinding.errorText.visibility = View.VISIBLE
                return@Runnable
            }

            mBinding.errorText.visibility = View.GONE
            mBinding.keywordInput.isSelected = false
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private val keywordTextWatcher = object: TextWatcher {

        // The selection end recorded in beforeTextChanged, used to put the cursor back after the
        // text is filtered.
        private var cursorPosition = 0

        override fun afterTextChanged(s: Editable?) {
            // Each change cancels the pending validation, so validation only runs after 200 ms
            // with no further edits. Empty input returns before rescheduling.
            handler.removeCallbacks(validateRunnable)
            val input = mBinding.keywordInput.text.toString()
            if (TextUtils.isEmpty(input)) {
                return
            }
            // The watcher detaches itself so that its own setText does not fire this callback
            // again.
            mBinding.keywordInput.removeTextChangedListener(this)
            // Strip everything except letters, digits and spaces
            if (!Regex("^[\\p{L}\\d\\ ]+\$").matches(input)) {
                mBinding.keywordInput.setText(input.replace(Regex("[^\\p{L}\\d\\ ]"), ""))
                // For example, typing "#" into "ab|c" gives "ab#c", which is filtered to "abc".
                // The recorded position 2 is below length 3, so the cursor returns to 2; otherwise
                // it goes to the end.
                if (cursorPosition < (mBinding.keywordInput.text?.length ?: 0)) {
                    mBinding.keywordInput.setSelection(cursorPosition)
                } else if ((mBinding.keywordInput.text?.length ?: 0) > 0) {
                    mBinding.keywordInput.setSelection((mBinding.keywordInput.text?.length ?: 0))
                }
            }

            mBinding.keywordInput.addTextChangedListener(this)
            handler.postDelayed(validateRunnable, 200)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            cursorPosition = mBinding.keywordInput.selectionEnd
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Every change clears the error message; only an insertion of exactly two characters
            // is checked further.
            mBinding.errorText.text = ""
            if (count != 2 || s == null) return
            try {
                // Replace an inserted ". " with two spaces
                if (s.subSequence(start, start + 2).toString() == ". ") {
                    val textReplace = "${s.subSequence(0, start)}${"  "}${s.subSequence(start + 2, s.length)}"
                    mBinding.keywordInput.setText(textReplace)
                    // The cursor is restored to its pre-change position when it fits; otherwise it
                    // goes one before the end.
                    if (cursorPosition <= (mBinding.keywordInput.text?.length ?: 0)) {
                        mBinding.keywordInput.setSelection(cursorPosition)
                    } else if ((mBinding.keywordInput.text?.length ?: 0) > 0) {
                        mBinding.keywordInput.setSelection((mBinding.keywordInput.text?.length ?: 0) - 1)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private val onEditorActionListener = object: TextView.OnEditorActionListener {

        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            // Only the Done action on the keyword input is handled; returning false leaves every
            // other action to the default handling.
            if (v == mBinding.keywordInput && actionId == EditorInfo.IME_ACTION_DONE) {
                // While the validation error is shown, the keyword is not added.
                if (mBinding.errorText.visibility == View.VISIBLE) {
                    return false
                }
                // A false result, or a missing adapter, is treated as the keyword limit being
                // reached, and the input is kept so the user can see it.
                if (!(keywordsAdapter?.addKeyword(mBinding.keywordInput.text.toString()) ?: false)) {
                    runIfAdded {
                        ToastUtil.showToast(it, it.getString(R.string.ai_input_keywords_reach_limit))
                    }
                } else {
                    mBinding.keywordInput.setText(null)
                }
                return true
            }
            return false
        }
    }

    /**
     * Clicks are debounced by 300 ms, which prevents, for example, sending generate twice on a
     * double tap.
     */
    private val onClickListener = object : DebouncedOnClickListener(300L) {

        override fun onDebouncedClick(v: View) {
            when(v) {
                mBinding.closeButton -> dismissAllowingStateLoss()
                mBinding.clearButton -> mBinding.keywordInput.setText(null)
                // Taps on the surrounding input layout are forwarded to the input field itself.
                mBinding.keywordInputLayout -> mBinding.keywordInput.performClick()
                mBinding.generateButton -> keywordsAdapter?.let {
                    viewModel?.generate(it.keywords)
                }
                mBinding.resetButton -> viewModel?.resetHasSuggestions()
                // Apply does nothing when no suggestion is selected; otherwise the listener is
                // called before dismissal.
                mBinding.applyButton -> suggestionsAdapter?.let {
                    it.getSelectedSuggestion()?.let { suggestion ->
                        listener?.onSuggestionSelected(suggestion)
                        dismissAllowingStateLoss()
                    }
                }
            }
        }
    }

    /**
     * Must run after the binding is inflated; onViewCreated calls it last, after the adapters are
     * set.
     */
    private fun bindListeners() {
        mBinding.keywordInput.addTextChangedListener(keywordTextWatcher)
        mBinding.keywordInput.setOnEditorActionListener(onEditorActionListener)
        mBinding.closeButton.setOnClickListener(onClickListener)
        mBinding.keywordInputLayout.setOnClickListener(onClickListener)
        mBinding.clearButton.setOnClickListener(onClickListener)
        mBinding.generateButton.setOnClickListener(onClickListener)
        mBinding.resetButton.setOnClickListener(onClickListener)
        mBinding.applyButton.setOnClickListener(onClickListener)
    }

    /**
     * With suggestions, the sheet is expanded, skips the collapsed state, and stops fitting to
     * content so it can use the full height. Without them, both settings are restored. Either
     * branch does nothing until the sheet view is known.
     */
    private fun setSuggestionsExpanded(showSuggestions: Boolean) {
        if (showSuggestions) {
            bottomSheet?.also {
                bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_EXPANDED)
                bottomSheetBehavior?.setSkipCollapsed(true)
                bottomSheetBehavior?.setFitToContents(false)
            }
        } else {
            bottomSheet?.also {
                bottomSheetBehavior?.setSkipCollapsed(false)
                bottomSheetBehavior?.setFitToContents(true)
            }
        }
    }
}
