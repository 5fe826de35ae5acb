/*
 * Writes a ViewModelProvider into the package-visible viewModelProvider field of an
 * AccountSettingsActivity. create wraps the held Provider, and each injectMembers call asks that
 * provider for a value and hands it to the static setter.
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
public final class AccountSettingsActivity_MembersInjector implements MembersInjector<AccountSettingsActivity> {
    private final Provider<ViewModelProvider> viewModelProviderProvider;

    private AccountSettingsActivity_MembersInjector(Provider<ViewModelProvider> viewModelProviderProvider) {
        this.viewModelProviderProvider = viewModelProviderProvider;
    }

    public static MembersInjector<AccountSettingsActivity> create(Provider<ViewModelProvider> viewModelProviderProvider) {
        return new AccountSettingsActivity_MembersInjector(viewModelProviderProvider);
    }

    @Override
    public void injectMembers(AccountSettingsActivity instance) {
        // The provider is asked afresh on each injection, so whether two activities share one
        // ViewModelProvider depends on how that provider is bound.
        injectViewModelProvider(instance, viewModelProviderProvider.get());
    }

    @InjectedFieldSignature("com.mingle.twine.activities.settings.AccountSettingsActivity.viewModelProvider")
    public static void injectViewModelProvider(AccountSettingsActivity instance, ViewModelProvider viewModelProvider) {
        // This direct write relies on the field being non-private and in the same package; making
        // it private would break this assignment.
        instance.viewModelProvider = viewModelProvider;
    }
}
