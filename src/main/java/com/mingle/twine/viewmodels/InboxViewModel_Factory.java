/*
 * Supplies InboxViewModel objects whose only dependency, the Application, is fetched from one
 * stored provider each time get() is called.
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
public final class InboxViewModel_Factory implements Factory<InboxViewModel> {
    private final Provider<Application> applicationProvider;

    private InboxViewModel_Factory(Provider<Application> applicationProvider) {
        this.applicationProvider = applicationProvider;
    }

    @Override
    public InboxViewModel get() {
        // No UserRepository is involved here; each call reads the provider once and constructs a
        // new view model without caching it.
        return newInstance(applicationProvider.get());
    }

    public static InboxViewModel_Factory create(Provider<Application> applicationProvider) {
        return new InboxViewModel_Factory(applicationProvider);
    }

    // Static constructor wrapper usable without a factory instance.
    public static InboxViewModel newInstance(Application application) {
        return new InboxViewModel(application);
    }
}
