// Stand-in for PlaceHolderView's com.mindorks.placeholderview.SwipeDirectionalView (library not served by any registry).
package com.mindorks.placeholderview;

import android.content.Context;
import android.util.AttributeSet;

/** A swipe stack whose cards use their DirectionalViewBinder, which is told swipe directions. */
public class SwipeDirectionalView extends SwipePlaceHolderView {

    public SwipeDirectionalView(Context context) {
        super(context);
    }

    public SwipeDirectionalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    String binderClassSuffix() {
        return "$DirectionalViewBinder";
    }

    public static class SwipeDirectionalOption extends SwipeOption {
    }
}
