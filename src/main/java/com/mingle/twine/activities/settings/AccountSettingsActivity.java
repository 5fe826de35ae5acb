/*
 * Sets the layout and toolbar, then builds an injection component from the application component
 * to fill viewModelProvider. It reads the view model and wires its three LiveData streams to the
 * save button, error dialogs and splash screen. Only then is the fragment added, if absent.
 * Injection must come before the view model is read, and the view model before the fragment, which
 * uses the same instance.
 */
package com.mingle.twine.activities.settings;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.mingle.DutchCupid.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.databinding.ActivityAccountSettingsBinding;
import com.mingle.twine.fragments.settings.AccountSettingsFragment;
import com.mingle.twine.injection.component.DaggerConfigPersistentComponent;
import com.mingle.twine.injection.module.ActivityModule;
import com.mingle.twine.utils.TwineUtils;
import com.mingle.twine.viewmodels.AccountSettingsViewModel;

import javax.inject.Inject;

/**
 * Hosts AccountSettingsFragment, which shares this screen's AccountSettingsViewModel. The save
 * button shows while the settings have unsaved changes; a finished logout opens the splash screen.
 */
public class AccountSettingsActivity extends BaseTwineActivity {

    /**
     * Package-visible so the member injector can assign it; it stays null until the injection call
     * in initViews.
     */
    @Inject
    ViewModelProvider viewModelProvider;

    private ActivityAccountSettingsBinding binding;
    private AccountSettingsViewModel viewModel;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_account_settings);
        setupToolbar();

        // This must run before viewModelProvider is read below, or that field is still null.
        DaggerConfigPersistentComponent.builder()
                .setAppComponent(TwineApplication.instance.getAppComponent())
                .build()
                .createActivityComponent(new ActivityModule(this))
                .injectAccountSettingsActivity(this);
        viewModel = viewModelProvider.get(AccountSettingsViewModel.class);

        // Any value other than TRUE, null included, hides the button.
        viewModel.getEnterToSendLive().observe(this, hasChanges ->
                binding.btnSave.setVisibility(Boolean.TRUE.equals(hasChanges) ? View.VISIBLE : View.GONE));
        // A null save error is ignored; only a real throwable shows the HTTP error.
        viewModel.getSaveErrorLive().observe(this, throwable -> {
            if (throwable != null) {
                TwineUtils.showHttpError(this, throwable);
            }
        });
        // A null value is a finished logout.
        viewModel.getSettingErrorLive().observe(this, throwable -> {
            if (throwable != null) {
                TwineUtils.showHttpError(this, throwable);
            } else {
                TwineUtils.openSplashScreen(false, false);
            }
        });
        binding.btnSave.setOnClickListener(v -> viewModel.saveSettings());

        // The tag lookup finds the fragment restored after recreation, so only a first start adds
        // a new one.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(AccountSettingsFragment.class.getSimpleName());
        if (!(fragment instanceof AccountSettingsFragment)) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layoutContent, new AccountSettingsFragment(), AccountSettingsFragment.class.getSimpleName())
                    .commit();
        }
    }

    private void setupToolbar() {
        binding.toolbarTitle.setText(getString(R.string.tw_me_settings));
        setSupportActionBar(binding.toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            // The title text is set on the layout's own toolbarTitle view, so the action bar's
            // title is switched off to keep it from showing twice.
            supportActionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Starts the view model's logout; its outcome arrives through the settings-error stream
     * observed in initViews.
     */
    public void logout() {
        viewModel.logout();
    }
}
