/*
 * Makes EditProfileLifestyleViewModel objects by resolving an Application and a UserRepository
 * through two providers and forwarding them to the view model's constructor.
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
public final class EditProfileLifestyleViewModel_Factory implements Factory<EditProfileLifestyleViewModel> {
    // Held for the factory's whole life and dereferenced on each get(), so the factory never
    // captures a single Application object itself.
    private final Provider<Application> applicationProvider;

    private final Provider<UserRepository> userRepositoryProvider;

    private EditProfileLifestyleViewModel_Factory(Provider<Application> applicationProvider,
            Provider<UserRepository> userRepositoryProvider) {
        this.applicationProvider = applicationProvider;
        this.userRepositoryProvider = userRepositoryProvider;
    }

    @Override
    public EditProfileLifestyleViewModel get() {
        // No caching happens: calling this twice runs the constructor twice, once with each pair
        // of values the providers return.
        return newInstance(applicationProvider.get(), userRepositoryProvider.get());
    }

    public static EditProfileLifestyleViewModel_Factory create(Provider<Application> applicationProvider,
            Provider<UserRepository> userRepositoryProvider) {
        return new EditProfileLifestyleViewModel_Factory(applicationProvider, userRepositoryProvider);
    }

    // Static helper that get() delegates to; it ignores the stored providers entirely.
    public static EditProfileLifestyleViewModel newInstance(Application application, UserRepository userRepository) {
        return new EditProfileLifestyleViewModel(application, userRepository);
    }
}
