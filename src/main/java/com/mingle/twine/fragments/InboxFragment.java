/*
 * Inflates the binding, then in onViewCreated injects the provider and reads the view model. It
 * builds the pager adapter, links the tabs to the pager, and gives each tab the adapter's custom
 * view. Each page change is saved to the view model and reflected in the adapter's tab state, and
 * the saved page is restored when the view is made. The adapter is created only in onViewCreated,
 * so getCurrentFragment returns null until then.
 */
package com.mingle.twine.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.databinding.FragmentInboxBinding;
import com.mingle.twine.injection.component.DaggerConfigPersistentComponent;
import com.mingle.twine.injection.module.FragmentModule;
import com.mingle.twine.viewmodels.InboxViewModel;
import com.mingle.twine.views.adapters.InboxFragmentPagerAdapter;

import javax.inject.Inject;

/**
 * The inbox tab: conversations and charms in a pager, with the adapter's tab headers. The page
 * shown is kept in the view model.
 */
public class InboxFragment extends BaseFragment {

    @Inject
    ViewModelProvider viewModelProvider;

    private FragmentInboxBinding binding;
    private InboxViewModel viewModel;
    private InboxFragmentPagerAdapter adapter;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentInboxBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection must precede the provider lookup below, or viewModelProvider is still null.
        DaggerConfigPersistentComponent.builder()
                .setAppComponent(TwineApplication.instance.getAppComponent())
                .build()
                .createFragmentComponent(new FragmentModule(this))
                .injectInboxFragment(this);
        viewModel = viewModelProvider.get(InboxViewModel.class);

        // The child fragment manager keeps the page fragments owned by this fragment rather than
        // by the activity.
        adapter = new InboxFragmentPagerAdapter(getChildFragmentManager(), requireContext());
        binding.viewPager.setAdapter(adapter);
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom views have to be
        // set after it, as the loop does.
        binding.tabLayout.setupWithViewPager(binding.viewPager);
        for (int i = 0; i < adapter.getCount(); i++) {
            TabLayout.Tab tab = binding.tabLayout.getTabAt(i);
            // getTabAt returns null for a position past the tab count, so a mismatch with the
            // adapter's count skips that tab instead of failing.
            if (tab != null) {
                tab.setCustomView(adapter.getTabView(i));
            }
        }
        binding.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The page is stored in the view model, so it is read back below whenever the view
                // is made again.
                viewModel.setPage(position);
                adapter.selectTab(position);
            }
        });
        // false skips the scroll animation. selectTab is also called directly, so the tab
        // highlight does not depend on whether this call fires onPageSelected.
        binding.viewPager.setCurrentItem(viewModel.getPage(), false);
        adapter.selectTab(viewModel.getPage());
    }

    /**
     * The page shown, or null before the pager is set up.
     */
    public Fragment getCurrentFragment() {
        // The adapter is set only in onViewCreated, so this covers calls made before the view
        // exists.
        if (adapter == null) {
            return null;
        }
        return adapter.getItem(binding.viewPager.getCurrentItem());
    }
}
