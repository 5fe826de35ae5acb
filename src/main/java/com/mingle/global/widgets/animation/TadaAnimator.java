/*
 * Plays a "tada" effect on a view. It runs three animators together: it shrinks the view to 0.8,
 * grows it to about 1.6 and back to 1, and meanwhile wobbles the rotation by ±3 degrees.
 */
package com.mingle.global.widgets.animation;

import android.animation.ObjectAnimator;
import android.view.View;

public class TadaAnimator extends BaseViewAnimator {
  @Override
  public void prepare(View target) {
    getAnimatorAgent().playTogether(
        ObjectAnimator.ofFloat(target, "scaleX", 1, .8f, .9f, 1.2f, 1.4f, 1.5f, 1.6f, 1.5f, 1.2f, 1),
        ObjectAnimator.ofFloat(target, "scaleY", 1, .8f, .9f, 1.2f, 1.4f, 1.6f, 1.6f, 1.5f, 1.2f, 1),
        ObjectAnimator.ofFloat(target, "rotation", 0, -3, -3, 3, -3, 3, -3, 3, -3, 0)
    );
  }
}
