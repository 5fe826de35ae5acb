/*
 * Fills MeetFragment.viewModelProvider, which MeetFragment reads in onViewCreated right after
 * injection. injectMembers calls get() on the stored provider each time it runs and hands the
 * result to injectViewModelProvider. That method assigns the field directly, so the field cannot
 * be private.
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
public final class MeetFragment_MembersInjector implements MembersInjector<MeetFragment> {
    private final Provider<ViewModelProvider> viewModelProviderProvider;

    private MeetFragment_MembersInjector(Provider<ViewModelProvider> viewModelProviderProvider) {
        this.viewModelProviderProvider = viewModelProviderProvider;
    }

    // This is the only entry point, as the constructor is private; nothing is fetched until
    // injection.
    public static MembersInjector<MeetFragment> create(Provider<ViewModelProvider> viewModelProviderProvider) {
        return new MeetFragment_MembersInjector(viewModelProviderProvider);
    }

    @Override
    public void injectMembers(MeetFragment instance) {
        injectViewModelProvider(instance, viewModelProviderProvider.get());
    }

    @InjectedFieldSignature("com.mingle.twine.fragments.MeetFragment.viewModelProvider")
    public static void injectViewModelProvider(MeetFragment instance, ViewModelProvider viewModelProvider) {
        instance.viewModelProvider = viewModelProvider;
    }
}
