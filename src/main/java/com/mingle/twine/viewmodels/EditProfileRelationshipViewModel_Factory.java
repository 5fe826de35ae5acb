/*
 * Hands out EditProfileRelationshipViewModel instances, each built from the Application and
 * UserRepository that its two providers return at request time.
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
public final class EditProfileRelationshipViewModel_Factory implements Factory<EditProfileRelationshipViewModel> {
    private final Provider<Application> applicationProvider;

    private final Provider<UserRepository> userRepositoryProvider;

    // Stores the providers as passed; the constructor is private, so outside code must go through
    // create(), and a null provider is not caught until get() runs.
    private EditProfileRelationshipViewModel_Factory(Provider<Application> applicationProvider,
            Provider<UserRepository> userRepositoryProvider) {
        this.applicationProvider = applicationProvider;
        this.userRepositoryProvider = userRepositoryProvider;
    }

    @Override
    public EditProfileRelationshipViewModel get() {
        // Left-to-right argument evaluation means the application provider is always queried
        // before the repository provider, and each call yields a new view model.
        return newInstance(applicationProvider.get(), userRepositoryProvider.get());
    }

    public static EditProfileRelationshipViewModel_Factory create(Provider<Application> applicationProvider,
            Provider<UserRepository> userRepositoryProvider) {
        return new EditProfileRelationshipViewModel_Factory(applicationProvider, userRepositoryProvider);
    }

    public static EditProfileRelationshipViewModel newInstance(Application application, UserRepository userRepository) {
        return new EditProfileRelationshipViewModel(application, userRepository);
    }
}
