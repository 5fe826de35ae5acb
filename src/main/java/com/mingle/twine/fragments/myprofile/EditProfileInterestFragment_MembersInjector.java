/*
 * Sets the viewModelProvider field of an EditProfileInterestFragment from a ViewModelProvider
 * supplier fixed at construction. An injector is obtained only through create. injectMembers then
 * pulls one value from the supplier for each fragment and hands it to the static setter, which
 * callers that already hold a value can also use directly.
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
public final class EditProfileInterestFragment_MembersInjector implements MembersInjector<EditProfileInterestFragment> {
    // Queried on each injectMembers call, never at construction.
    private final Provider<ViewModelProvider> viewModelProviderProvider;

    private EditProfileInterestFragment_MembersInjector(Provider<ViewModelProvider> viewModelProviderProvider) {
        this.viewModelProviderProvider = viewModelProviderProvider;
    }

    public static MembersInjector<EditProfileInterestFragment> create(Provider<ViewModelProvider> viewModelProviderProvider) {
        return new EditProfileInterestFragment_MembersInjector(viewModelProviderProvider);
    }

    @Override
    public void injectMembers(EditProfileInterestFragment instance) {
        injectViewModelProvider(instance, viewModelProviderProvider.get());
    }

    @InjectedFieldSignature("com.mingle.twine.fragments.myprofile.EditProfileInterestFragment.viewModelProvider")
    public static void injectViewModelProvider(EditProfileInterestFragment instance, ViewModelProvider viewModelProvider) {
        // A direct field write, so the fragment's field must stay reachable from this package.
        instance.viewModelProvider = viewModelProvider;
    }
}
