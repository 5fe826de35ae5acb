/*
 * Injects the one field this injector handles, AboutMeGeneratorFragment's viewModelProvider.
 * create wraps the provider, injectMembers asks it for a ViewModelProvider on every call, and
 * injectViewModelProvider writes that value into the fragment. The write is a direct field
 * assignment, so the field must be visible within this package.
 */
package com.mingle.twine.fragments.ai;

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
public final class AboutMeGeneratorFragment_MembersInjector implements MembersInjector<AboutMeGeneratorFragment> {
    private final Provider<ViewModelProvider> viewModelProviderProvider;

    private AboutMeGeneratorFragment_MembersInjector(Provider<ViewModelProvider> viewModelProviderProvider) {
        this.viewModelProviderProvider = viewModelProviderProvider;
    }

    public static MembersInjector<AboutMeGeneratorFragment> create(Provider<ViewModelProvider> viewModelProviderProvider) {
        return new AboutMeGeneratorFragment_MembersInjector(viewModelProviderProvider);
    }

    @Override
    public void injectMembers(AboutMeGeneratorFragment instance) {
        // Each injection fetches its value from the provider at that moment, not when create ran.
        injectViewModelProvider(instance, viewModelProviderProvider.get());
    }

    @InjectedFieldSignature("com.mingle.twine.fragments.ai.AboutMeGeneratorFragment.viewModelProvider")
    public static void injectViewModelProvider(AboutMeGeneratorFragment instance, ViewModelProvider viewModelProvider) {
        instance.viewModelProvider = viewModelProvider;
    }
}
