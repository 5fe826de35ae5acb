/*
 * Onboarding step that collects a name, an age and two choices from option lists held by the
 * hosting sign-up activity, then hands them back to that activity. Text watchers debounce
 * validation by posting tasks to a main-thread Handler 300 ms after the last edit. Each validation
 * refreshes the error text and enables the save button only when isFormValid holds. Choice buttons
 * are inflated once per view lifetime, restyled after each click, and dropped in onDestroyView so
 * a new view builds fresh ones. Save opens a confirmation dialog whose confirm callback writes the
 * name and age into the activity and moves on.
 */
package com.mingle.twine.fragments.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.mingle.DutchCupid.R;
import com.mingle.global.utils.PixelUtil;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.onboarding.SignUpInfoActivity;
import com.mingle.twine.databinding.FragmentNameAgeSelectionBinding;
import com.mingle.twine.fragments.BaseFragment;
import com.mingle.twine.utils.DebouncedOnClickListener;
import com.mingle.twine.utils.TwineDialogHelper;
import com.mingle.twine.utils.TwineUtils;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

public class NameAgeSelectionFragment extends BaseFragment {

    private FragmentNameAgeSelectionBinding binding;
    private SignUpInfoActivity signUpActivity;

    /**
     * Copied from the host activity in onAttach; parseAge accepts only ages from minAge to maxAge
     * inclusive, and updateAgeError shows errorMessage.
     */
    private String errorMessage = null;
    private int minAge = 0;
    private int maxAge = 0;

