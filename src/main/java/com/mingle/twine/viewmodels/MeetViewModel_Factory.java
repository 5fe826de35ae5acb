/*
 * Creates MeetViewModel objects on demand, drawing an Application and a UserRepository from its
 * two providers at request time rather than at construction.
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
public final class MeetViewModel_Factory implements Factory<MeetViewModel> {
    private final Provider<Application> applicationProvider;

    // Read on every get() and never reassigned, so the same provider serves all view models made
    // by this factory.
    private final Provider<UserRepository> userRepositoryProvider;

    private MeetViewModel_Factory(Provider<Application> applicationProvider,
            Provider<UserRepository> userRepositoryProvider) {
        this.applicationProvider = applicationProvider;
        this.userRepositoryProvider = userRepositoryProvider;
    }

    @Override
    public MeetViewModel get() {
        // Nothing is cached: each call queries both providers, application first, and runs the
        // constructor again.
        return newInstance(applicationProvider.get(), userRepositoryProvider.get());
    }

    public static MeetViewModel_Factory create(Provider<Application> applicationProvider,
            Provider<UserRepository> userRepositoryProvider) {
        return new MeetViewModel_Factory(applicationProvider, userRepositoryProvider);
    }

    // Needs no factory instance and ignores the stored providers.
    public static MeetViewModel newInstance(Application application, UserRepository userRepository) {
        return new MeetViewModel(application, userRepository);
    }
}
