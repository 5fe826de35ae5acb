/*
 * Produces MeViewModel instances by fetching an Application and a UserRepository from two
 * providers and passing both to the constructor.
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
public final class MeViewModel_Factory implements Factory<MeViewModel> {
    private final Provider<Application> applicationProvider;

    private final Provider<UserRepository> userRepositoryProvider;

    // Only create() can call this; the providers are kept as given, so a null provider is not
    // detected until get() dereferences it.
    private MeViewModel_Factory(Provider<Application> applicationProvider,
            Provider<UserRepository> userRepositoryProvider) {
        this.applicationProvider = applicationProvider;
        this.userRepositoryProvider = userRepositoryProvider;
    }

    @Override
    public MeViewModel get() {
        // The Application is resolved before the repository because arguments are evaluated left
        // to right, and each call returns a new view model.
        return newInstance(applicationProvider.get(), userRepositoryProvider.get());
    }

    public static MeViewModel_Factory create(Provider<Application> applicationProvider,
            Provider<UserRepository> userRepositoryProvider) {
        return new MeViewModel_Factory(applicationProvider, userRepositoryProvider);
    }

    public static MeViewModel newInstance(Application application, UserRepository userRepository) {
        return new MeViewModel(application, userRepository);
    }
}
