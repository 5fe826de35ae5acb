/*
 * Builds ViewModels from a map of class keys to injection Providers supplied at construction.
 * create(Class) looks up the exact class first and, if that is absent, scans the entries for the
 * first key that is a subtype of the requested class. When several keys match, the map's iteration
 * order decides which one wins. The two CreationExtras overloads defer to the interface's default
 * implementations.
 */
package com.mingle.twine.base.viewmodels;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.mingle.twine.injection.module.ViewModelModule;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.inject.Provider;

import kotlin.reflect.KClass;

@SuppressWarnings("ALL")
public class ViewModelFactory implements ViewModelProvider.Factory {
    private final Map creators;

    public ViewModelFactory(Map creators) {
        this.creators = creators;
    }

    @NonNull
    @Override
    public ViewModel create(@NonNull KClass kClass, @NonNull CreationExtras creationExtras) {
        return ViewModelProvider.Factory.super.create(kClass, creationExtras);
    }

    @NonNull
    @Override
    public ViewModel create(@NonNull Class aClass, @NonNull CreationExtras creationExtras) {
        return ViewModelProvider.Factory.super.create(aClass, creationExtras);
    }

    @NonNull
    @Override
    public ViewModel create(@NonNull Class modelClass) {
        // An exact key wins over any subtype, so a request for a registered class never reaches
        // the scan.
        Provider creator = (Provider) this.creators.get(modelClass);
        if (creator == null) {
            // Fall back to the first registered model that is a subtype of the requested class
            Iterator iterator = this.creators.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (modelClass.isAssignableFrom((Class) entry.getKey())) {
                    creator = (Provider) entry.getValue();
                    break;
                }
            }
        }

        if (creator == null) {
            // Neither an exact key nor a subtype matched, so creation fails with a message naming
            // the requested class and ViewModelModule.
            throw new IllegalArgumentException(String.format(Locale.US, "unknown model %s, please binds it into %s", modelClass,
                    ViewModelModule.class));
        } else {
            try {
                return (ViewModel) creator.get();
            } catch (Exception e) {
                // Any exception from the provider is wrapped in an unchecked exception, so create
                // keeps the interface's signature.
                throw new RuntimeException(e);
            }
        }
    }
}
