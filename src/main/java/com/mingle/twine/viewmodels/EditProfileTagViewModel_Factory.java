/*
 * Creates EditProfileTagViewModel instances by fetching an Application and a UserRepository from
 * two providers and passing them to the constructor via newInstance().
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
public final class EditProfileTagViewModel_Factory implements Factory<EditProfileTagViewModel> {
    private final Provider<Application> applicationProvider;

    private final Provider<UserRepository> userRepositoryProvider;

    // Reachable only through create(); the providers are saved without any check, so a null one
    // fails with a NullPointerException on the first get().
    private EditProfileTagViewModel_Factory(Provider<Application> applicationProvider,
            Provider<UserRepository> userRepositoryProvider) {
        this.applicationProvider = applicationProvider;
        this.userRepositoryProvider = userRepositoryProvider;
    }

    @Override
    public EditProfileTagViewModel get() {
        // Each call constructs a new view model; whether the dependencies themselves are shared
        // between calls is decided by the providers, not here.
        return newInstance(applicationProvider.get(), userRepositoryProvider.get());
    }

    public static EditProfileTagViewModel_Factory create(Provider<Application> applicationProvider,
            Provider<UserRepository> userRepositoryProvider) {
        return new EditProfileTagViewModel_Factory(applicationProvider, userRepositoryProvider);
    }

    public static EditProfileTagViewModel newInstance(Application application, UserRepository userRepository) {
        return new EditProfileTagViewModel(application, userRepository);
    }
}
