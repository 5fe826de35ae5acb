package com.mingle.global.widgets.swipelayout.listener;

import com.mingle.global.widgets.swipelayout.view.SwipeLayout;

/**
 * Told when a swipe layout's menu has finished opening or closing; both do nothing by default.
 */
public class SimpleSwipeSwitchListener {
    public void endMenuClosed(SwipeLayout swipeLayout) {
    }

    public void endMenuOpened(SwipeLayout swipeLayout) {
    }
}
