/*
 * Exposes AppModule.provideAppRepository as a Factory: each get calls the module method and
 * rejects a null result. The Singleton caching recorded in the scope metadata is left to the
 * component that wraps this factory.
 */
package com.mingle.twine.injection.module;

import com.mingle.twine.repository.AppRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Records the binding's Singleton scope; this class itself caches nothing.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_ProvideAppRepositoryFactory implements Factory<AppRepository> {
    private final AppModule module;

    private AppModule_ProvideAppRepositoryFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public AppRepository get() {
        return provideAppRepository(module);
    }

    public static AppModule_ProvideAppRepositoryFactory create(AppModule module) {
        return new AppModule_ProvideAppRepositoryFactory(module);
    }

    public static AppRepository provideAppRepository(AppModule instance) {
        // A null repository from the module throws here rather than being injected.
        return Preconditions.checkNotNullFromProvides(instance.provideAppRepository());
    }
}
