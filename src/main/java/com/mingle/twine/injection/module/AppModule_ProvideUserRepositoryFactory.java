/*
 * Exposes AppModule.provideUserRepository as a Factory. Each get calls the module method, which
 * builds a new UserRepository, so there is one shared instance only through the component's
 * singleton caching, recorded in the metadata.
 */
package com.mingle.twine.injection.module;

import com.mingle.twine.repository.UserRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Records the Singleton scope for the component; calling get here directly creates a fresh
 * repository each time.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_ProvideUserRepositoryFactory implements Factory<UserRepository> {
    private final AppModule module;

    private AppModule_ProvideUserRepositoryFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public UserRepository get() {
        return provideUserRepository(module);
    }

    public static AppModule_ProvideUserRepositoryFactory create(AppModule module) {
        return new AppModule_ProvideUserRepositoryFactory(module);
    }

    public static UserRepository provideUserRepository(AppModule instance) {
        // A null from the module method throws here instead of flowing into an injected field.
        return Preconditions.checkNotNullFromProvides(instance.provideUserRepository());
    }
}
