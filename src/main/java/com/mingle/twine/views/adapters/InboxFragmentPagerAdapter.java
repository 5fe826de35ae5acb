/*
 * Supplies a two-page inbox pager: position 0 shows the conversations list and every other
 * position shows the charm page. The constructor inflates one header view per tab, and selectTab
 * and the two badge setters later restyle those same views in place. Fragments are kept in a
 * position-keyed cache that is filled by both instantiateItem and getItem and emptied per position
 * by destroyItem, so updateCharmFragment can reach the page already shown instead of building
 * another.
 */
package com.mingle.twine.views.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.mingle.DutchCupid.R;
import com.mingle.global.utils.ThemeUtil;
import com.mingle.twine.databinding.ViewInboxTabHisBinding;
import com.mingle.twine.databinding.ViewInboxTabMessagesBinding;
import com.mingle.twine.fragments.BaseFragment;
import com.mingle.twine.fragments.inbox.InboxCharmFragment;
import com.mingle.twine.fragments.inbox.InboxConversationsFragment;

public class InboxFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private final Context context;
    private final ViewInboxTabMessagesBinding messagesBinding;
    private final ViewInboxTabHisBinding hisBinding;
    /**
     * Maps page position to the fragment object last returned for it; values are stored untyped
     * and cast back on read.
     */
    private final SparseArray fragmentCache;

    public InboxFragmentPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        this.context = context;
        // Inflated without a parent so getTabView can hand the root to a tab layout that attaches
        // it later.
        messagesBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.view_inbox_tab_messages, null, false);
        hisBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.view_inbox_tab_his, null, false);

        fragmentCache = new SparseArray<>();
    }

    /**
     * The header view of a tab, for the caller to attach as the tab's custom view.
     */
    public View getTabView(int position) {
        // Any position other than 0 yields the second tab's header.
        return position == 0 ? messagesBinding.getRoot() : hisBinding.getRoot();
    }

    /**
     * Recolors both headers at once so exactly one looks active; positions other than 0 and 1
     * leave the styling as it was.
     */
    public void selectTab(int position) {
        if (position == 0) {
            messagesBinding.title.setTextColor(ContextCompat.getColor(context, R.color.tw_primaryColor));
            hisBinding.title.setTextColor(ContextCompat.getColor(context, R.color.tw_grayPrimary));

            ThemeUtil.setTintedBackground(messagesBinding.badge, R.drawable.tw_shape_round_red, R.color.tw_secondaryColor);
            ThemeUtil.setTintedBackground(hisBinding.badge, R.drawable.tw_shape_round_black, R.color.tw_secondaryColor);


        } else if (position == 1) {
            messagesBinding.title.setTextColor(ContextCompat.getColor(context, R.color.tw_grayPrimary));
            hisBinding.title.setTextColor(ContextCompat.getColor(context, R.color.tw_primaryColor));

            ThemeUtil.setTintedBackground(messagesBinding.badge, R.drawable.tw_shape_round_black, R.color.tw_secondaryColor);
            ThemeUtil.setTintedBackground(hisBinding.badge, R.drawable.tw_shape_round_red, R.color.tw_secondaryColor);
        }
    }

    /**
     * Only index 1 is acted on; getItem returns the cached fragment if present, otherwise it
     * creates and caches a new one.
     */
    public void updateCharmFragment(int index, String source) {
        if (index == 1) {
            InboxCharmFragment fragment = (InboxCharmFragment) getItem(1);
            fragment.setSource(source);
        }
    }

    /**
     * The text is set even for zero or negative counts; INVISIBLE hides the badge but keeps its
     * space in the layout.
     */
    public void setHisBadgeCount(int count) {
        hisBinding.badge.setText(String.valueOf(count));

        if (count > 0) {
            hisBinding.badge.setVisibility(View.VISIBLE);
        } else {
            hisBinding.badge.setVisibility(View.INVISIBLE);
        }
    }

    public void setMessagesBadgeCount(int count) {
        messagesBinding.badge.setText(String.valueOf(count));

        if (count > 0) {
            messagesBinding.badge.setVisibility(View.VISIBLE);
        } else {
            // Unlike the second tab's badge, GONE here frees the badge's space.
            messagesBinding.badge.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The superclass may return a fragment restored from saved state rather than calling
        // getItem, so the returned object is cached to match what the pager actually shows.
        Object fragment = super.instantiateItem(container, position);
        fragmentCache.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removing the entry first means a later getItem for this position builds a fresh
        // fragment.
        fragmentCache.remove(position);
        super.destroyItem(container, position, object);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // A cached entry put by instantiateItem or an earlier getItem call is reused instead of
        // being recreated.
        if (fragmentCache.get(position) == null) {
            BaseFragment fragment;
            if (position == 0) {
                fragment = InboxConversationsFragment.newInstance();
            } else {
                fragment = InboxCharmFragment.newInstance();
            }
            fragmentCache.put(position, fragment);
            return fragment;
        } else {
            return (BaseFragment) fragmentCache.get(position);
        }
    }

    @Override
    public int getCount() {
        return 2;
    }
}
