package com.mingle.twine.injection.module;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the ViewModelProvider of one activity; its view models live as long as the activity's
 * ViewModelStore.
 */
@Module
public class ActivityModule {
    private final AppCompatActivity activity;

    public ActivityModule(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Provides
    ViewModelProvider providesViewModelProviders(ViewModelProvider.Factory viewModelFactory) {
        return new ViewModelProvider(activity, viewModelFactory);
    }
}
