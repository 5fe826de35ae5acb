/*
 * Pulses a view by scaling both axes through 1.1, 0.9 and 1.3 before returning to 1.
 */
package com.mingle.global.widgets.animation;

import android.animation.ObjectAnimator;
import android.view.View;

public class PulseAnimator extends BaseViewAnimator {
  @Override
  public void prepare(View target) {
    getAnimatorAgent().playTogether(
        ObjectAnimator.ofFloat(target, "scaleY", 1, 1.1f, 0.9f, 1.3f, 1),
        ObjectAnimator.ofFloat(target, "scaleX", 1, 1.1f, 0.9f, 1.3f, 1)
    );
  }
}
