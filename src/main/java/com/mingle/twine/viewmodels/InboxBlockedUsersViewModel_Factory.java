/*
 * Provides InboxBlockedUsersViewModel instances by obtaining an Application and a UserRepository
 * from two providers and forwarding them to the view model's constructor.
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
public final class InboxBlockedUsersViewModel_Factory implements Factory<InboxBlockedUsersViewModel> {
    private final Provider<Application> applicationProvider;

    private final Provider<UserRepository> userRepositoryProvider;

    // Private, so instances come only from create(); the providers are stored as is and nothing
    // here checks them.
    private InboxBlockedUsersViewModel_Factory(Provider<Application> applicationProvider,
            Provider<UserRepository> userRepositoryProvider) {
        this.applicationProvider = applicationProvider;
        this.userRepositoryProvider = userRepositoryProvider;
    }

    @Override
    public InboxBlockedUsersViewModel get() {
        // Java evaluates these arguments left to right, so the application provider runs before
        // the repository provider, and a new view model results from every call.
        return newInstance(applicationProvider.get(), userRepositoryProvider.get());
    }

    public static InboxBlockedUsersViewModel_Factory create(Provider<Application> applicationProvider,
            Provider<UserRepository> userRepositoryProvider) {
        return new InboxBlockedUsersViewModel_Factory(applicationProvider, userRepositoryProvider);
    }

    // Builds the view model directly from explicit arguments, independent of any factory state.
    public static InboxBlockedUsersViewModel newInstance(Application application, UserRepository userRepository) {
        return new InboxBlockedUsersViewModel(application, userRepository);
    }
}
