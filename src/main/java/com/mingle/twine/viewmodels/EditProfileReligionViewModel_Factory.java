/*
 * Produces EditProfileReligionViewModel objects for injection, resolving an Application and a
 * UserRepository from stored providers on every request.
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
public final class EditProfileReligionViewModel_Factory implements Factory<EditProfileReligionViewModel> {
    // Final and set once in the constructor, so this factory is bound to one provider pair for its
    // lifetime.
    private final Provider<Application> applicationProvider;

    private final Provider<UserRepository> userRepositoryProvider;

    private EditProfileReligionViewModel_Factory(Provider<Application> applicationProvider,
            Provider<UserRepository> userRepositoryProvider) {
        this.applicationProvider = applicationProvider;
        this.userRepositoryProvider = userRepositoryProvider;
    }

    @Override
    public EditProfileReligionViewModel get() {
        // Pulls both dependencies, application first, then calls newInstance(); since the result
        // is not kept, repeated calls produce separate view models.
        return newInstance(applicationProvider.get(), userRepositoryProvider.get());
    }

    // Only way to build the factory from outside, as the constructor is private; the arguments are
    // not checked.
    public static EditProfileReligionViewModel_Factory create(Provider<Application> applicationProvider,
            Provider<UserRepository> userRepositoryProvider) {
        return new EditProfileReligionViewModel_Factory(applicationProvider, userRepositoryProvider);
    }

    public static EditProfileReligionViewModel newInstance(Application application, UserRepository userRepository) {
        return new EditProfileReligionViewModel(application, userRepository);
    }
}
