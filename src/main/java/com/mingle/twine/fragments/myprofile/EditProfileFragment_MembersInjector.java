/*
 * Dagger-generated injector that fills EditProfileFragment's viewModelProvider field. Each
 * injectMembers call takes a fresh value from the provider and passes it to the static
 * injectViewModelProvider, which writes the field directly, so that field must be reachable from
 * this package.
 */
package com.mingle.twine.fragments.myprofile;

import androidx.lifecycle.ViewModelProvider;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

@QualifierMetadata
@DaggerGenerated
public final class EditProfileFragment_MembersInjector implements MembersInjector<EditProfileFragment> {

    private final Provider<ViewModelProvider> viewModelProviderProvider;

    public EditProfileFragment_MembersInjector(Provider<ViewModelProvider> viewModelProviderProvider) {
        this.viewModelProviderProvider = viewModelProviderProvider;
    }

    @Override
    public void injectMembers(EditProfileFragment instance) {
        injectViewModelProvider(instance, viewModelProviderProvider.get());
    }

    public static void injectViewModelProvider(EditProfileFragment instance, ViewModelProvider viewModelProvider) {
        instance.viewModelProvider = viewModelProvider;
    }
}
