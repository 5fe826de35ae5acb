/*
 * Fills the viewModelProvider field of a PushNotificationConfigActivity. The static create wraps a
 * Provider, and injectMembers pulls one value from it per call and passes it to
 * injectViewModelProvider, which assigns the field directly.
 */
package com.mingle.twine.activities.settings;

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
public final class PushNotificationConfigActivity_MembersInjector implements MembersInjector<PushNotificationConfigActivity> {
    private final Provider<ViewModelProvider> viewModelProviderProvider;

    private PushNotificationConfigActivity_MembersInjector(Provider<ViewModelProvider> viewModelProviderProvider) {
        this.viewModelProviderProvider = viewModelProviderProvider;
    }

    public static MembersInjector<PushNotificationConfigActivity> create(Provider<ViewModelProvider> viewModelProviderProvider) {
        return new PushNotificationConfigActivity_MembersInjector(viewModelProviderProvider);
    }

    @Override
    public void injectMembers(PushNotificationConfigActivity instance) {
        // Each call reads the provider again, so injecting twice may assign a different instance,
        // depending on the provider's binding.
        injectViewModelProvider(instance, viewModelProviderProvider.get());
    }

    @InjectedFieldSignature("com.mingle.twine.activities.settings.PushNotificationConfigActivity.viewModelProvider")
    public static void injectViewModelProvider(PushNotificationConfigActivity instance, ViewModelProvider viewModelProvider) {
        // A plain field assignment; it needs the field to stay visible to this class in the same
        // package.
        instance.viewModelProvider = viewModelProvider;
    }
}
