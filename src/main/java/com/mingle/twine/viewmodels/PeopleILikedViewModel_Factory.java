/*
 * Produces PeopleILikedViewModel objects whose only dependency is the Application, read from one
 * provider each time get() runs.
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
public final class PeopleILikedViewModel_Factory implements Factory<PeopleILikedViewModel> {
    private final Provider<Application> applicationProvider;

    private PeopleILikedViewModel_Factory(Provider<Application> applicationProvider) {
        this.applicationProvider = applicationProvider;
    }

    @Override
    public PeopleILikedViewModel get() {
        // No result is stored, so each call yields a distinct view model built from whatever the
        // provider returns at that moment.
        return newInstance(applicationProvider.get());
    }

    public static PeopleILikedViewModel_Factory create(Provider<Application> applicationProvider) {
        return new PeopleILikedViewModel_Factory(applicationProvider);
    }

    // Static helper that lets callers construct the view model directly from an Application they
    // already hold.
    public static PeopleILikedViewModel newInstance(Application application) {
        return new PeopleILikedViewModel(application);
    }
}