    /**
     * Raw lists of the inflated choice TextViews; position in the list equals the option index,
     * which is also stored as the view tag.
     */
    private final List firstChoiceViews = new ArrayList();
    private final List secondChoiceViews = new ArrayList();
    /**
     * Main-looper handler shared by both text watchers, so debounced validation always runs on the
     * UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DebouncedOnClickListener clickListener = new DebouncedOnClickListener() {

        @Override
        public void onDebouncedClick(View view) {


            // The form is checked again here, so a click that lands while the button state is
            // stale still cannot proceed with invalid input.
            if (view == binding.btnSave && signUpActivity != null && isFormValid()) {

                int age = parseAge();
                // The selected gender key is mapped to a string resource and lowercased, then
                // placed with the parsed age into the confirmation text.
                String gender = getString(TwineUtils.getGenderIdFromMap(signUpActivity.getSelectedGender())).toLowerCase();
                String contentMessage = getString(R.string.registration_info_confirm_content, gender, age);

                TwineDialogHelper.showConfirmDialog(signUpActivity, getString(R.string.registration_info_confirm_title), contentMessage, new DebouncedOnClickListener() {
                    @Override
                    public void onDebouncedClick(View view) {
                        // The name is read when the user confirms, as the raw field text without
                        // the trimming that getNameErrorResId applies.
                        signUpActivity.setUserName(Objects.requireNonNull(binding.etName.getText()).toString());
                        signUpActivity.setAge(age);
                        // Name and age are stored before onNextClicked so the next step sees them.
                        signUpActivity.onNextClicked();
                    }
                }, null);
            }


            if (view == binding.ivBackArrow) {
                withActivity(FragmentActivity::onBackPressed);
            }
        }
    };
    private final View.OnClickListener firstChoiceClickListener = view -> onFirstChoiceClicked(view);
    private final View.OnClickListener secondChoiceClickListener = view -> onSecondChoiceClicked(view);
    private final Runnable nameValidationTask = () -> validateName();
    private final Runnable ageValidationTask = () -> validateAge();
    private final TextWatcher ageTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Removing the pending task before posting restarts the 300 ms countdown; typing "2"
            // then "5" within that time runs validateAge once, on "25".
            handler.removeCallbacks(ageValidationTask);
            handler.postDelayed(ageValidationTask, 300);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    private final TextWatcher nameTextWatcher = new TextWatcher() {
        // Cursor position saved before every change so it can be put back after the text is
        // replaced programmatically.
        int selectionEnd;

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            this.selectionEnd = binding.etName.getSelectionEnd();
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Turn an inserted ". " back into two spaces
            if (count == 2) {
                try {
                    if (s.subSequence(start, start + 2).toString().equals(". ")) {
                        String newText = s.subSequence(0, start) + "  " + s.subSequence(start + 2, s.length());
                        binding.etName.setText(newText);
                        // The saved cursor is clamped to the new length so setSelection never
                        // receives an index past the end.
                        binding.etName.setSelection(Math.min(this.selectionEnd, Objects.requireNonNull(binding.etName.getText()).toString().length()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void afterTextChanged(Editable s) {
            // An empty field skips both the stripping and the scheduled validation, so clearing
            // the name does not by itself refresh the error or the button.
            if (binding.etName.getText() != null && !TextUtils.isEmpty(binding.etName.getText())) {
                String newText = Objects.requireNonNull(binding.etName.getText()).toString();
                if (!matchesNamePattern(newText)) {
                    // Removes every character that is not a letter, space, hyphen or apostrophe;
                    // "Jo3e!" becomes "Joe". setText re-enters this watcher, but the cleaned text
                    // matches the pattern, so the second pass does not replace again.
                    binding.etName.setText(newText.replaceAll("[^\\p{L}\\ \\-\\']", ""));
                    binding.etName.setSelection(Math.min(this.selectionEnd, binding.etName.getText().toString().length()));
                }

                handler.removeCallbacks(nameValidationTask);
                handler.postDelayed(nameValidationTask, 300);
            }

        }
    };

    // Returns the entered age, or 0 if it is empty, not a number or outside the allowed range
    private int parseAge() {
        // Throws NullPointerException if the field returns null text; the outer catch turns that
        // into 0.
        String ageText = Objects.requireNonNull(binding.etAge.getText()).toString().trim();
        try {

            int age = 0;
            try {

                if (TextUtils.isEmpty(ageText)) {
                    return 0;
                }

                try {
                    // A non-numeric entry leaves age at 0, which then fails or equals the
                    // sentinel, so "abc" yields 0. With a range of 18 to 99, "17" yields 0 and
                    // "25" yields 25. Because 0 means invalid, an age of 0 can never count as
                    // valid.
                    age = Integer.parseInt(ageText);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                return age >= minAge && age <= maxAge ? age : 0;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return age;

        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

    }


    private boolean matchesNamePattern(String name) {
        // Whole string must be one or more letters of any script, spaces, hyphens or apostrophes.
        return name.matches("^[\\p{L}\\ \\-\\']+$");
    }

    private void onFirstChoiceClicked(View view) {

        // The tag holds the option index set in populateFirstChoices; it is passed to the
        // activity, and the buttons are then restyled to show the new selection.
        Integer gender = (Integer) view.getTag();
        if (gender != null) {


            if (getActivity() instanceof SignUpInfoActivity) {
                ((SignUpInfoActivity) getActivity()).selectGender(gender);
                updateContinueButton(isFormValid());
                populateFirstChoices();
            }
        }
    }


    private void onSecondChoiceClicked(View view) {

        Integer lookingForGender = (Integer) view.getTag();
        if (lookingForGender != null) {

            if (getActivity() instanceof SignUpInfoActivity) {
                ((SignUpInfoActivity) getActivity()).selectLookingFor(lookingForGender);
                updateContinueButton(isFormValid());
                populateSecondChoices();
            }
        }
    }

    private void validateName() {

        // Zero means the name passed every check; any other value is the string resource of the
        // message to show.
        int errorRs = getNameErrorResId();
        if (errorRs == 0) {
            updateNameError(false, 0);
        } else {
            updateNameError(true, errorRs);
        }
        updateContinueButton(isFormValid());
    }

    private void validateAge() {
        if (!hasValidAge()) {
            updateAgeError(true);
        } else {
            updateAgeError(false);
        }
        updateContinueButton(isFormValid());
    }

    private void applyNameErrorText(int errorResId, FragmentActivity fragmentActivity) {
        // A null error clears the message on the layout.
        binding.textLayoutName.setError(errorResId == 0 ? null : getString(errorResId));
    }

    private void updateContinueButton(boolean enabled) {
        binding.btnSave.setEnabled(enabled);
        // A disabled button is drawn at half opacity.
        binding.btnSave.setAlpha(enabled ? 1.0f : 0.5f);
    }

    private void updateAgeError(boolean showError) {
        binding.textLayoutAge.setErrorEnabled(showError);
        binding.textLayoutAge.setError(showError ? errorMessage : null);
    }

    private void updateNameError(boolean showError, int errorResId) {
        binding.textLayoutName.setErrorEnabled(showError);
        // The text is set through withActivity, which supplies the FragmentActivity to
        // applyNameErrorText.
        withActivity(activity -> applyNameErrorText(errorResId, activity));
    }

    private void restoreFields() {

        // Refills the fields from values already stored in the activity; a negative stored age is
        // left out.
        if (signUpActivity != null) {

            if (!TextUtils.isEmpty(signUpActivity.getUserName())) {
                binding.etName.setText(signUpActivity.getUserName());
            }

            int age = signUpActivity.getAge();
            if (age >= 0) {
                binding.etAge.setText(String.valueOf(age));
            }
        }
    }

    private boolean isFormValid() {
        // Name and age are recomputed from the current field text on every call, and both choices
        // are read from the activity, so this stays correct without cached state.
        return getNameErrorResId() == 0 && hasValidAge() && hasFirstChoice() && hasSecondChoice();
    }

    private boolean hasValidAge() {
        return parseAge() != 0;
    }

    /**
     * Returns false whenever the fragment is not hosted by SignUpInfoActivity, which keeps the
     * form invalid.
     */
    private boolean hasFirstChoice() {

        if (getActivity() instanceof SignUpInfoActivity) {
            return !TextUtils.isEmpty(((SignUpInfoActivity) getActivity()).getSelectedGender());
        }
        return false;
    }

