/*
 * Writes a ViewModelProvider into PeopleILikedFragment's viewModelProvider field. The Provider
 * passed to create is kept in a final field. On each injectMembers call it is asked for a value,
 * and that value is written through the static injectViewModelProvider, which code holding a value
 * can also call directly.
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
public final class PeopleILikedFragment_MembersInjector implements MembersInjector<PeopleILikedFragment> {
    private final Provider<ViewModelProvider> viewModelProviderProvider;

    private PeopleILikedFragment_MembersInjector(Provider<ViewModelProvider> viewModelProviderProvider) {
        this.viewModelProviderProvider = viewModelProviderProvider;
    }

    public static MembersInjector<PeopleILikedFragment> create(Provider<ViewModelProvider> viewModelProviderProvider) {
        return new PeopleILikedFragment_MembersInjector(viewModelProviderProvider);
    }

    @Override
    public void injectMembers(PeopleILikedFragment instance) {
        // Reading the Provider here rather than in the constructor means the value need not exist
        // until injection.
        injectViewModelProvider(instance, viewModelProviderProvider.get());
    }

    @InjectedFieldSignature("com.mingle.twine.fragments.feedusers.PeopleILikedFragment.viewModelProvider")
    public static void injectViewModelProvider(PeopleILikedFragment instance, ViewModelProvider viewModelProvider) {
        instance.viewModelProvider = viewModelProvider;
    }
}
