/*
 * Gives the graph ActivityModule's ViewModelProvider on demand. Each get asks the factory provider
 * for a ViewModelProvider.Factory and passes it to the module's provides method, so every call
 * builds a new ViewModelProvider over the activity. The static create and provides methods let a
 * component wire or call this binding without holding an instance.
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
 * The empty scope marks the binding as unscoped, so no component caches the provider it returns.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ActivityModule_ProvidesViewModelProvidersFactory implements Factory<ViewModelProvider> {
    private final ActivityModule module;

    private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

    private ActivityModule_ProvidesViewModelProvidersFactory(ActivityModule module,
            Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
        this.module = module;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
    }

    @Override
    public ViewModelProvider get() {
        // The factory is fetched again on each call rather than being stored in this object.
        return providesViewModelProviders(module, viewModelFactoryProvider.get());
    }

    public static ActivityModule_ProvidesViewModelProvidersFactory create(ActivityModule module,
            Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
        return new ActivityModule_ProvidesViewModelProvidersFactory(module, viewModelFactoryProvider);
    }

    public static ViewModelProvider providesViewModelProviders(ActivityModule instance,
            ViewModelProvider.Factory viewModelFactory) {
        // A null from the module method throws here instead of reaching an injected field.
        return Preconditions.checkNotNullFromProvides(instance.providesViewModelProviders(viewModelFactory));
    }
}
