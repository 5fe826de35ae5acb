/*
 * Creates EditProfileInterestViewModel objects from an Application and a UserRepository, both
 * fetched from providers when get() is called rather than when the factory is made.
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
public final class EditProfileInterestViewModel_Factory implements Factory<EditProfileInterestViewModel> {
    private final Provider<Application> applicationProvider;

    private final Provider<UserRepository> userRepositoryProvider;

    private EditProfileInterestViewModel_Factory(Provider<Application> applicationProvider,
            Provider<UserRepository> userRepositoryProvider) {
        this.applicationProvider = applicationProvider;
        this.userRepositoryProvider = userRepositoryProvider;
    }

    @Override
    public EditProfileInterestViewModel get() {
        // Because the providers are read here and not in the constructor, a provider that hands
        // out different objects per call gives each view model its own dependencies.
        return newInstance(applicationProvider.get(), userRepositoryProvider.get());
    }

    // Sole public entry point for building the factory; the providers are passed through
    // unchanged.
    public static EditProfileInterestViewModel_Factory create(Provider<Application> applicationProvider,
            Provider<UserRepository> userRepositoryProvider) {
        return new EditProfileInterestViewModel_Factory(applicationProvider, userRepositoryProvider);
    }

    public static EditProfileInterestViewModel newInstance(Application application, UserRepository userRepository) {
        return new EditProfileInterestViewModel(application, userRepository);
    }
}
