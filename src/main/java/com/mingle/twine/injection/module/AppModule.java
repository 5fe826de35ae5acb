/*
 * Supplies the application-wide bindings from the Application passed to the constructor; the two
 * repositories are @Singleton, so AppComponent creates each once and reuses it.
 */
package com.mingle.twine.injection.module;

import android.app.Application;

import com.mingle.twine.repository.AppRepository;
import com.mingle.twine.repository.UserRepository;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the Application the graph was built with and the app's two repositories.
 */
@Module
public class AppModule {
    private final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    @Provides
    Application provideApplication() {
        return application;
    }

    @Provides
    @Singleton
    AppRepository provideAppRepository() {
        // AppRepository already keeps its own static instance; the @Singleton scope adds the
        // component's cache on top.
        return AppRepository.getInstance();
    }

    @Provides
    @Singleton
    UserRepository provideUserRepository() {
        // Takes its AppRepository from getInstance directly rather than from the AppRepository
        // binding above.
        return new UserRepository(application, AppRepository.getInstance());
    }
}
