/*
 * Produces EditProfileBasicsViewModel objects by resolving an Application and a UserRepository
 * from its providers and handing both to the constructor through newInstance().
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
public final class EditProfileBasicsViewModel_Factory implements Factory<EditProfileBasicsViewModel> {
    private final Provider<Application> applicationProvider;

    private final Provider<UserRepository> userRepositoryProvider;

    private EditProfileBasicsViewModel_Factory(Provider<Application> applicationProvider,
            Provider<UserRepository> userRepositoryProvider) {
        this.applicationProvider = applicationProvider;
        this.userRepositoryProvider = userRepositoryProvider;
    }

    @Override
    public EditProfileBasicsViewModel get() {
        // Every call runs the constructor again, so two requests yield two distinct view models
        // even when both providers return the same shared objects.
        return newInstance(applicationProvider.get(), userRepositoryProvider.get());
    }

    public static EditProfileBasicsViewModel_Factory create(Provider<Application> applicationProvider,
            Provider<UserRepository> userRepositoryProvider) {
        return new EditProfileBasicsViewModel_Factory(applicationProvider, userRepositoryProvider);
    }

    // Static and independent of any provider, so callers that already hold the two dependencies
    // can build the view model directly without a factory instance.
    public static EditProfileBasicsViewModel newInstance(Application application, UserRepository userRepository) {
        return new EditProfileBasicsViewModel(application, userRepository);
    }
}
