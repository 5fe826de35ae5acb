package com.mingle.twine.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * Scope of ConfigPersistentComponent. Dagger lets a component depend on the @Singleton
 * AppComponent only when it has a scope of its own.
 */
@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfigPersistent {
}