    private boolean hasSecondChoice() {
        if (getActivity() instanceof SignUpInfoActivity) {
            return !TextUtils.isEmpty(((SignUpInfoActivity) getActivity()).getSelectedLookingFor());
        }
        return false;
    }

    private int getNameErrorResId() {
        // Length is measured after trimming: "  Al " becomes "Al", length 2, giving the too-short
        // message; 41 characters give the too-long message.
        String nameText = Objects.requireNonNull(binding.etName.getText()).toString().trim();
        if (TextUtils.isEmpty(nameText))
            return R.string.tw_setting_invalid_username;
        if (nameText.length() < 3)
            return R.string.tw_setting_username_too_short;
        if (nameText.length() > 40)
            return R.string.tw_setting_username_too_long;
        return 0;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // The binding is kept for all later view access in this fragment.
        this.binding = FragmentNameAgeSelectionBinding.inflate(inflater, viewGroup, false);
        return this.binding.getRoot();
    }


    public void populateFirstChoices() {

        if (getActivity() instanceof SignUpInfoActivity) {

            SignUpInfoActivity activity = (SignUpInfoActivity) getActivity();

            // With a preset gender or a single option the whole section is hidden and no buttons
            // are built, leaving firstChoiceViews empty.
            if (activity.hasPresetGender() || (activity.getGenders() != null && activity.getGenders().size() == 1)) {
                binding.itemGender.setVisibility(View.GONE);
                return;
            }

            if (activity.getGenders() != null) {
                int index = 0;
                for (String gender : activity.getGenders()) {

                    TextView tvFirstChoice;

                    // Views are inflated only while the list is shorter than the option count;
                    // later calls reuse them by index and only restyle, which relies on the option
                    // order staying the same.
                    if (firstChoiceViews.size() < activity.getGenders().size()) {

                        View rootView = LayoutInflater.from(activity).inflate(R.layout.layout_gender_item, null, false);
                        tvFirstChoice = rootView.findViewById(R.id.text);
                        tvFirstChoice.setText(TwineUtils.getGenderIdFromMap(gender));
                        tvFirstChoice.setTag(index);

                        firstChoiceViews.add(tvFirstChoice);
                        // The last button gets no right margin so the row ends flush.
                        if (index >= activity.getGenders().size() - 1) {
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tvFirstChoice.getLayoutParams();
                            params.rightMargin = 0;
                            tvFirstChoice.setLayoutParams(params);
                        }

                        binding.layoutOptionGender.addView(rootView);

                    } else {
                        tvFirstChoice = (TextView) firstChoiceViews.get(index);
                    }


                    // The selected option gets the primary background with white text; every other
                    // option gets the secondary background with primary-colored text.
                    if (gender != null && gender.equals(activity.getSelectedGender())) {
                        tvFirstChoice.setBackgroundResource(R.drawable.tw_dialog_primary_button_background);
                        tvFirstChoice.setTextColor(ContextCompat.getColor(activity, R.color.tw_whitePrimary));
                    } else {
                        tvFirstChoice.setBackgroundResource(R.drawable.tw_dialog_secondary_button_background);
                        tvFirstChoice.setTextColor(ContextCompat.getColor(activity, R.color.tw_primaryColor));
                    }

                    // Setting the same listener on every pass also covers reused views.
                    tvFirstChoice.setOnClickListener(firstChoiceClickListener);
                    index++;
                }
            }
        }
    }

