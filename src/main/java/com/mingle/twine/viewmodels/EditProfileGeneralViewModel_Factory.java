/*
 * Turns two providers, one for the Application and one for the UserRepository, into
 * EditProfileGeneralViewModel instances on demand.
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
public final class EditProfileGeneralViewModel_Factory implements Factory<EditProfileGeneralViewModel> {
    // Fixed at construction and read on every get(); the factory never replaces it, so the same
    // provider pair serves all requests.
    private final Provider<Application> applicationProvider;

    private final Provider<UserRepository> userRepositoryProvider;

    private EditProfileGeneralViewModel_Factory(Provider<Application> applicationProvider,
            Provider<UserRepository> userRepositoryProvider) {
        this.applicationProvider = applicationProvider;
        this.userRepositoryProvider = userRepositoryProvider;
    }

    @Override
    public EditProfileGeneralViewModel get() {
        // Asks the Application provider first and the repository provider second, then delegates
        // to newInstance(), giving a fresh view model per call.
        return newInstance(applicationProvider.get(), userRepositoryProvider.get());
    }

    // The constructor is private, so this is the only way to obtain a factory; it wraps the
    // providers without validating them.
    public static EditProfileGeneralViewModel_Factory create(Provider<Application> applicationProvider,
            Provider<UserRepository> userRepositoryProvider) {
        return new EditProfileGeneralViewModel_Factory(applicationProvider, userRepositoryProvider);
    }

    public static EditProfileGeneralViewModel newInstance(Application application, UserRepository userRepository) {
        return new EditProfileGeneralViewModel(application, userRepository);
    }
}
