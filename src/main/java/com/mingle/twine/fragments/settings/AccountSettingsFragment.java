/*
 * Shows the account settings screen and turns taps on its rows into navigation, confirmation
 * dialogs and view-model calls. onCreateContentView inflates the binding and attaches one shared
 * debounced click listener to every row. onViewCreated then injects dependencies, obtains
 * AccountSettingsViewModel and observes its loading, email, delete and logout LiveData to keep the
 * rows current. RowClickListener picks the action by comparing the clicked view against binding
 * fields. Most navigation waits for the host activity's interstitial to close, account actions go
 * through dialogs on the child fragment manager, and the verify-account flow returns through an
 * activity-result launcher.
 */
package com.mingle.twine.fragments.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.mingle.DutchCupid.R;
import com.mingle.global.utils.KeyboardUtil;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.activities.inbox.InboxBlockedUsersActivity;
import com.mingle.twine.activities.onboarding.password.ResetPasswordActivity;
import com.mingle.twine.activities.settings.AccountSettingsActivity;
import com.mingle.twine.activities.settings.CodeOfConductActivity;
import com.mingle.twine.activities.settings.LanguageSettingActivity;
import com.mingle.twine.activities.settings.PrivacyPolicyActivity;
import com.mingle.twine.activities.settings.PushNotificationConfigActivity;
import com.mingle.twine.activities.settings.SafetyHubActivity;
import com.mingle.twine.activities.settings.TermConditionsActivity;
import com.mingle.twine.activities.verifyaccount.VerifyAccountActivity;
import com.mingle.twine.activities.webview.WebViewActivity;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.databinding.FragmentAccountSettingsBinding;
import com.mingle.twine.fragments.BaseFragment;
import com.mingle.twine.fragments.dialog.CsFeedbackDialog;
import com.mingle.twine.fragments.dialog.DeleteAccountDialog;
import com.mingle.twine.fragments.dialog.LogoutConfirmDialog;
import com.mingle.twine.fragments.dialog.SetPasswordConfirmDialog;
import com.mingle.twine.injection.component.DaggerConfigPersistentComponent;
import com.mingle.twine.injection.module.FragmentModule;
import com.mingle.twine.models.TwineConstants;
import com.mingle.twine.models.User;
import com.mingle.twine.net.credentials.TwineCredentials;
import com.mingle.twine.utils.DebouncedOnClickListener;
import com.mingle.twine.utils.TwineDialogHelper;
import com.mingle.twine.utils.TwineUtils;
import com.mingle.twine.utils.ads.callbacks.AppodealInterstitialCallbacks;
import com.mingle.twine.viewmodels.AccountSettingsViewModel;

import java.util.Locale;

import javax.inject.Inject;

/**
 * The fragment is itself the checked-change listener for the enter-to-send switch, which
 * onCheckedChanged tells apart by view identity.
 */
