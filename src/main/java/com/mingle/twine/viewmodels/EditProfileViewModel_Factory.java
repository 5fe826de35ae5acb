/*
 * Supplies EditProfileViewModel objects, drawing the Application and the UserRepository from two
 * providers at the time each one is requested.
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
public final class EditProfileViewModel_Factory implements Factory<EditProfileViewModel> {
    // Kept unchanged for the factory's lifetime; get() reads it anew on every call.
    private final Provider<Application> applicationProvider;

    private final Provider<UserRepository> userRepositoryProvider;

    private EditProfileViewModel_Factory(Provider<Application> applicationProvider,
            Provider<UserRepository> userRepositoryProvider) {
        this.applicationProvider = applicationProvider;
        this.userRepositoryProvider = userRepositoryProvider;
    }

    @Override
    public EditProfileViewModel get() {
        // The application provider is asked first and the repository provider second, and a fresh
        // view model is returned each time because nothing is cached.
        return newInstance(applicationProvider.get(), userRepositoryProvider.get());
    }

    public static EditProfileViewModel_Factory create(Provider<Application> applicationProvider,
            Provider<UserRepository> userRepositoryProvider) {
        return new EditProfileViewModel_Factory(applicationProvider, userRepositoryProvider);
    }

    // Static, so it works without a factory instance and never touches the stored providers.
    public static EditProfileViewModel newInstance(Application application, UserRepository userRepository) {
        return new EditProfileViewModel(application, userRepository);
    }
}
