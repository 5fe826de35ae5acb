package com.mingle.twine.views.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mingle.DutchCupid.R;

/**
 * Views of the people-I-liked screen, for both its plain and its auto-play layout: the list, its
 * pull-to-refresh, and the empty view with its action button.
 */
public class FragmentPeopleILikeBinding {
    public final View root;
    public final RecyclerView recyclerView;
    public final SwipeRefreshLayout swipeRefreshLayout;
    public final View emptyView;
    public final View actionButton;

    public FragmentPeopleILikeBinding(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent) {
        root = inflater.inflate(layoutId, parent, attachToParent);
        recyclerView = root.findViewById(R.id.recycler_view);
        swipeRefreshLayout = root.findViewById(R.id.swipe_refresh_layout);
        emptyView = root.findViewById(R.id.empty_view);
        actionButton = root.findViewById(R.id.action_button);
    }
}
