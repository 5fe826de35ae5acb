/*
 * Supplies the viewModelProvider field of an EditProfileReligionFragment. create stores a
 * ViewModelProvider supplier behind the private constructor, and injectMembers draws a value from
 * it each time a fragment is injected, passing it to the static setter that writes the field.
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
public final class EditProfileReligionFragment_MembersInjector implements MembersInjector<EditProfileReligionFragment> {
    private final Provider<ViewModelProvider> viewModelProviderProvider;

    private EditProfileReligionFragment_MembersInjector(Provider<ViewModelProvider> viewModelProviderProvider) {
        this.viewModelProviderProvider = viewModelProviderProvider;
    }

    // No other path builds an injector, since the constructor is private.
    public static MembersInjector<EditProfileReligionFragment> create(Provider<ViewModelProvider> viewModelProviderProvider) {
        return new EditProfileReligionFragment_MembersInjector(viewModelProviderProvider);
    }

    @Override
    public void injectMembers(EditProfileReligionFragment instance) {
        // One get for each injected fragment.
        injectViewModelProvider(instance, viewModelProviderProvider.get());
    }

    @InjectedFieldSignature("com.mingle.twine.fragments.myprofile.EditProfileReligionFragment.viewModelProvider")
    public static void injectViewModelProvider(EditProfileReligionFragment instance, ViewModelProvider viewModelProvider) {
        // The value, null or not, is stored without checks.
        instance.viewModelProvider = viewModelProvider;
    }
}
