/*
 * Sets InboxBlockedUsersFragment's viewModelProvider field from a stored Provider. Outside code
 * gets an injector only from create, because the constructor is private. Each call to
 * injectMembers takes a value from the Provider and hands it to the static
 * injectViewModelProvider, which performs the single field write and can also be called on its
 * own.
 */
package com.mingle.twine.fragments.inbox;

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
public final class InboxBlockedUsersFragment_MembersInjector implements MembersInjector<InboxBlockedUsersFragment> {
    private final Provider<ViewModelProvider> viewModelProviderProvider;

    private InboxBlockedUsersFragment_MembersInjector(Provider<ViewModelProvider> viewModelProviderProvider) {
        this.viewModelProviderProvider = viewModelProviderProvider;
    }

    public static MembersInjector<InboxBlockedUsersFragment> create(Provider<ViewModelProvider> viewModelProviderProvider) {
        return new InboxBlockedUsersFragment_MembersInjector(viewModelProviderProvider);
    }

    @Override
    public void injectMembers(InboxBlockedUsersFragment instance) {
        // One Provider read per injected instance, made at the time of the call.
        injectViewModelProvider(instance, viewModelProviderProvider.get());
    }

    @InjectedFieldSignature("com.mingle.twine.fragments.inbox.InboxBlockedUsersFragment.viewModelProvider")
    public static void injectViewModelProvider(InboxBlockedUsersFragment instance, ViewModelProvider viewModelProvider) {
        instance.viewModelProvider = viewModelProvider;
    }
}
