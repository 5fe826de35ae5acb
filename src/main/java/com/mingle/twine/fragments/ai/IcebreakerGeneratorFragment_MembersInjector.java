/*
 * Supplies an IcebreakerGeneratorFragment with the ViewModelProvider it marks for injection. An
 * instance built by create keeps the provider. injectMembers asks the provider for a value and
 * forwards it to injectViewModelProvider, the static setter that assigns the fragment's
 * viewModelProvider field. Calling that setter directly bypasses the provider entirely.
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
public final class IcebreakerGeneratorFragment_MembersInjector implements MembersInjector<IcebreakerGeneratorFragment> {
    private final Provider<ViewModelProvider> viewModelProviderProvider;

    private IcebreakerGeneratorFragment_MembersInjector(Provider<ViewModelProvider> viewModelProviderProvider) {
        this.viewModelProviderProvider = viewModelProviderProvider;
    }

    // The private constructor leaves this factory as the only way in; the provider is stored here,
    // not called.
    public static MembersInjector<IcebreakerGeneratorFragment> create(Provider<ViewModelProvider> viewModelProviderProvider) {
        return new IcebreakerGeneratorFragment_MembersInjector(viewModelProviderProvider);
    }

    @Override
    public void injectMembers(IcebreakerGeneratorFragment instance) {
        injectViewModelProvider(instance, viewModelProviderProvider.get());
    }

    @InjectedFieldSignature("com.mingle.twine.fragments.ai.IcebreakerGeneratorFragment.viewModelProvider")
    public static void injectViewModelProvider(IcebreakerGeneratorFragment instance, ViewModelProvider viewModelProvider) {
        instance.viewModelProvider = viewModelProvider;
    }
}
