/*
 * Shows the blocked-users screen. initViews binds the layout and sets the bound toolbar as the
 * action bar, with an up arrow and a text title view in place of the built-in title. It then puts
 * an InboxBlockedUsersFragment into layoutContent. When the activity is re-created, it looks the
 * fragment up by its class simple name and adds a new one only if none is found, so a restored
 * fragment is not doubled.
 */
package com.mingle.twine.activities.inbox;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.mingle.DutchCupid.R;
import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.databinding.ActivityInboxBlockedUsersBinding;
import com.mingle.twine.fragments.inbox.InboxBlockedUsersFragment;

public class InboxBlockedUsersActivity extends BaseTwineActivity {

    private ActivityInboxBlockedUsersBinding binding;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_inbox_blocked_users);

        // setupToolbar reads binding, so it has to run after setContentView has assigned it.
        setupToolbar();

        InboxBlockedUsersFragment fragment = null;
        if (savedInstanceState != null) {
            // This tag must match the tag passed to add below, or the lookup would never find the
            // restored fragment.
            Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag(InboxBlockedUsersFragment.class.getSimpleName());
            if (fragmentByTag instanceof InboxBlockedUsersFragment) {
                fragment = (InboxBlockedUsersFragment) fragmentByTag;
            }
        }

        if (fragment == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layoutContent, InboxBlockedUsersFragment.newInstance(), InboxBlockedUsersFragment.class.getSimpleName())
                    .commit();
        }
    }

    private void setupToolbar() {
        binding.toolbarLayout.toolbarTitle.setText(getString(R.string.tw_blocked_users));
        setSupportActionBar(binding.toolbarLayout.toolbar);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            // The built-in title is hidden because the title text is set on the toolbarTitle view
            // instead.
            supportActionBar.setDisplayShowTitleEnabled(false);
        }
    }
}