public class AccountSettingsFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Filled by the Dagger injection in onViewCreated, so it is null before that call runs.
     */
    @Inject
    ViewModelProvider viewModelProvider;

    /**
     * Created in onCreateContentView; the row listener, observers and updateLinkVisibility all
     * read views from it.
     */
    private FragmentAccountSettingsBinding binding;
    /**
     * Null until onViewCreated assigns it, which is why onCheckedChanged, onGoogleLogoutConfirmed
     * and onVerifyAccountResult check it first.
     */
    private AccountSettingsViewModel viewModel;

    /**
     * Registered in a field initializer so the registration happens while the fragment is
     * constructed, before it is created, as the Activity Result API requires; results reach
     * onVerifyAccountResult.
     */
    private final ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onVerifyAccountResult
    );

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToParent is false because the fragment framework adds the returned root to the
        // container itself.
        binding = FragmentAccountSettingsBinding.inflate(inflater, container, false);
        // Listeners are attached here, before onViewCreated assigns viewModel, so any handler that
        // touches the model has to cope with it being null.
        setupClickListeners();
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before the view-model lookup below, because it is what sets viewModelProvider;
        // a new component chain is built each time the view is created.
        DaggerConfigPersistentComponent.builder()
                .setAppComponent(TwineApplication.instance.getAppComponent())
                .build()
                .createFragmentComponent(new FragmentModule(this))
                .injectAccountSettingsFragment(this);

        viewModel = viewModelProvider.get(AccountSettingsViewModel.class);
        // Observers use the view lifecycle owner, so they stop with the view and never write to a
        // binding whose view is gone.
        viewModel.getLoadingLive().observe(getViewLifecycleOwner(), this::onLoadingStateChanged);
        viewModel.getHasEmailLive().observe(getViewLifecycleOwner(), this::onHasEmailChanged);
        viewModel.getDeleteErrorLive().observe(getViewLifecycleOwner(), this::showError);
        viewModel.getDeleteResultLive().observe(getViewLifecycleOwner(), this::onDeleteResult);
        viewModel.getCanLogoutLive().observe(getViewLifecycleOwner(), this::updatePasswordButtonText);
        // The switch listener is already attached, so if this changes the checked state,
        // onCheckedChanged fires and writes the value just read back through setEnterToSend.
        binding.enterToSendSwitch.setChecked(viewModel.isEnterToSend());
        // Initial values are read synchronously so the rows are correct before any LiveData emits.
        binding.passwordTitle.setText(viewModel.canLogout() ? R.string.tw_change_password : R.string.tw_set_password);
        // Same rule as updateLinkVisibility: the about row is hidden when the user has an email.
        binding.aboutItem.setVisibility(viewModel.hasEmail() ? View.GONE : View.VISIBLE);
        TwineUtils.tintSwitchThumb(getContext(), binding.enterToSendSwitch, R.color.tw_primaryColor);
    }

    /**
     * A null value is ignored; true calls setActivityLoading(false) and false calls
     * notifyActivityUpdate on the host.
     */
    private void onLoadingStateChanged(Boolean isLoading) {
        if (isLoading != null) {
            if (isLoading) {
                setActivityLoading(false);
            } else {
                notifyActivityUpdate();
            }
        }
    }

    /**
     * The Google logout row follows the emitted value, but the about row is recomputed from
     * viewModel.hasEmail(), so it is refreshed even when the emitted value is null.
     */
    private void onHasEmailChanged(Boolean hasEmail) {
        if (hasEmail != null) {
            binding.googleLogoutItem.setVisibility(hasEmail ? View.VISIBLE : View.GONE);
        }
        updateLinkVisibility();
    }

    /**
     * A deleted account leaves the app as a logout does, through the splash screen.
     */
    private void onDeleteResult(AccountSettingsViewModel.DeleteAccountResult result) {
        // Any throwable goes to the HTTP error display; otherwise the splash screen is opened with
        // both flags false.
        if (result.getThrowable() != null) {
            showError(result.getThrowable());
        } else {
            TwineUtils.openSplashScreen(false, false);
        }
    }

    private void showError(Throwable error) {
        TwineUtils.showHttpError(requireActivity(), error);
    }

    /**
     * true shows the change-password text and false shows set-password, following the canLogout
     * LiveData.
     */
    private void updatePasswordButtonText(Boolean showChange) {
        binding.passwordTitle.setText(showChange ? R.string.tw_change_password : R.string.tw_set_password);
    }

    private void setupClickListeners() {
        // The touch handler returns false, so it only hides the keyboard and does not consume the
        // touch.
        binding.contentLayout.setOnTouchListener(this::onTouchHideKeyboard);
        binding.verifyAccountItem.setOnClickListener(debounceClickListener);
        binding.blockedListItem.setOnClickListener(debounceClickListener);
        binding.notificationSettingsItem.setOnClickListener(debounceClickListener);
        binding.languageSettingsItem.setOnClickListener(debounceClickListener);
        binding.helpCenterItem.setOnClickListener(debounceClickListener);
        binding.privacySettingsItem.setOnClickListener(debounceClickListener);
        binding.playStoreItem.setOnClickListener(debounceClickListener);
        binding.deleteAccountItem.setOnClickListener(debounceClickListener);
        binding.enterToSendSwitch.setOnCheckedChangeListener(this);
        binding.googleLogoutItem.setOnClickListener(debounceClickListener);
        binding.termsOfServiceItem.setOnClickListener(debounceClickListener);
        binding.contactUsItem.setOnClickListener(debounceClickListener);
        binding.privacyPolicyItem.setOnClickListener(debounceClickListener);
        binding.aboutItem.setOnClickListener(debounceClickListener);
        binding.logoutItem.setOnClickListener(debounceClickListener);
    }

    /**
     * Built during construction, so it exists before setupClickListeners uses it; a single
     * instance with a 300 ms window serves every row, so the debounce state is shared across all
     * rows.
     */
    private final View.OnClickListener debounceClickListener = new RowClickListener(this, 300L);

    /**
     * A static nested class that holds the fragment explicitly instead of capturing it implicitly;
     * each open method below runs the host's interstitial and starts its target activity only in
     * notifyClosed.
     */
    private static class RowClickListener extends DebouncedOnClickListener {
        final AccountSettingsFragment fragment;

        RowClickListener(AccountSettingsFragment fragment, long i) {
            super(i);
            this.fragment = fragment;
        }

        /**
         * Does nothing when the host is not a BaseTwineActivity; otherwise the target activity
         * starts only after the interstitial closes.
         */
        private void openPrivacySettings(FragmentActivity activity) {
            if (activity instanceof BaseTwineActivity) {
                ((BaseTwineActivity) activity).runInterstitial(new AppodealInterstitialCallbacks() {
                    @Override
                    public void notifyClosed() {
                        activity.startActivity(new Intent(activity, SafetyHubActivity.class));
                    }
                });
            }
        }

        private void openBlockedList(FragmentActivity activity) {
            if (activity instanceof BaseTwineActivity) {
                ((BaseTwineActivity) activity).runInterstitial(new AppodealInterstitialCallbacks() {
                    @Override
                    public void notifyClosed() {
                        activity.startActivity(new Intent(activity, InboxBlockedUsersActivity.class));
                    }
                });
            }
        }

        private void openNotificationSettings(FragmentActivity activity) {
            if (activity instanceof BaseTwineActivity) {
                ((BaseTwineActivity) activity).runInterstitial(new AppodealInterstitialCallbacks() {
                    @Override
                    public void notifyClosed() {
                        activity.startActivity(new Intent(activity, PushNotificationConfigActivity.class));
                    }
                });
            }
        }

        private void openLanguageSettings(FragmentActivity activity) {
            if (activity instanceof BaseTwineActivity) {
                ((BaseTwineActivity) activity).runInterstitial(new AppodealInterstitialCallbacks() {
                    @Override
                    public void notifyClosed() {
                        activity.startActivity(new Intent(activity, LanguageSettingActivity.class));
                    }
                });
            }
        }

        private void openHelpCenter(FragmentActivity activity) {
            if (activity instanceof BaseTwineActivity) {
                ((BaseTwineActivity) activity).runInterstitial(new AppodealInterstitialCallbacks() {
                    @Override
                    public void notifyClosed() {
                        Intent intent = new Intent(activity, WebViewActivity.class);
                        // The FAQ link template is filled with the base URL and the fixed site
                        // name under Locale.US, so the result does not depend on the device
                        // locale.
                        intent.putExtra("url", String.format(Locale.US, TwineConstants.FAQ_LINK, TwineCredentials.BASE_URL, "dutchcupid"));
                        activity.startActivity(intent);
                    }
                });
            }
        }

        private void openTermsOfService(FragmentActivity activity) {
            if (activity instanceof BaseTwineActivity) {
                ((BaseTwineActivity) activity).runInterstitial(new AppodealInterstitialCallbacks() {
                    @Override
                    public void notifyClosed() {
                        activity.startActivity(new Intent(activity, TermConditionsActivity.class));
                    }
                });
            }
        }

        private void openPrivacyPolicy(FragmentActivity activity) {
            if (activity instanceof BaseTwineActivity) {
                ((BaseTwineActivity) activity).runInterstitial(new AppodealInterstitialCallbacks() {
                    @Override
                    public void notifyClosed() {
                        activity.startActivity(new Intent(activity, PrivacyPolicyActivity.class));
                    }
                });
            }
        }

        private void openAboutPage(FragmentActivity activity) {
            if (activity instanceof BaseTwineActivity) {
                ((BaseTwineActivity) activity).runInterstitial(new AppodealInterstitialCallbacks() {
                    @Override
                    public void notifyClosed() {
                        activity.startActivity(new Intent(activity, CodeOfConductActivity.class));
                    }
                });
            }
        }

        /**
         * An if-else chain on view identity; a view that matches no branch is ignored.
         */
        @Override
        public void onDebouncedClick(View view) {
            if (view == this.fragment.binding.playStoreItem) {
                this.fragment.withActivity(TwineUtils::openPlayStore);
            } else if (view == this.fragment.binding.deleteAccountItem) {
                this.fragment.showDeleteAccountDialog();
            } else if (view == this.fragment.binding.verifyAccountItem) {
                // Starts verification through the launcher so the result comes back to
                // onVerifyAccountResult rather than being lost.
                this.fragment.activityResultLauncher.launch(new Intent(this.fragment.getContext(), VerifyAccountActivity.class));
            } else if (view == this.fragment.binding.privacySettingsItem) {
                this.fragment.withActivity(this::openPrivacySettings);
            } else if (view == this.fragment.binding.blockedListItem) {
                this.fragment.withActivity(this::openBlockedList);
            } else if (view == this.fragment.binding.notificationSettingsItem) {
                this.fragment.withActivity(this::openNotificationSettings);
            } else if (view == this.fragment.binding.languageSettingsItem) {
                this.fragment.withActivity(this::openLanguageSettings);
            } else if (view == this.fragment.binding.helpCenterItem) {
                this.fragment.withActivity(this::openHelpCenter);
            } else if (view == this.fragment.binding.googleLogoutItem) {
                this.fragment.showGoogleLogoutWarning();
            } else if (view == this.fragment.binding.termsOfServiceItem) {
                this.fragment.withActivity(this::openTermsOfService);
            } else if (view == this.fragment.binding.privacyPolicyItem) {
                this.fragment.withActivity(this::openPrivacyPolicy);
            } else if (view == this.fragment.binding.contactUsItem) {
                TwineDialogHelper.showContactUsDialog(this.fragment.getContext());
            } else if (view == this.fragment.binding.aboutItem) {
                this.fragment.withActivity(this::openAboutPage);
            } else if (view == this.fragment.binding.logoutItem) {
                // A missing cached user is treated the same as one that cannot log out, so the
                // set-password flow is shown.
                User user = UserDataManager.INSTANCE.getCachedUser();
                if (user == null || !user.canLogout) {
                    this.fragment.requestPasswordSetup();
                } else {
                    this.fragment.requestLogout();
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ignores events that arrive before onViewCreated has assigned viewModel.
        if (buttonView == binding.enterToSendSwitch && viewModel != null) {
            viewModel.setEnterToSend(isChecked);
        }
    }

    /**
     * Runs on every touch of the content layout and hides the keyboard only if the activity is
     * still running and something has focus.
     */
    private boolean onTouchHideKeyboard(View v, MotionEvent ev) {
        withActivity(activity -> {
            if (!activity.isFinishing() && activity.getCurrentFocus() != null) {
                KeyboardUtil.hideKeyboard(activity);
            }
        });
        return false;
    }

    private void showDeleteAccountDialog() {
        withActivity(this::showDeleteAccountConfirm);
    }

    private void showGoogleLogoutWarning() {
        withActivity(this::showGoogleLogoutWarningDialog);
    }

    private void requestLogout() {
        withActivity(this::showLogoutConfirmDialog);
    }

    private void requestPasswordSetup() {
        withActivity(this::showSetPasswordConfirmDialog);
    }

    private void showDeleteAccountConfirm(FragmentActivity activity) {
        DeleteAccountDialog dialog = DeleteAccountDialog.newInstance();
        // The delete button calls the view model, whose outcome comes back through the delete
        // result and error LiveData observed in onViewCreated.
        dialog.setOnDeleteClickListener(v -> viewModel.deleteAccount(false));
        dialog.setOnFeedbackClickListener(this::showCsFeedbackDialog);
        dialog.show(getChildFragmentManager(), null);
    }

    private void showCsFeedbackDialog(View view) {
        // Added through a transaction committed with commitAllowingStateLoss, so it can be shown
        // after state is saved, at the cost of not being restored if the state is lost.
        CsFeedbackDialog dialog = CsFeedbackDialog.newInstance(1);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(dialog, CsFeedbackDialog.class.getName());
        ft.commitAllowingStateLoss();
    }

    /**
     * Confirming the Google logout warning asks the view model to verify the account.
     */
    private void onGoogleLogoutConfirmed(View view) {
        if (viewModel != null) {
            viewModel.verifyAccount();
        }
    }

    private void showGoogleLogoutWarningDialog(FragmentActivity activity) {
        // The cancel action passes null, so dismissing the dialog triggers nothing here.
        TwineDialogHelper.showConfirmDialog(activity,
                getString(R.string.tw_warning),
                getString(R.string.tw_setting_logout_google_warning_message),
                this::onGoogleLogoutConfirmed,
                null);
    }

    private void onVerifyAccountResult(ActivityResult result) {
        // Only RESULT_OK resyncs user data; a cancelled or failed verification leaves the screen
        // as it is.
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (viewModel != null) {
                viewModel.syncUserData();
            }
        }
    }

    private void showLogoutConfirmDialog(FragmentActivity activity) {
        LogoutConfirmDialog dialog = LogoutConfirmDialog.newInstance();
        dialog.setListener(this::onLogoutConfirmed);
        dialog.show(getChildFragmentManager(), null);
    }

    private void showSetPasswordConfirmDialog(FragmentActivity activity) {
        SetPasswordConfirmDialog dialog = SetPasswordConfirmDialog.newInstance();
        // Confirming opens ResetPasswordActivity as a plain start with no result expected.
        dialog.setListener(this::openResetPassword);
        dialog.show(getChildFragmentManager(), null);
    }

    private void openResetPassword() {
        Intent intent = new Intent(getContext(), ResetPasswordActivity.class);
        startActivity(intent);
    }

    /**
     * Logout is delegated to the host and happens only when the host is an
     * AccountSettingsActivity; any other host makes the confirmation do nothing.
     */
    private void onLogoutConfirmed() {
        withActivity(activity -> {
            if (activity instanceof AccountSettingsActivity) {
                ((AccountSettingsActivity) activity).logout();
            }
        });
    }

    /**
     * Public, so the host can refresh the about row; it requires binding and viewModel to be set,
     * that is, after onViewCreated.
     */
    public void updateLinkVisibility() {
        binding.aboutItem.setVisibility(viewModel.hasEmail() ? View.GONE : View.VISIBLE);
    }
}
