/*
 * Fills FeedFilterFragment's viewModelProvider field from a Provider that the injector holds.
 * create is the only way to build one, since the constructor is private. injectMembers asks the
 * Provider for a value each time it runs. The static injectViewModelProvider does the plain field
 * write, so code that already has a value can call it directly.
 */
package com.mingle.twine.fragments.feedusers;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FeedFilterFragment_MembersInjector implements MembersInjector<FeedFilterFragment> {
    private final Provider<ViewModelProvider> viewModelProviderProvider;

    private FeedFilterFragment_MembersInjector(Provider<ViewModelProvider> viewModelProviderProvider) {
        this.viewModelProviderProvider = viewModelProviderProvider;
    }

    public static MembersInjector<FeedFilterFragment> create(Provider<ViewModelProvider> viewModelProviderProvider) {
        return new FeedFilterFragment_MembersInjector(viewModelProviderProvider);
    }

    @Override
    public void injectMembers(FeedFilterFragment instance) {
        // The Provider is asked when injection happens, not when the injector is built.
        injectViewModelProvider(instance, viewModelProviderProvider.get());
    }

    @InjectedFieldSignature("com.mingle.twine.fragments.feedusers.FeedFilterFragment.viewModelProvider")
    public static void injectViewModelProvider(FeedFilterFragment instance, ViewModelProvider viewModelProvider) {
        instance.viewModelProvider = viewModelProvider;
    }
}
