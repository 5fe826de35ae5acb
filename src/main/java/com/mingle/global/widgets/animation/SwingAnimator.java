/*
 * Swings a view by rotating it from 10 degrees through shrinking alternating angles back to 0.
 */
package com.mingle.global.widgets.animation;

import android.animation.ObjectAnimator;
import android.view.View;

public class SwingAnimator extends BaseViewAnimator {
  @Override
  public void prepare(View target) {
    getAnimatorAgent().playTogether(
        ObjectAnimator.ofFloat(target, "rotation", 0, 10, -10, 6, -6, 3, -3, 0)
    );
  }
}
