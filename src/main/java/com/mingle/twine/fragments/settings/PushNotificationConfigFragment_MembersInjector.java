/*
 * Populates the viewModelProvider field of a PushNotificationConfigFragment. The ViewModelProvider
 * supplier handed to create is held unchanged, and injectMembers reads one value from it for every
 * fragment it injects. The static injectViewModelProvider performs the actual field write,
 * including for callers that pass their own value.
 */
package com.mingle.twine.fragments.settings;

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
public final class PushNotificationConfigFragment_MembersInjector implements MembersInjector<PushNotificationConfigFragment> {
    // Not called until injectMembers runs.
    private final Provider<ViewModelProvider> viewModelProviderProvider;

    private PushNotificationConfigFragment_MembersInjector(Provider<ViewModelProvider> viewModelProviderProvider) {
        this.viewModelProviderProvider = viewModelProviderProvider;
    }

    public static MembersInjector<PushNotificationConfigFragment> create(Provider<ViewModelProvider> viewModelProviderProvider) {
        return new PushNotificationConfigFragment_MembersInjector(viewModelProviderProvider);
    }

    @Override
    public void injectMembers(PushNotificationConfigFragment instance) {
        injectViewModelProvider(instance, viewModelProviderProvider.get());
    }

    @InjectedFieldSignature("com.mingle.twine.fragments.settings.PushNotificationConfigFragment.viewModelProvider")
    public static void injectViewModelProvider(PushNotificationConfigFragment instance, ViewModelProvider viewModelProvider) {
        // Assigns without checks, so a null from the supplier ends up in the field; the field must
        // be visible from this package.
        instance.viewModelProvider = viewModelProvider;
    }
}
