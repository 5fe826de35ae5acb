package com.mingle.twine.activities;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mingle.DutchCupid.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.inbox.InboxConversationActivity;
import com.mingle.twine.databinding.ActivityMainBinding;
import com.mingle.twine.fragments.InboxFragment;
import com.mingle.twine.fragments.MeFragment;
import com.mingle.twine.fragments.MeetFragment;
import com.mingle.twine.fragments.dialog.RequireUserInfoDialog;
import com.mingle.twine.utils.TwineSessionManager;

/**
 * The main screen that login lands on: the meet, inbox and me tabs. Each tab's host is created the
 * first time its tab is selected and kept afterwards; the tabs not shown are hidden and held at
 * STARTED, so only the shown one is resumed.
 */
public class MainActivity extends BaseTwineActivity {

    private ActivityMainBinding binding;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        binding.bottomNavigation.setOnItemSelectedListener(item -> {
            showTab(item.getItemId());
            return true;
        });
        // After recreation the fragment manager brings the hosts back with their shown and hidden
        // states, and the navigation restores its selected item.
        if (savedInstanceState == null) {
            showTab(binding.bottomNavigation.getSelectedItemId());
            // A push's tap hands on the conversation it is about (BaseLogOnActivity.openConversation),
            // which opens over the main screen.
            String conversationId = getIntent().getStringExtra("conversation_id");
            if (!TextUtils.isEmpty(conversationId)) {
                InboxConversationActivity.openConversation(this, Integer.parseInt(conversationId));
            }
        }
        // What the profile still lacks (media, about me, education, profession) is asked for a
        // while after the main screen opens; logging out drops the dialog, so a new session gets one.
        if (TwineApplication.instance.requireUserInfoDialog == null) {
            TwineApplication.instance.requireUserInfoDialog = new RequireUserInfoDialog(this);
            TwineApplication.instance.requireUserInfoDialog.scheduleShow();
        }
        // The session's billing client consumes the purchases that the server has accepted.
        if (TwineSessionManager.getInstance().getBillingManager() == null) {
            TwineSessionManager.getInstance().initBilling(getApplication(), null);
        }
    }

    private void showTab(int itemId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        int[] tabIds = {R.id.tab_action_meet, R.id.tab_action_inbox, R.id.tab_action_me};
        for (int tabId : tabIds) {
            Fragment fragment = fragmentManager.findFragmentByTag(tagOf(tabId));
            if (tabId == itemId) {
                if (fragment == null) {
                    transaction.add(R.id.layoutContent, createTab(tabId), tagOf(tabId));
                } else {
                    transaction.show(fragment).setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
                }
            } else if (fragment != null) {
                transaction.hide(fragment).setMaxLifecycle(fragment, Lifecycle.State.STARTED);
            }
        }
        transaction.commit();
    }

    private static Fragment createTab(int tabId) {
        if (tabId == R.id.tab_action_inbox) {
            return new InboxFragment();
        } else if (tabId == R.id.tab_action_me) {
            return new MeFragment();
        }
        return new MeetFragment();
    }

    private static String tagOf(int tabId) {
        if (tabId == R.id.tab_action_inbox) {
            return InboxFragment.class.getSimpleName();
        } else if (tabId == R.id.tab_action_me) {
            return MeFragment.class.getSimpleName();
        }
        return MeetFragment.class.getSimpleName();
    }

    public BottomNavigationView getBottomNavigation() {
        return binding == null ? null : binding.bottomNavigation;
    }

    /**
     * The inbox tab's host, or null before the inbox tab was first opened.
     */
    public InboxFragment getInboxFragmentPublic() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(InboxFragment.class.getSimpleName());
        return fragment instanceof InboxFragment ? (InboxFragment) fragment : null;
    }

    /**
     * Whether the inbox tab is the one shown.
     */
    public boolean isInboxShowing() {
        return binding != null && binding.bottomNavigation.getSelectedItemId() == R.id.tab_action_inbox;
    }
}
