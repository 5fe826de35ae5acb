package com.mingle.twine.injection.module;

import androidx.lifecycle.ViewModelProvider;

import com.mingle.twine.base.viewmodels.ViewModelFactory;

import dagger.Binds;
import dagger.Module;

/**
 * Binds the ViewModelFactory, built on the map of view model providers, as the
 * ViewModelProvider.Factory the activity and fragment modules use.
 */
@Module
public abstract class ViewModelModule {
    @Binds
    abstract ViewModelProvider.Factory bindViewModelFactory(ViewModelFactory viewModelFactory);
}
