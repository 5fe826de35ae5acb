package com.mingle.twine.injection.component;

import android.app.Application;

import com.mingle.twine.injection.module.AppModule;
import com.mingle.twine.repository.UserRepository;

import javax.inject.Singleton;

import dagger.Component;

/**
 * Application-wide graph; it exposes the Application and the shared UserRepository to the
 * components that depend on it.
 */
@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {
    UserRepository getUserRepository();

    Application getApplication();
}
