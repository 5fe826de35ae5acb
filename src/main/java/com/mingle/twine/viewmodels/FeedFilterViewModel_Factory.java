/*
 * Turns an Application provider and a UserRepository provider into FeedFilterViewModel objects,
 * reading both providers afresh on each request.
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
public final class FeedFilterViewModel_Factory implements Factory<FeedFilterViewModel> {
    // Final, assigned once and dereferenced on every get(), so a null value here surfaces as a
    // NullPointerException only when the first view model is requested.
    private final Provider<Application> applicationProvider;

    private final Provider<UserRepository> userRepositoryProvider;

    private FeedFilterViewModel_Factory(Provider<Application> applicationProvider,
            Provider<UserRepository> userRepositoryProvider) {
        this.applicationProvider = applicationProvider;
        this.userRepositoryProvider = userRepositoryProvider;
    }

    @Override
    public FeedFilterViewModel get() {
        // Two calls yield two distinct view models, because construction happens here each time
        // and the result is not stored.
        return newInstance(applicationProvider.get(), userRepositoryProvider.get());
    }

    // Public wrapper around the private constructor.
    public static FeedFilterViewModel_Factory create(Provider<Application> applicationProvider,
            Provider<UserRepository> userRepositoryProvider) {
        return new FeedFilterViewModel_Factory(applicationProvider, userRepositoryProvider);
    }

    public static FeedFilterViewModel newInstance(Application application, UserRepository userRepository) {
        return new FeedFilterViewModel(application, userRepository);
    }
}
