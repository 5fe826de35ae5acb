/*
 * Assigns EditProfileGeneralFragment's viewModelProvider field. create is the only way in, because
 * the constructor is private, and it keeps the given Provider. Every injectMembers call fetches a
 * value from that Provider and sends it to the static injectViewModelProvider. That method is the
 * one place where the field is written, and it can be called alone when a value is already at
 * hand.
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
public final class EditProfileGeneralFragment_MembersInjector implements MembersInjector<EditProfileGeneralFragment> {
    private final Provider<ViewModelProvider> viewModelProviderProvider;

    private EditProfileGeneralFragment_MembersInjector(Provider<ViewModelProvider> viewModelProviderProvider) {
        this.viewModelProviderProvider = viewModelProviderProvider;
    }

    public static MembersInjector<EditProfileGeneralFragment> create(Provider<ViewModelProvider> viewModelProviderProvider) {
        return new EditProfileGeneralFragment_MembersInjector(viewModelProviderProvider);
    }

    @Override
    public void injectMembers(EditProfileGeneralFragment instance) {
        // The fetch happens per call to injectMembers, not once when create runs.
        injectViewModelProvider(instance, viewModelProviderProvider.get());
    }

    @InjectedFieldSignature("com.mingle.twine.fragments.myprofile.EditProfileGeneralFragment.viewModelProvider")
    public static void injectViewModelProvider(EditProfileGeneralFragment instance, ViewModelProvider viewModelProvider) {
        instance.viewModelProvider = viewModelProvider;
    }
}
