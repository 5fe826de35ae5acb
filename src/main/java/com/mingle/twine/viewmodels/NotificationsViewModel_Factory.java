/*
 * Supplies NotificationsViewModel instances, taking their single dependency, the Application, from
 * a stored provider on every request.
 */
package com.mingle.twine.viewmodels;

import android.app.Application;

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
public final class NotificationsViewModel_Factory implements Factory<NotificationsViewModel> {
    private final Provider<Application> applicationProvider;

    // Private so that create() is the only way in; the provider is stored unchecked and first
    // dereferenced in get().
    private NotificationsViewModel_Factory(Provider<Application> applicationProvider) {
        this.applicationProvider = applicationProvider;
    }

    @Override
    public NotificationsViewModel get() {
        // Builds a new view model per call; whether the Application object is shared depends on
        // the provider.
        return newInstance(applicationProvider.get());
    }

    public static NotificationsViewModel_Factory create(Provider<Application> applicationProvider) {
        return new NotificationsViewModel_Factory(applicationProvider);
    }

    public static NotificationsViewModel newInstance(Application application) {
        return new NotificationsViewModel(application);
    }
}
