package com.mingle.global.widgets.animation;

import android.animation.AnimatorSet;
import android.view.View;

/**
 * Base of the view animators: each one puts its animators for the target view into one shared
 * AnimatorSet in prepare.
 */
public abstract class BaseViewAnimator extends AnimationBase {
  private final AnimatorSet animatorSet = new AnimatorSet();

  public abstract void prepare(View target);

  public AnimatorSet getAnimatorAgent() {
    return animatorSet;
  }
}
