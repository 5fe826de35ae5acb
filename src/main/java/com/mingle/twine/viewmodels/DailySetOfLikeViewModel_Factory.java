/*
 * Builds DailySetOfLikeViewModel instances for the injection graph, reading an Application and a
 * UserRepository from two providers each time one is requested.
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
public final class DailySetOfLikeViewModel_Factory implements Factory<DailySetOfLikeViewModel> {
    private final Provider<Application> applicationProvider;

    private final Provider<UserRepository> userRepositoryProvider;

    // Only reachable through create(); the two providers are kept as given and not checked, so a
    // null one surfaces as a NullPointerException on the first get().
    private DailySetOfLikeViewModel_Factory(Provider<Application> applicationProvider,
            Provider<UserRepository> userRepositoryProvider) {
        this.applicationProvider = applicationProvider;
        this.userRepositoryProvider = userRepositoryProvider;
    }

    @Override
    public DailySetOfLikeViewModel get() {
        // Nothing is cached between calls, and the application provider is consulted before the
        // repository provider because Java evaluates arguments left to right.
        return newInstance(applicationProvider.get(), userRepositoryProvider.get());
    }

    public static DailySetOfLikeViewModel_Factory create(Provider<Application> applicationProvider,
            Provider<UserRepository> userRepositoryProvider) {
        return new DailySetOfLikeViewModel_Factory(applicationProvider, userRepositoryProvider);
    }

    public static DailySetOfLikeViewModel newInstance(Application application, UserRepository userRepository) {
        return new DailySetOfLikeViewModel(application, userRepository);
    }
}
