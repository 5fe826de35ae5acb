/*
 * Gives the graph the fragment's own ViewModelProvider from FragmentModule. Each get fetches a
 * ViewModelProvider.Factory and builds a new ViewModelProvider over the fragment itself, so view
 * models obtained through it live in that fragment's store and are not shared with other
 * fragments. The static methods let a component wire or call the binding without an instance.
 */
package com.mingle.twine.injection.module;

import androidx.lifecycle.ViewModelProvider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * The empty scope marks the binding as unscoped, so every request builds a new provider object
 * over the same fragment store.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FragmentModule_ProvidesFragmentViewModelProviderFactory implements Factory<ViewModelProvider> {
    private final FragmentModule module;

    private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

    private FragmentModule_ProvidesFragmentViewModelProviderFactory(FragmentModule module,
            Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
        this.module = module;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
    }

    @Override
    public ViewModelProvider get() {
        // The factory is fetched again on each call rather than being stored in this object.
        return providesFragmentViewModelProvider(module, viewModelFactoryProvider.get());
    }

    public static FragmentModule_ProvidesFragmentViewModelProviderFactory create(FragmentModule module,
            Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
        return new FragmentModule_ProvidesFragmentViewModelProviderFactory(module, viewModelFactoryProvider);
    }

    public static ViewModelProvider providesFragmentViewModelProvider(FragmentModule instance,
            ViewModelProvider.Factory viewModelFactory) {
        // A null provider from the module method throws here instead of being injected.
        return Preconditions.checkNotNullFromProvides(instance.providesFragmentViewModelProvider(viewModelFactory));
    }
}
