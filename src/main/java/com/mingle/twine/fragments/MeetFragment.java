/*
 * Shows one of three child pages under a tab bar, switching them with one child-fragment
 * transaction per change. onViewCreated injects the provider, gets MeetViewModel, restores its
 * saved page, and only then listens for tab taps. Each tap stores the page in the view model and
 * calls showPage. showPage and onHiddenChanged both end in updateMeetCardsVisible, which reads the
 * page from the view model and this fragment's hidden state.
 */
package com.mingle.twine.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.tabs.TabLayout;
import com.mingle.DutchCupid.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.databinding.FragmentMeetBinding;
import com.mingle.twine.fragments.feedusers.MeetCardsFragment;
import com.mingle.twine.fragments.feedusers.WhoOnlineFragment;
import com.mingle.twine.injection.component.DaggerConfigPersistentComponent;
import com.mingle.twine.injection.module.FragmentModule;
import com.mingle.twine.viewmodels.MeetViewModel;

import javax.inject.Inject;

/**
 * The meet tab: meet cards, encounter and who is online, one page at a time. A page is created the
 * first time it is shown and kept; the pages not shown are hidden and held at STARTED. The meet
 * cards are told whether they are showing, and set to rebuild their stack when they come back.
 */
public class MeetFragment extends BaseFragment {
    /**
     * Page numbers double as tab positions because the tabs are added in this same order, and
     * showPage loops from the first of them to the last.
     */
    private static final int PAGE_MEET_CARDS = 0;
    private static final int PAGE_ENCOUNTER = 1;
    private static final int PAGE_WHO_ONLINE = 2;

    @Inject
    ViewModelProvider viewModelProvider;

    private FragmentMeetBinding binding;
    private MeetViewModel viewModel;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentMeetBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The component is built anew each time the view is created, and it fills
        // viewModelProvider, which the next line needs.
        DaggerConfigPersistentComponent.builder()
                .setAppComponent(TwineApplication.instance.getAppComponent())
                .build()
                .createFragmentComponent(new FragmentModule(this))
                .injectMeetFragment(this);
        viewModel = viewModelProvider.get(MeetViewModel.class);

        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(R.string.tw_meet_cards));
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(R.string.encounter));
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(R.string.tw_who_online));
        // A saved page outside 0 to 2 gives null here. Then no tab is reselected, and showPage
        // only hides the pages that already exist.
        TabLayout.Tab selectedTab = binding.tabLayout.getTabAt(viewModel.getPage());
        if (selectedTab != null) {
            selectedTab.select();
        }
        showPage(viewModel.getPage());
        // Added after the page is restored, so restoring it does not count as a selection.
        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The page is stored before showPage because updateMeetCardsVisible reads it back
                // from the view model, not from its argument.
                viewModel.setPage(tab.getPosition());
                showPage(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Finds each page by its tag. The chosen page is added if missing, or else shown and allowed
     * to resume; the others are hidden and capped at STARTED. For example, with page 2 and only
     * meet cards present, meet cards is hidden, who-online is created and added, and encounter is
     * skipped.
     */
    private void showPage(int page) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment meetCards = null;
        for (int i = PAGE_MEET_CARDS; i <= PAGE_WHO_ONLINE; i++) {
            Fragment fragment = fragmentManager.findFragmentByTag(tagOf(i));
            if (i == page) {
                if (fragment == null) {
                    fragment = createPage(i);
                    transaction.add(R.id.meet_content, fragment, tagOf(i));
                } else {
                    transaction.show(fragment).setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
                }
            } else if (fragment != null) {
                transaction.hide(fragment).setMaxLifecycle(fragment, Lifecycle.State.STARTED);
            }
            // Taken whether the page was found, just created or is null, so the update below sees
            // the same instance this transaction uses.
            if (i == PAGE_MEET_CARDS) {
                meetCards = fragment;
            }
        }
        // commit only schedules the transaction, so it has not run yet when the cards are told
        // below.
        transaction.commit();
        // A page just created is told too, before its cards are made.
        updateMeetCardsVisible(meetCards);
    }

    /**
     * Any number other than 1 or 2 gives meet cards, matching tagOf, so a page is always looked up
     * under its own class's tag.
     */
    private static Fragment createPage(int page) {
        if (page == PAGE_ENCOUNTER) {
            return new EncounterFragment();
        } else if (page == PAGE_WHO_ONLINE) {
            return new WhoOnlineFragment();
        }
        return new MeetCardsFragment();
    }

    private static String tagOf(int page) {
        if (page == PAGE_ENCOUNTER) {
            return EncounterFragment.class.getSimpleName();
        } else if (page == PAGE_WHO_ONLINE) {
            return WhoOnlineFragment.class.getSimpleName();
        }
        return MeetCardsFragment.class.getSimpleName();
    }

    /**
     * Cards that stop showing, because another page or another tab is shown, rebuild their swipe
     * stack on their next resume.
     */
    private void updateMeetCardsVisible(Fragment fragment) {
        if (fragment instanceof MeetCardsFragment && viewModel != null) {
            MeetCardsFragment meetCardsFragment = (MeetCardsFragment) fragment;
            // Uses the stored page, not the fragment's own state. Page 2 selected while this tab
            // is showing gives setMeetCardsVisible(false, true) and a pending resume.
            boolean isMeetCardTab = viewModel.getPage() == PAGE_MEET_CARDS;
            boolean isRootVisible = !isHidden();
            meetCardsFragment.setMeetCardsVisible(isMeetCardTab, isRootVisible);
            if (!isMeetCardTab || !isRootVisible) {
                meetCardsFragment.setResumePending(true);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Called when the parent hides or shows this whole tab; the page stays the same and only
        // the root visibility changes.
        updateMeetCardsVisible(getChildFragmentManager().findFragmentByTag(tagOf(PAGE_MEET_CARDS)));
    }
}
