/*
 * Inflates a fans-screen layout chosen by the caller and looks up each of its views once by id,
 * keeping them in final public fields for the fragment. Because the layout id is a parameter, one
 * class serves any layout that uses these ids.
 */
package com.mingle.twine.views.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mingle.DutchCupid.R;

/**
 * Views of the fans screen, for both its plain and its auto-play layout: the power account banner,
 * the list with its pull-to-refresh, the empty view, and the bottom panel of coin unlock rows.
 */
public class FragmentMyFansBinding {
    public final View root;
    public final View headerBanner;
    public final TextView unlockText;
    public final SwipeRefreshLayout swipeRefresh;
    public final RecyclerView recyclerView;
    public final View emptyView;
    public final View editProfileButton;
    public final View coinsPanel;
    /**
     * Typed as LinearLayout, so the view with that id must be one; otherwise building the binding
     * fails with a ClassCastException.
     */
    public final LinearLayout coinsContainer;
    public final View closePanelButton;
    public final View getCoinsButton;
    public final View powerAccountButton;

    /**
     * attachToParent goes straight to inflate. When it is true and the parent is non-null, inflate
     * returns the parent rather than the new layout, so root and every lookup then cover the
     * parent's whole tree.
     */
    public FragmentMyFansBinding(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent) {
        root = inflater.inflate(layoutId, parent, attachToParent);
        // findViewById returns null for an id the chosen layout lacks, so any field, such as the
        // banner, can be null for a layout without that view.
        headerBanner = root.findViewById(R.id.header_banner);
        unlockText = root.findViewById(R.id.unlock_text);
        swipeRefresh = root.findViewById(R.id.swipe_refresh);
        recyclerView = root.findViewById(R.id.recycler_view);
        emptyView = root.findViewById(R.id.empty_view);
        editProfileButton = root.findViewById(R.id.edit_profile_button);
        coinsPanel = root.findViewById(R.id.coins_panel);
        coinsContainer = root.findViewById(R.id.coins_container);
        closePanelButton = root.findViewById(R.id.close_panel_button);
        getCoinsButton = root.findViewById(R.id.get_coins_button);
        powerAccountButton = root.findViewById(R.id.power_account_button);
    }
}
