/*
 * Supplies AboutMeGeneratorViewModel instances through Dagger's Factory contract from Application
 * and UserRepository providers. Callers obtain the factory through create, because the constructor
 * is private. get reads both providers and forwards the two values to newInstance, which runs the
 * view model's constructor with them in that order.
 */
package com.mingle.twine.viewmodels.ai;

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
public final class AboutMeGeneratorViewModel_Factory implements Factory<AboutMeGeneratorViewModel> {
    private final Provider<Application> applicationProvider;

    private final Provider<UserRepository> userRepositoryProvider;

    private AboutMeGeneratorViewModel_Factory(Provider<Application> applicationProvider,
            Provider<UserRepository> userRepositoryProvider) {
        this.applicationProvider = applicationProvider;
        this.userRepositoryProvider = userRepositoryProvider;
    }

    @Override
    public AboutMeGeneratorViewModel get() {
        // The providers are read on every call, so repeated gets build separate view models.
        return newInstance(applicationProvider.get(), userRepositoryProvider.get());
    }

    public static AboutMeGeneratorViewModel_Factory create(Provider<Application> applicationProvider,
            Provider<UserRepository> userRepositoryProvider) {
        return new AboutMeGeneratorViewModel_Factory(applicationProvider, userRepositoryProvider);
    }

    // Builds directly from ready values and skips the providers.
    public static AboutMeGeneratorViewModel newInstance(Application application, UserRepository userRepository) {
        return new AboutMeGeneratorViewModel(application, userRepository);
    }
}