    public void populateSecondChoices() {

        if (getActivity() instanceof SignUpInfoActivity) {

            SignUpInfoActivity activity = (SignUpInfoActivity) getActivity();


            // Unlike the first group, only a single option hides this section; there is no preset
            // check.
            if (activity.getLookingForOptions() != null && activity.getLookingForOptions().size() == 1) {
                binding.itemGenderLookingFor.setVisibility(View.GONE);
                return;
            }

            if (activity.getLookingForOptions() != null) {

                int index = 0;
                for (String lookingForOption : activity.getLookingForOptions()) {

                    TextView secondOptionValue;

                    // Same build-once, restyle-later scheme as populateFirstChoices, keyed by
                    // index into secondChoiceViews.
                    if (secondChoiceViews.size() < activity.getLookingForOptions().size()) {

                        View rootView = LayoutInflater.from(activity).inflate(R.layout.layout_gender_item, null, false);
                        secondOptionValue = rootView.findViewById(R.id.text);
                        secondOptionValue.setText(TwineUtils.getGenderIdFromAltMap(lookingForOption));
                        secondOptionValue.setTag(index);

                        if (index >= activity.getLookingForOptions().size() - 1) {
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) secondOptionValue.getLayoutParams();
                            params.rightMargin = 0;
                            secondOptionValue.setLayoutParams(params);
                        }

                        secondChoiceViews.add(secondOptionValue);
                        binding.layoutOptionGenderLookingFor.addView(rootView);

                    } else {
                        secondOptionValue = (TextView) secondChoiceViews.get(index);
                    }

                    // Highlighting follows the selection stored in the activity, so calling this
                    // after selectLookingFor moves the highlight.
                    if (lookingForOption != null && lookingForOption.equals(activity.getSelectedLookingFor())) {
                        secondOptionValue.setBackgroundResource(R.drawable.tw_dialog_primary_button_background);
                        secondOptionValue.setTextColor(ContextCompat.getColor(activity, R.color.tw_whitePrimary));
                    } else {
                        secondOptionValue.setBackgroundResource(R.drawable.tw_dialog_secondary_button_background);
                        secondOptionValue.setTextColor(ContextCompat.getColor(activity, R.color.tw_primaryColor));
                    }

                    secondOptionValue.setOnClickListener(secondChoiceClickListener);
                    index++;
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be SignUpInfoActivity, otherwise the cast throws ClassCastException; the
        // age limits and message are read once here.
        signUpActivity = (SignUpInfoActivity) context;

        errorMessage = signUpActivity.getInvalidAgeMessage();
        minAge = signUpActivity.getMinAge();
        maxAge = signUpActivity.getMaxAge();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the lists makes the next onViewCreated inflate new buttons into the new layout
        // instead of reusing views from the destroyed hierarchy.
        firstChoiceViews.clear();
        secondChoiceViews.clear();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        // The background image is sized to the full screen width and the screen height minus the
        // status bar.
        ViewGroup.LayoutParams param = this.binding.ivBackground.getLayoutParams();
        int width = PixelUtil.getScreenWidth(TwineApplication.instance);
        int height = PixelUtil.getScreenHeight(TwineApplication.instance) - PixelUtil.getStatusBarHeight(TwineApplication.instance);
        param.width = width;
        param.height = height;
        this.binding.ivBackground.setLayoutParams(param);

        if (!TextUtils.isEmpty(signUpActivity.getUserName())) {
            binding.etName.setText(signUpActivity.getUserName());
        }

        // A stored age of -1 means none has been entered yet.
        if (signUpActivity.getAge() != -1) {
            binding.etAge.setText(String.valueOf(signUpActivity.getAge()));
        }


        // The watchers are attached after the setText calls above, so those do not trigger
        // validation; restoreFields runs after attachment, so its setText calls do schedule
        // validation.
        binding.etName.addTextChangedListener(nameTextWatcher);
        binding.etAge.addTextChangedListener(ageTextWatcher);
        restoreFields();

        populateFirstChoices();
        populateSecondChoices();


        // Both buttons share one debounced listener, which dispatches by comparing the clicked
        // view.
        binding.btnSave.setOnClickListener(clickListener);
        binding.ivBackArrow.setOnClickListener(clickListener);

    }
}
