/*
 * Builds EncounterViewModel instances from an Application and a UserRepository, resolving both
 * through stored providers whenever get() is invoked.
 */
package com.mingle.twine.viewmodels;

import android.app.Application;

import com.mingle.twine.repository.UserRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class EncounterViewModel_Factory implements Factory<EncounterViewModel> {
    private final Provider<Application> applicationProvider;

    private final Provider<UserRepository> userRepositoryProvider;

    // The private constructor leaves create() as the sole path; the providers are kept exactly as
    // given, with no validation.
    private EncounterViewModel_Factory(Provider<Application> applicationProvider,
            Provider<UserRepository> userRepositoryProvider) {
        this.applicationProvider = applicationProvider;
        this.userRepositoryProvider = userRepositoryProvider;
    }

    @Override
    public EncounterViewModel get() {
        // Calls both providers in argument order, application then repository, and constructs a
        // new view model on every invocation rather than reusing one.
        return newInstance(applicationProvider.get(), userRepositoryProvider.get());
    }

    public static EncounterViewModel_Factory create(Provider<Application> applicationProvider,
            Provider<UserRepository> userRepositoryProvider) {
        return new EncounterViewModel_Factory(applicationProvider, userRepositoryProvider);
    }

    // Lets callers that already hold both dependencies skip the providers altogether.
    public static EncounterViewModel newInstance(Application application, UserRepository userRepository) {
        return new EncounterViewModel(application, userRepository);
    }
}
