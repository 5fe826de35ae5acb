/*
 * Injects a ViewModelProvider into the viewModelProvider field of an EditProfileLifestyleFragment.
 * The supplier passed to create is kept for the injector's lifetime, and each injectMembers call
 * fetches a value from it and writes it through the static setter.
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
public final class EditProfileLifestyleFragment_MembersInjector implements MembersInjector<EditProfileLifestyleFragment> {
    private final Provider<ViewModelProvider> viewModelProviderProvider;

    private EditProfileLifestyleFragment_MembersInjector(Provider<ViewModelProvider> viewModelProviderProvider) {
        this.viewModelProviderProvider = viewModelProviderProvider;
    }

    public static MembersInjector<EditProfileLifestyleFragment> create(Provider<ViewModelProvider> viewModelProviderProvider) {
        return new EditProfileLifestyleFragment_MembersInjector(viewModelProviderProvider);
    }

    @Override
    public void injectMembers(EditProfileLifestyleFragment instance) {
        // The supplier is read here, at injection time, so every injected fragment gets whatever
        // it returns on that call.
        injectViewModelProvider(instance, viewModelProviderProvider.get());
    }

    @InjectedFieldSignature("com.mingle.twine.fragments.myprofile.EditProfileLifestyleFragment.viewModelProvider")
    public static void injectViewModelProvider(EditProfileLifestyleFragment instance, ViewModelProvider viewModelProvider) {
        // A plain assignment that needs the field to be visible from this package.
        instance.viewModelProvider = viewModelProvider;
    }
}
