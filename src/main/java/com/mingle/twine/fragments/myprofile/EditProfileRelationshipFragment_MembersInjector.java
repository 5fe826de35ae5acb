/*
 * Gives an EditProfileRelationshipFragment its viewModelProvider. A supplier of ViewModelProvider
 * values enters through create, and each injectMembers call takes one value from it and stores it
 * via injectViewModelProvider. That static method can also be called on its own with a value in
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
public final class EditProfileRelationshipFragment_MembersInjector implements MembersInjector<EditProfileRelationshipFragment> {
    // Held for the injector's lifetime and read only inside injectMembers.
    private final Provider<ViewModelProvider> viewModelProviderProvider;

    private EditProfileRelationshipFragment_MembersInjector(Provider<ViewModelProvider> viewModelProviderProvider) {
        this.viewModelProviderProvider = viewModelProviderProvider;
    }

    public static MembersInjector<EditProfileRelationshipFragment> create(Provider<ViewModelProvider> viewModelProviderProvider) {
        return new EditProfileRelationshipFragment_MembersInjector(viewModelProviderProvider);
    }

    @Override
    public void injectMembers(EditProfileRelationshipFragment instance) {
        injectViewModelProvider(instance, viewModelProviderProvider.get());
    }

    @InjectedFieldSignature("com.mingle.twine.fragments.myprofile.EditProfileRelationshipFragment.viewModelProvider")
    public static void injectViewModelProvider(EditProfileRelationshipFragment instance, ViewModelProvider viewModelProvider) {
        // Writes the field straight from this package, so the fragment must keep it non-private.
        instance.viewModelProvider = viewModelProvider;
    }
}
