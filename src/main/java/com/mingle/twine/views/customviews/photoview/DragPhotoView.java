/*
 * Runs drag-to-dismiss in onTouchEvent. A one-finger vertical move past the touch slop starts a
 * drag, and each later move sets a translation and a scale that shrinks with vertical distance. On
 * release the drag either hands its final state to the exit listener or animates back. The
 * translate and scale fields carry drag state between events.
 */
package com.mingle.twine.views.customviews.photoview;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A photo that can be dragged away: while dragged it follows the finger and shrinks down to the
 * minimum scale; released far enough from where it started it reports an exit, otherwise it goes
 * back into place.
 */
public class DragPhotoView extends AppCompatImageView {
    /**
     * The vertical distance at which shrinking reaches minScale; half of it is the release
     * threshold for an exit.
     */
    private static final float MAX_TRANSLATE_Y = 500f;
    private static final long DURATION = 300L;

    private float minScale = 0.5f;
    private float downX;
    private float downY;
    private float translateX;
    private float translateY;
    private float scale = 1f;
    private boolean dragging;
    private final int touchSlop;
    private OnExitListener exitListener;

    public interface OnExitListener {
        void onExit(DragPhotoView view, float translationX, float translationY, float scaleX, float scaleY);
    }

    public DragPhotoView(Context context) {
        this(context, null);
    }

    public DragPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnExitListener(OnExitListener listener) {
        exitListener = listener;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public boolean isDragging() {
        return dragging;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                // Returning true claims the gesture so later moves reach this view, while super
                // still sees the down for its own handling.
                super.onTouchEvent(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Horizontal or multi-finger movement never starts a drag and falls through to
                // super.
                if (!dragging && Math.abs(dy) > touchSlop && event.getPointerCount() == 1) {
                    dragging = true;
                    // Keeps parent containers from intercepting the rest of the gesture once a
                    // drag has begun.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    translateX = dx;
                    translateY = dy;
                    // With minScale 0.5, dy = 250 gives fraction 0.5 and scale 0.75. A dy of 500
                    // or more clamps the scale to 0.5.
                    float fraction = Math.min(1f, Math.abs(dy) / MAX_TRANSLATE_Y);
                    scale = 1f - (1f - minScale) * fraction;
                    apply(translateX, translateY, scale);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // An exit needs more than 250 px of travel up or down and a listener. Without
                    // a listener the photo always snaps back.
                    if (Math.abs(translateY) > MAX_TRANSLATE_Y / 2 && exitListener != null) {
                        exitListener.onExit(this, translateX, translateY, scale, scale);
                    } else {
                        animateBack();
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private void apply(float x, float y, float s) {
        setTranslationX(x);
        setTranslationY(y);
        setScaleX(s);
        setScaleY(s);
    }

    private void animateBack() {
        final float startX = translateX;
        final float startY = translateY;
        final float startScale = scale;
        // f runs from 1 to 0, shrinking the start offsets, so the translation ends at 0 and the
        // scale at 1.
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(a -> {
            float f = (float) a.getAnimatedValue();
            apply(startX * f, startY * f, 1f - (1f - startScale) * f);
        });
        animator.start();
        // The fields reset at once, so a new drag starts from rest even while the animation is
        // still running.
        translateX = 0f;
        translateY = 0f;
        scale = 1f;
    }
}
