/*
 * Supplies an EncounterFragment with a ViewModelProvider. create stores the given Provider, and
 * injectMembers reads one value from it per call and passes it to injectViewModelProvider, which
 * sets the fragment's viewModelProvider field.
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
public final class EncounterFragment_MembersInjector implements MembersInjector<EncounterFragment> {
    private final Provider<ViewModelProvider> viewModelProviderProvider;

    private EncounterFragment_MembersInjector(Provider<ViewModelProvider> viewModelProviderProvider) {
        this.viewModelProviderProvider = viewModelProviderProvider;
    }

    public static MembersInjector<EncounterFragment> create(Provider<ViewModelProvider> viewModelProviderProvider) {
        return new EncounterFragment_MembersInjector(viewModelProviderProvider);
    }

    @Override
    public void injectMembers(EncounterFragment instance) {
        // The provider is read on every injection, not cached here.
        injectViewModelProvider(instance, viewModelProviderProvider.get());
    }

    @InjectedFieldSignature("com.mingle.twine.fragments.EncounterFragment.viewModelProvider")
    public static void injectViewModelProvider(EncounterFragment instance, ViewModelProvider viewModelProvider) {
        // A direct write into the fragment's field, which therefore cannot be private.
        instance.viewModelProvider = viewModelProvider;
    }
}
