/*
 * Sets a MeFragment's viewModelProvider field. injectMembers pulls one ViewModelProvider from the
 * held provider and passes it to the static injectViewModelProvider, which assigns the field
 * directly. That static setter can also be called on its own with an instance already in hand,
 * which skips the provider.
 */
package com.mingle.twine.fragments;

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
public final class MeFragment_MembersInjector implements MembersInjector<MeFragment> {
    private final Provider<ViewModelProvider> viewModelProviderProvider;

    private MeFragment_MembersInjector(Provider<ViewModelProvider> viewModelProviderProvider) {
        this.viewModelProviderProvider = viewModelProviderProvider;
    }

    // The constructor is private, so instances come only from here, and the provider is not
    // queried until injectMembers runs.
    public static MembersInjector<MeFragment> create(Provider<ViewModelProvider> viewModelProviderProvider) {
        return new MeFragment_MembersInjector(viewModelProviderProvider);
    }

    @Override
    public void injectMembers(MeFragment instance) {
        injectViewModelProvider(instance, viewModelProviderProvider.get());
    }

    @InjectedFieldSignature("com.mingle.twine.fragments.MeFragment.viewModelProvider")
    public static void injectViewModelProvider(MeFragment instance, ViewModelProvider viewModelProvider) {
        instance.viewModelProvider = viewModelProvider;
    }
}
