/*
 * Builds PushNotificationConfigViewModel instances for Dagger's Factory contract from an
 * Application provider and a UserRepository provider. The constructor is private, so a factory
 * comes only from create. get pulls one value from each provider and hands both to newInstance,
 * which calls the view model's constructor in that argument order.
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
public final class PushNotificationConfigViewModel_Factory implements Factory<PushNotificationConfigViewModel> {
    private final Provider<Application> applicationProvider;

    private final Provider<UserRepository> userRepositoryProvider;

    private PushNotificationConfigViewModel_Factory(Provider<Application> applicationProvider,
            Provider<UserRepository> userRepositoryProvider) {
        this.applicationProvider = applicationProvider;
        this.userRepositoryProvider = userRepositoryProvider;
    }

    @Override
    public PushNotificationConfigViewModel get() {
        // Both providers are asked again on every call, so each get returns a new view model built
        // from whatever the providers supply at that moment.
        return newInstance(applicationProvider.get(), userRepositoryProvider.get());
    }

    public static PushNotificationConfigViewModel_Factory create(Provider<Application> applicationProvider,
            Provider<UserRepository> userRepositoryProvider) {
        return new PushNotificationConfigViewModel_Factory(applicationProvider, userRepositoryProvider);
    }

    // Lets a caller that already holds both values build the view model without any providers.
    public static PushNotificationConfigViewModel newInstance(Application application, UserRepository userRepository) {
        return new PushNotificationConfigViewModel(application, userRepository);
    }
}
