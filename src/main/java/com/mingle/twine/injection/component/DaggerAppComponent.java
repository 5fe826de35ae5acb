/*
 * Builds the AppComponent from an AppModule, which must be passed to the builder before build. The
 * component sets up its repository providers once, when it is created. It wraps them in
 * DoubleCheck, so each repository is created on the first request and then reused for that
 * component. getApplication asks the module on every call and caches nothing.
 */
package com.mingle.twine.injection.component;

import android.app.Application;

import com.mingle.twine.injection.module.AppModule;
import com.mingle.twine.injection.module.AppModule_ProvideAppRepositoryFactory;
import com.mingle.twine.injection.module.AppModule_ProvideApplicationFactory;
import com.mingle.twine.injection.module.AppModule_ProvideUserRepositoryFactory;
import com.mingle.twine.repository.UserRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

@DaggerGenerated
public final class DaggerAppComponent {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private AppModule appModule;

        private Builder() {
        }

        public Builder appModule(AppModule appModule) {
            // A null module fails here, at the setter, not later when build is called.
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }

        public AppComponent build() {
            // build throws if appModule was never called, so no component exists without a module.
            Preconditions.checkBuilderRequirement(appModule, AppModule.class);
            return new AppComponentImpl(appModule);
        }
    }

    private static final class AppComponentImpl implements AppComponent {
        private final AppModule appModule;

        private final AppComponentImpl appComponentImpl = this;

        private Provider appRepositoryProvider;

        private Provider userRepositoryProvider;

        private AppComponentImpl(AppModule appModuleParam) {
            this.appModule = appModuleParam;
            initialize(appModuleParam);
        }

        private void initialize(final AppModule appModuleParam) {
            // DoubleCheck caches the first value the factory returns, so later get calls on this
            // component return the same instance.
            this.appRepositoryProvider = DoubleCheck.provider(AppModule_ProvideAppRepositoryFactory.create(appModuleParam));
            this.userRepositoryProvider = DoubleCheck.provider(AppModule_ProvideUserRepositoryFactory.create(appModuleParam));
        }

        @Override
        public UserRepository getUserRepository() {
            // The provider field has no type argument, so get returns Object and the result is
            // cast to UserRepository.
            return (UserRepository) userRepositoryProvider.get();
        }

        @Override
        public Application getApplication() {
            // This goes through the module on every call instead of a cached provider, so it
            // returns whatever the module provides each time.
            return AppModule_ProvideApplicationFactory.provideApplication(appModule);
        }
    }
}
