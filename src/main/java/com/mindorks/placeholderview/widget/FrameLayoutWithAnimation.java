package com.mindorks.placeholderview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Wraps FrameLayout so visibility changes fade alpha; currentVisibility starts unset, so the
 * first request always gets through.
 */
public class FrameLayoutWithAnimation extends FrameLayout {
    private int currentVisibility = -1;

    public FrameLayoutWithAnimation(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameLayoutWithAnimation(Context context) {
        super(context);
    }

    /**
     * Set visibility and animate alpha (fade in when set to VISIBLE, fade out otherwise)
     *
     * @param visibility {@link View#VISIBLE VISIBLE} to show, any other value to hide
     */
    public void setVisibilityWithAnimation(int visibility) {
        if (visibility == VISIBLE) {
            // Repeated requests for the same target state do nothing, so a running fade is not
            // restarted.
            if (currentVisibility != visibility) {
                currentVisibility = visibility;

                // Already fully opaque and shown, so there is nothing to fade in.
                if (getAlpha() >= 1 && getVisibility() == View.VISIBLE) {
                    animate().setListener(null).cancel();
                    return;
                }

                // Restart from transparent only when fully opaque; a partly faded view fades in
                // from its current alpha.
                if (getAlpha() >= 1) {
                    setAlpha(0);
                }

                setVisibility(View.VISIBLE);

                // Clearing the listener stops a pending fade-out callback from hiding the view
                // after this fade-in.
                animate().alpha(1)
                         .setDuration(400)
                         .setListener(null)
                         .start();
            }

        } else {
            if (currentVisibility != visibility) {
                currentVisibility = visibility;

                // Already gone, so no fade-out is needed.
                if (getVisibility() == GONE) return;

                if (getAlpha() <= 0) {
                    animate().cancel();
                    setVisibility(View.GONE);
                } else {
                    // The view stays VISIBLE during the 300 ms fade so the animation can be seen;
                    // GONE is applied only when it ends.
                    setVisibility(View.VISIBLE);

                    animate().alpha(0)
                             .setDuration(300)
                             .setListener(new AnimatorListenerAdapter() {
                                 @Override
                                 public void onAnimationEnd(Animator animation) {
                                     setVisibility(View.GONE);
                                 }
                             })
                             .start();
                }
            }
        }
    }
}
