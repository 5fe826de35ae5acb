/*
 * Writes a ViewModelProvider into an AccountSettingsFragment's viewModelProvider field. create
 * wraps the supplier behind a private constructor, and injectMembers calls the supplier once per
 * fragment and delegates to the static setter, which callers can also invoke directly.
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
public final class AccountSettingsFragment_MembersInjector implements MembersInjector<AccountSettingsFragment> {
    private final Provider<ViewModelProvider> viewModelProviderProvider;

    private AccountSettingsFragment_MembersInjector(Provider<ViewModelProvider> viewModelProviderProvider) {
        this.viewModelProviderProvider = viewModelProviderProvider;
    }

    // Builds the injector without touching the supplier.
    public static MembersInjector<AccountSettingsFragment> create(Provider<ViewModelProvider> viewModelProviderProvider) {
        return new AccountSettingsFragment_MembersInjector(viewModelProviderProvider);
    }

    @Override
    public void injectMembers(AccountSettingsFragment instance) {
        // The supplier is asked again on every call, so injecting the same fragment twice stores
        // whatever the second call returns.
        injectViewModelProvider(instance, viewModelProviderProvider.get());
    }

    @InjectedFieldSignature("com.mingle.twine.fragments.settings.AccountSettingsFragment.viewModelProvider")
    public static void injectViewModelProvider(AccountSettingsFragment instance, ViewModelProvider viewModelProvider) {
        instance.viewModelProvider = viewModelProvider;
    }
}
