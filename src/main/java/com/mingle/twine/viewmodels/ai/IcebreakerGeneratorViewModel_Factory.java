/*
 * Creates IcebreakerGeneratorViewModel objects under Dagger's Factory contract, holding one
 * provider for the Application and one for the UserRepository. The constructor is private, so a
 * factory comes only from create. Each get call reads both providers and hands their values to
 * newInstance, which passes them to the view model's constructor.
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
public final class IcebreakerGeneratorViewModel_Factory implements Factory<IcebreakerGeneratorViewModel> {
    private final Provider<Application> applicationProvider;

    private final Provider<UserRepository> userRepositoryProvider;

    private IcebreakerGeneratorViewModel_Factory(Provider<Application> applicationProvider,
            Provider<UserRepository> userRepositoryProvider) {
        this.applicationProvider = applicationProvider;
        this.userRepositoryProvider = userRepositoryProvider;
    }

    @Override
    public IcebreakerGeneratorViewModel get() {
        // Fresh provider reads on each call mean that two gets give two distinct view models.
        return newInstance(applicationProvider.get(), userRepositoryProvider.get());
    }

    public static IcebreakerGeneratorViewModel_Factory create(Provider<Application> applicationProvider,
            Provider<UserRepository> userRepositoryProvider) {
        return new IcebreakerGeneratorViewModel_Factory(applicationProvider, userRepositoryProvider);
    }

    // Lets callers that already hold both values build the view model without providers.
    public static IcebreakerGeneratorViewModel newInstance(Application application, UserRepository userRepository) {
        return new IcebreakerGeneratorViewModel(application, userRepository);
    }
}
