/*
 * Supplies EditProfileLanguagesIKnowViewModel instances by pairing an Application with a
 * UserRepository, each drawn from its own stored provider whenever get() runs.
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
public final class EditProfileLanguagesIKnowViewModel_Factory implements Factory<EditProfileLanguagesIKnowViewModel> {
    private final Provider<Application> applicationProvider;

    private final Provider<UserRepository> userRepositoryProvider;

    // Private so that create() stays the single construction path; no null checks are made, so a
    // missing provider only fails once get() dereferences it.
    private EditProfileLanguagesIKnowViewModel_Factory(Provider<Application> applicationProvider,
            Provider<UserRepository> userRepositoryProvider) {
        this.applicationProvider = applicationProvider;
        this.userRepositoryProvider = userRepositoryProvider;
    }

    @Override
    public EditProfileLanguagesIKnowViewModel get() {
        // Evaluation order is application first, repository second; a fresh view model is built on
        // each call since nothing is stored.
        return newInstance(applicationProvider.get(), userRepositoryProvider.get());
    }

    public static EditProfileLanguagesIKnowViewModel_Factory create(Provider<Application> applicationProvider,
            Provider<UserRepository> userRepositoryProvider) {
        return new EditProfileLanguagesIKnowViewModel_Factory(applicationProvider, userRepositoryProvider);
    }

    // Usable without any factory, for example to construct the view model by hand with
    // dependencies already in hand.
    public static EditProfileLanguagesIKnowViewModel newInstance(Application application, UserRepository userRepository) {
        return new EditProfileLanguagesIKnowViewModel(application, userRepository);
    }
}
