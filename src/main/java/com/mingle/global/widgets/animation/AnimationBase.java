/*
 * Empty abstract base type with no members for animations.
 */
package com.mingle.global.widgets.animation;

public abstract class AnimationBase {
}
