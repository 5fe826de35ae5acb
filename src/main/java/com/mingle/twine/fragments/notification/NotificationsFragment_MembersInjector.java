/*
 * Sets a NotificationsFragment's viewModelProvider from a supplier passed to create. Each
 * injectMembers call pulls a value from that supplier and stores it on the fragment through the
 * static injectViewModelProvider. That method can also be used alone when a ViewModelProvider is
 * already at hand.
 */
package com.mingle.twine.fragments.notification;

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
public final class NotificationsFragment_MembersInjector implements MembersInjector<NotificationsFragment> {
    // Stored once and asked for a value on every injection.
    private final Provider<ViewModelProvider> viewModelProviderProvider;

    private NotificationsFragment_MembersInjector(Provider<ViewModelProvider> viewModelProviderProvider) {
        this.viewModelProviderProvider = viewModelProviderProvider;
    }

    public static MembersInjector<NotificationsFragment> create(Provider<ViewModelProvider> viewModelProviderProvider) {
        return new NotificationsFragment_MembersInjector(viewModelProviderProvider);
    }

    @Override
    public void injectMembers(NotificationsFragment instance) {
        injectViewModelProvider(instance, viewModelProviderProvider.get());
    }

    @InjectedFieldSignature("com.mingle.twine.fragments.notification.NotificationsFragment.viewModelProvider")
    public static void injectViewModelProvider(NotificationsFragment instance, ViewModelProvider viewModelProvider) {
        // A direct write; a private field in the fragment would stop this from compiling.
        instance.viewModelProvider = viewModelProvider;
    }
}
