/*
 * Fills FeedFilterActivity's viewModelProvider from a held provider. create wraps the provider,
 * and each injectMembers call takes one value from it and assigns it.
 */
package com.mingle.twine.activities.feedusers;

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
public final class FeedFilterActivity_MembersInjector implements MembersInjector<FeedFilterActivity> {
    private final Provider<ViewModelProvider> viewModelProviderProvider;

    private FeedFilterActivity_MembersInjector(Provider<ViewModelProvider> viewModelProviderProvider) {
        this.viewModelProviderProvider = viewModelProviderProvider;
    }

    public static MembersInjector<FeedFilterActivity> create(Provider<ViewModelProvider> viewModelProviderProvider) {
        return new FeedFilterActivity_MembersInjector(viewModelProviderProvider);
    }

    @Override
    public void injectMembers(FeedFilterActivity instance) {
        // The provider is asked once per injected activity, so each injection may receive a
        // different instance depending on its binding.
        injectViewModelProvider(instance, viewModelProviderProvider.get());
    }

    @InjectedFieldSignature("com.mingle.twine.activities.feedusers.FeedFilterActivity.viewModelProvider")
    public static void injectViewModelProvider(FeedFilterActivity instance, ViewModelProvider viewModelProvider) {
        // The lateinit property exposes its backing field with the setter's public visibility,
        // which lets this static method assign it directly.
        instance.viewModelProvider = viewModelProvider;
    }
}
