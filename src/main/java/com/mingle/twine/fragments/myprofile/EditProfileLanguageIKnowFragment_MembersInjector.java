/*
 * Fills in the viewModelProvider field of an EditProfileLanguageIKnowFragment. create wraps a
 * ViewModelProvider supplier behind the private constructor. injectMembers asks that supplier for
 * a value on every call and passes it to the static injectViewModelProvider, which also serves
 * callers that already hold a ViewModelProvider.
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
public final class EditProfileLanguageIKnowFragment_MembersInjector implements MembersInjector<EditProfileLanguageIKnowFragment> {
    private final Provider<ViewModelProvider> viewModelProviderProvider;

    private EditProfileLanguageIKnowFragment_MembersInjector(Provider<ViewModelProvider> viewModelProviderProvider) {
        this.viewModelProviderProvider = viewModelProviderProvider;
    }

    // The only way to build an injector; the supplier is stored but not yet called.
    public static MembersInjector<EditProfileLanguageIKnowFragment> create(Provider<ViewModelProvider> viewModelProviderProvider) {
        return new EditProfileLanguageIKnowFragment_MembersInjector(viewModelProviderProvider);
    }

    @Override
    public void injectMembers(EditProfileLanguageIKnowFragment instance) {
        injectViewModelProvider(instance, viewModelProviderProvider.get());
    }

    @InjectedFieldSignature("com.mingle.twine.fragments.myprofile.EditProfileLanguageIKnowFragment.viewModelProvider")
    public static void injectViewModelProvider(EditProfileLanguageIKnowFragment instance, ViewModelProvider viewModelProvider) {
        // Assigns the field directly, so it cannot be private in the fragment; a null value is
        // stored as given.
        instance.viewModelProvider = viewModelProvider;
    }
}
