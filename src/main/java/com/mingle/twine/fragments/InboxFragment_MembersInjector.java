/*
 * Fills the viewModelProvider field of an InboxFragment: create wraps a Provider, and
 * injectMembers takes one value from it per call and passes it to the static
 * injectViewModelProvider, which assigns the field directly, so the field must not be private.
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
public final class InboxFragment_MembersInjector implements MembersInjector<InboxFragment> {
    private final Provider<ViewModelProvider> viewModelProviderProvider;

    private InboxFragment_MembersInjector(Provider<ViewModelProvider> viewModelProviderProvider) {
        this.viewModelProviderProvider = viewModelProviderProvider;
    }

    public static MembersInjector<InboxFragment> create(Provider<ViewModelProvider> viewModelProviderProvider) {
        return new InboxFragment_MembersInjector(viewModelProviderProvider);
    }

    @Override
    public void injectMembers(InboxFragment instance) {
        // The provider is asked at each injection, not in create, so every fragment gets whatever
        // the provider returns at that moment.
        injectViewModelProvider(instance, viewModelProviderProvider.get());
    }

    @InjectedFieldSignature("com.mingle.twine.fragments.InboxFragment.viewModelProvider")
    public static void injectViewModelProvider(InboxFragment instance, ViewModelProvider viewModelProvider) {
        instance.viewModelProvider = viewModelProvider;
    }
}
