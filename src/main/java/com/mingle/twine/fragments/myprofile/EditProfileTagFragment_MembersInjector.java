/*
 * Injects the viewModelProvider field of an EditProfileTagFragment. The injector keeps the
 * ViewModelProvider supplier given to create, and injectMembers asks it for one value per fragment
 * and writes it through injectViewModelProvider. That method is static, so it can also set a value
 * the caller already has.
 */
package com.mingle.twine.fragments.myprofile;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class EditProfileTagFragment_MembersInjector implements MembersInjector<EditProfileTagFragment> {
    private final Provider<ViewModelProvider> viewModelProviderProvider;

    private EditProfileTagFragment_MembersInjector(Provider<ViewModelProvider> viewModelProviderProvider) {
        this.viewModelProviderProvider = viewModelProviderProvider;
    }

    public static MembersInjector<EditProfileTagFragment> create(Provider<ViewModelProvider> viewModelProviderProvider) {
        return new EditProfileTagFragment_MembersInjector(viewModelProviderProvider);
    }

    @Override
    public void injectMembers(EditProfileTagFragment instance) {
        // Fetched at injection time, not when the injector is created.
        injectViewModelProvider(instance, viewModelProviderProvider.get());
    }

    @InjectedFieldSignature("com.mingle.twine.fragments.myprofile.EditProfileTagFragment.viewModelProvider")
    public static void injectViewModelProvider(EditProfileTagFragment instance, ViewModelProvider viewModelProvider) {
        // Needs the field reachable from this package in order to compile.
        instance.viewModelProvider = viewModelProvider;
    }
}
