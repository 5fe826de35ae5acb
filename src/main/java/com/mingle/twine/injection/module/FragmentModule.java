package com.mingle.twine.injection.module;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.Module;
import dagger.Provides;

/**
 * Provides a ViewModelProvider scoped to the fragment itself, or one scoped to its activity, whose
 * view models the activity's other fragments share.
 */
@Module
public class FragmentModule {
    private final Fragment fragment;

    public FragmentModule(Fragment fragment) {
        this.fragment = fragment;
    }

    @Provides
    ViewModelProvider providesFragmentViewModelProvider(ViewModelProvider.Factory viewModelFactory) {
        return new ViewModelProvider(fragment, viewModelFactory);
    }

    @Provides
    ViewModelProvider providesActivityViewModelProvider(ViewModelProvider.Factory viewModelFactory) {
        return new ViewModelProvider(fragment.requireActivity(), viewModelFactory);
    }
}
