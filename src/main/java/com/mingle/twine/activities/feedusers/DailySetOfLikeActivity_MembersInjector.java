/*
 * Fills the viewModelProvider field of a DailySetOfLikeActivity from a held provider. create wraps
 * that provider, and each injectMembers call asks it for one ViewModelProvider and writes it
 * through the static injectViewModelProvider.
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
public final class DailySetOfLikeActivity_MembersInjector implements MembersInjector<DailySetOfLikeActivity> {
    private final Provider<ViewModelProvider> viewModelProviderProvider;

    private DailySetOfLikeActivity_MembersInjector(Provider<ViewModelProvider> viewModelProviderProvider) {
        this.viewModelProviderProvider = viewModelProviderProvider;
    }

    public static MembersInjector<DailySetOfLikeActivity> create(Provider<ViewModelProvider> viewModelProviderProvider) {
        return new DailySetOfLikeActivity_MembersInjector(viewModelProviderProvider);
    }

    @Override
    public void injectMembers(DailySetOfLikeActivity instance) {
        // The provider is asked again on every call, so whether two activities share one
        // ViewModelProvider depends on how that provider was bound.
        injectViewModelProvider(instance, viewModelProviderProvider.get());
    }

    @InjectedFieldSignature("com.mingle.twine.activities.feedusers.DailySetOfLikeActivity.viewModelProvider")
    public static void injectViewModelProvider(DailySetOfLikeActivity instance, ViewModelProvider viewModelProvider) {
        // This is a plain field write, so the field has to be reachable from this package, and a
        // second injection overwrites the first value.
        instance.viewModelProvider = viewModelProvider;
    }
}
