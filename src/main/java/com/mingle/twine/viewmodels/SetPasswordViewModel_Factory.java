/*
 * Supplies SetPasswordViewModel instances through Dagger's Factory contract from a single
 * Application provider. create wraps the provider, since the constructor is private. Each get
 * reads the provider once and passes the result to newInstance, which calls the view model's
 * constructor.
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
public final class SetPasswordViewModel_Factory implements Factory<SetPasswordViewModel> {
    private final Provider<Application> applicationProvider;

    private SetPasswordViewModel_Factory(Provider<Application> applicationProvider) {
        this.applicationProvider = applicationProvider;
    }

    @Override
    public SetPasswordViewModel get() {
        return newInstance(applicationProvider.get());
    }

    public static SetPasswordViewModel_Factory create(Provider<Application> applicationProvider) {
        return new SetPasswordViewModel_Factory(applicationProvider);
    }

    // Usable without a factory when the Application is already at hand.
    public static SetPasswordViewModel newInstance(Application application) {
        return new SetPasswordViewModel(application);
    }
}
