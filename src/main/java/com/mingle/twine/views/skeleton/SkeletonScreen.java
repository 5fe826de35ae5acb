package com.mingle.twine.views.skeleton;

/**
 * A placeholder state that stands in for a view's content while it loads.
 */
public interface SkeletonScreen {

    void show();

    void hide();
}
