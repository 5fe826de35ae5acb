/*
 * Supplies AccountSettingsViewModel objects to the dependency graph by pulling an Application and
 * a UserRepository from two stored providers and passing them to the view model's constructor.
 */
package com.mingle.twine.viewmodels;

import android.app.Application;

import com.mingle.twine.repository.UserRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Each call to get() builds a new view model, and the class keeps no instance of it, so any
 * sharing must come from whatever holds this factory.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AccountSettingsViewModel_Factory implements Factory<AccountSettingsViewModel> {
    private final Provider<Application> applicationProvider;

    private final Provider<UserRepository> userRepositoryProvider;

    private AccountSettingsViewModel_Factory(Provider<Application> applicationProvider,
            Provider<UserRepository> userRepositoryProvider) {
        this.applicationProvider = applicationProvider;
        this.userRepositoryProvider = userRepositoryProvider;
    }

    @Override
    public AccountSettingsViewModel get() {
        // Arguments are evaluated left to right, so the Application provider is asked before the
        // repository provider on every call.
        return newInstance(applicationProvider.get(), userRepositoryProvider.get());
    }

    public static AccountSettingsViewModel_Factory create(Provider<Application> applicationProvider,
            Provider<UserRepository> userRepositoryProvider) {
        return new AccountSettingsViewModel_Factory(applicationProvider, userRepositoryProvider);
    }

    public static AccountSettingsViewModel newInstance(Application application, UserRepository userRepository) {
        return new AccountSettingsViewModel(application, userRepository);
    }
}
