/*
 * Supplies EditProfileBasicsFragment's viewModelProvider field. create wraps the given Provider in
 * an injector; the private constructor leaves create as the only way to get one. injectMembers
 * pulls a value from that Provider when called and passes it on to the static
 * injectViewModelProvider, whose only job is the field assignment, usable directly with a value
 * already in hand.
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
public final class EditProfileBasicsFragment_MembersInjector implements MembersInjector<EditProfileBasicsFragment> {
    private final Provider<ViewModelProvider> viewModelProviderProvider;

    private EditProfileBasicsFragment_MembersInjector(Provider<ViewModelProvider> viewModelProviderProvider) {
        this.viewModelProviderProvider = viewModelProviderProvider;
    }

    public static MembersInjector<EditProfileBasicsFragment> create(Provider<ViewModelProvider> viewModelProviderProvider) {
        return new EditProfileBasicsFragment_MembersInjector(viewModelProviderProvider);
    }

    @Override
    public void injectMembers(EditProfileBasicsFragment instance) {
        // The value comes from the Provider at injection time, so the Provider can be built before
        // the value is available.
        injectViewModelProvider(instance, viewModelProviderProvider.get());
    }

    @InjectedFieldSignature("com.mingle.twine.fragments.myprofile.EditProfileBasicsFragment.viewModelProvider")
    public static void injectViewModelProvider(EditProfileBasicsFragment instance, ViewModelProvider viewModelProvider) {
        instance.viewModelProvider = viewModelProvider;
    }
}
