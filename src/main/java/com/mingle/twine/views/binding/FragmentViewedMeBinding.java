package com.mingle.twine.views.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mingle.DutchCupid.R;

/**
 * Views of the viewed-me screen, for both its plain and its auto-play layout: the power account
 * banner, the list with its pull-to-refresh, and the empty view with its edit-profile button.
 */
public class FragmentViewedMeBinding {
    public final View root;
    public final View powerAccountBanner;
    public final SwipeRefreshLayout swipeRefreshLayout;
    public final RecyclerView recyclerView;
    public final View emptyView;
    public final View editProfileButton;

    public FragmentViewedMeBinding(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent) {
        root = inflater.inflate(layoutId, parent, attachToParent);
        powerAccountBanner = root.findViewById(R.id.power_account_banner);
        swipeRefreshLayout = root.findViewById(R.id.swipe_refresh_layout);
        recyclerView = root.findViewById(R.id.recycler_view);
        emptyView = root.findViewById(R.id.empty_view);
        editProfileButton = root.findViewById(R.id.edit_profile_button);
    }
}
