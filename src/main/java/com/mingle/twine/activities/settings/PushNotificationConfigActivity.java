/*
 * Sets the layout and toolbar, injects viewModelProvider from a component built on the application
 * component, and reads the view model. It ties four outputs to the view model: the save button's
 * visibility, a blocking progress, error dialogs, and closing the screen. The fragment is added
 * afterwards, if absent. Injection must precede the view-model lookup, or the provider field is
 * null.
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
import com.mingle.twine.databinding.ActivityPushNotificationConfigBinding;
import com.mingle.twine.fragments.settings.PushNotificationConfigFragment;
import com.mingle.twine.injection.component.DaggerConfigPersistentComponent;
import com.mingle.twine.injection.module.ActivityModule;
import com.mingle.twine.utils.TwineUtils;
import com.mingle.twine.viewmodels.PushNotificationConfigViewModel;

import javax.inject.Inject;

/**
 * Hosts PushNotificationConfigFragment, which shares this screen's view model. The save button
 * shows while a switch differs from the saved setting; a successful save closes the screen.
 */
public class PushNotificationConfigActivity extends BaseTwineActivity {

    /**
     * Filled by the injection call in initViews and read straight after it; it is null before that
     * call.
     */
    @Inject
    ViewModelProvider viewModelProvider;

    private ActivityPushNotificationConfigBinding binding;
    private PushNotificationConfigViewModel viewModel;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_push_notification_config);
        setupToolbar();

        DaggerConfigPersistentComponent.builder()
                .setAppComponent(TwineApplication.instance.getAppComponent())
                .build()
                .createActivityComponent(new ActivityModule(this))
                .injectPushNotificationConfigActivity(this);
        viewModel = viewModelProvider.get(PushNotificationConfigViewModel.class);

        // Only TRUE shows the button; false or null hides it.
        viewModel.getSettingsChanged().observe(this, changed ->
                binding.btnSave.setVisibility(Boolean.TRUE.equals(changed) ? View.VISIBLE : View.GONE));
        // Any value other than TRUE, null included, dismisses the progress, so a lost or cleared
        // flag never leaves it showing.
        viewModel.getLoading().observe(this, isLoading -> {
            if (Boolean.TRUE.equals(isLoading)) {
                showBlockingProgress(false);
            } else {
                dismissProgress();
            }
        });
        // A null value is a successful save.
        viewModel.getErrorEvent().observe(this, throwable -> {
            // A throwable keeps the screen open with the HTTP error, so the user can save again.
            if (throwable != null) {
                TwineUtils.showHttpError(this, throwable);
            } else {
                finish();
            }
        });
        binding.btnSave.setOnClickListener(v -> viewModel.saveSettings());

        // After recreation the fragment manager has already restored the tagged fragment, so this
        // lookup stops a duplicate from being added.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(PushNotificationConfigFragment.class.getSimpleName());
        if (!(fragment instanceof PushNotificationConfigFragment)) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layoutContent, new PushNotificationConfigFragment(), PushNotificationConfigFragment.class.getSimpleName())
                    .commit();
        }
    }

    private void setupToolbar() {
        binding.toolbarTitle.setText(getString(R.string.tw_push_notification_title));
        setSupportActionBar(binding.toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            // The layout's toolbarTitle view carries the title, so the action bar title is hidden
            // to avoid showing it twice.
            supportActionBar.setDisplayShowTitleEnabled(false);
        }
    }
}
