// Stand-in for PlaceHolderView's com.mindorks.placeholderview.SwipePlaceHolderView (library not served by any registry).
package com.mindorks.placeholderview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.mindorks.placeholderview.listeners.ItemRemovedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A stack of cards. Each resolver added gets its binder (the nested class named
 * "SwipeViewBinder" of the resolver's class) and a FrameView with the binder's layout; the first
 * resolver added is the head, on top. The head can be dragged sideways and thrown: to the right
 * it is swiped in, to the left swiped out. Its binder is told the drag states, the throw and when
 * the next card becomes the head; item-removed listeners are told the count left.
 */
public class SwipePlaceHolderView extends FrameLayout {
    private static final int DEFAULT_DISPLAY_VIEW_COUNT = 20;

    private final List<SwipeViewBinder<Object, FrameView, SwipeOption, SwipeDecor>> binders = new ArrayList<>();
    private final List<ItemRemovedListener> itemRemovedListeners = new ArrayList<>();
    private SwipeDecor swipeDecor = new SwipeDecor();
    private int displayViewCount = DEFAULT_DISPLAY_VIEW_COUNT;
    private float widthSwipeDistFactor = 3f;
    private float heightSwipeDistFactor = 3f;
    private boolean isUndoEnabled;
    private boolean locked;
    private BaseResolver restoreResolverOnUndo;
    private SwipeViewBinder<Object, FrameView, SwipeOption, SwipeDecor> headBinder;

    public SwipePlaceHolderView(Context context) {
        super(context);
    }

    public SwipePlaceHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipePlaceHolderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SwipeViewBuilder<SwipePlaceHolderView> getBuilder() {
        return new SwipeViewBuilder<>(this);
    }

    void setDisplayViewCount(int displayViewCount) {
        this.displayViewCount = displayViewCount;
    }

    void setHeightSwipeDistFactor(float heightSwipeDistFactor) {
        this.heightSwipeDistFactor = heightSwipeDistFactor;
    }

    void setWidthSwipeDistFactor(float widthSwipeDistFactor) {
        this.widthSwipeDistFactor = widthSwipeDistFactor;
    }

    void setIsUndoEnabled(boolean undoEnabled) {
        this.isUndoEnabled = undoEnabled;
    }

    void setSwipeDecor(SwipeDecor swipeDecor) {
        this.swipeDecor = swipeDecor;
    }

    String binderClassSuffix() {
        return "$SwipeViewBinder";
    }

    public boolean isUndoEnabled() {
        return isUndoEnabled;
    }

    public BaseResolver getRestoreResolverOnUndo() {
        return restoreResolverOnUndo;
    }

    public void setRestoreResolverOnUndo(BaseResolver restoreResolverOnUndo) {
        this.restoreResolverOnUndo = restoreResolverOnUndo;
    }

    /** The head card stops following touches until the views are unlocked. */
    public void lockViews() {
        locked = true;
    }

    public void unlockViews() {
        locked = false;
    }

    /** Lets the head card be dragged and thrown by touch again. */
    public void enableTouchSwipe() {
        locked = false;
    }

    /** The head card can no longer be dragged; swipes made by code still work. */
    public void disableTouchSwipe() {
        locked = true;
    }

    public void addItemRemoveListener(ItemRemovedListener listener) {
        if (!itemRemovedListeners.contains(listener)) {
            itemRemovedListeners.add(listener);
        }
    }

    public void removeItemRemoveListener(ItemRemovedListener listener) {
        itemRemovedListeners.remove(listener);
    }

    /** Adds a card at the bottom of the stack. */
    public <T> SwipePlaceHolderView addView(T resolver) {
        SwipeViewBinder<Object, FrameView, SwipeOption, SwipeDecor> binder = createBinder(resolver);
        binders.add(binder);
        if (binders.size() <= displayViewCount) {
            attachCard(binder, binders.size() - 1);
        }
        if (headBinder == null) {
            updateHead();
        }
        return this;
    }

    public List<Object> getAllResolvers() {
        List<Object> resolvers = new ArrayList<>();
        for (SwipeViewBinder<Object, FrameView, SwipeOption, SwipeDecor> binder : binders) {
            resolvers.add(binder.getResolver());
        }
        return resolvers;
    }

    /** Throws the head card: to the right (in) when swipeIn, else to the left (out). */
    public void doSwipe(boolean swipeIn) {
        if (headBinder != null && headBinder.frameView != null) {
            throwCard(headBinder, swipeIn, false);
        }
    }

    /** Puts the last card swiped away back on top of the stack. */
    public void undoLastSwipe() {
        if (!isUndoEnabled || restoreResolverOnUndo == null) return;
        BaseResolver resolver = restoreResolverOnUndo;
        restoreResolverOnUndo = null;
        SwipeViewBinder<Object, FrameView, SwipeOption, SwipeDecor> binder = createBinder(resolver);
        binders.add(0, binder);
        attachCard(binder, 0);
        // Cards beyond the display count leave the view again until they come up.
        if (binders.size() > displayViewCount) {
            detachCard(binders.get(displayViewCount));
        }
        updateHead();
    }

    @Override
    public void removeAllViews() {
        for (SwipeViewBinder<Object, FrameView, SwipeOption, SwipeDecor> binder : binders) {
            binder.unbind();
        }
        binders.clear();
        headBinder = null;
        restoreResolverOnUndo = null;
        super.removeAllViews();
    }

    @SuppressWarnings("unchecked")
    private SwipeViewBinder<Object, FrameView, SwipeOption, SwipeDecor> createBinder(Object resolver) {
        String name = resolver.getClass().getName() + binderClassSuffix();
        try {
            Class<?> binderClass = Class.forName(name, true, resolver.getClass().getClassLoader());
            for (java.lang.reflect.Constructor<?> constructor : binderClass.getDeclaredConstructors()) {
                Class<?>[] types = constructor.getParameterTypes();
                if (types.length == 1 && types[0].isInstance(resolver)) {
                    constructor.setAccessible(true);
                    return (SwipeViewBinder<Object, FrameView, SwipeOption, SwipeDecor>) constructor.newInstance(resolver);
                }
            }
            throw new IllegalStateException(name + " has no constructor taking its resolver");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No binder " + name + " for " + resolver.getClass().getName(), e);
        }
    }

    /** Inflates and binds the card of a binder, at the stack position given (0 is on top). */
    private void attachCard(SwipeViewBinder<Object, FrameView, SwipeOption, SwipeDecor> binder, int position) {
        FrameView frameView = new FrameView(getContext());
        // Every card gets the same size, gravity and place, so lower cards sit exactly under the
        // head; the library's SwipeDecor can also offset them with padding and shrink them by a
        // relative scale, which this stub lacks.
        LayoutParams params = new LayoutParams(
                swipeDecor.getViewWidth() > 0 ? swipeDecor.getViewWidth() : LayoutParams.MATCH_PARENT,
                swipeDecor.getViewHeight() > 0 ? swipeDecor.getViewHeight() : LayoutParams.MATCH_PARENT,
                swipeDecor.getViewGravity());
        frameView.setLayoutParams(params);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(binder.getLayoutId(), frameView, true);
        if (swipeDecor.hasSwipeMsg(binder.getLayoutId())) {
            frameView.swipeInMsgView = inflateMsg(inflater, frameView, swipeDecor.getSwipeInMsgLayoutId());
            frameView.swipeOutMsgView = inflateMsg(inflater, frameView, swipeDecor.getSwipeOutMsgLayoutId());
        }
        binder.frameView = frameView;
        frameView.setOnTouchListener(new CardTouchListener(binder));
        binder.bindView(frameView, position);
        // Children drawn later are on top, so the head is the last child.
        int index = getChildCount() - position;
        addView(frameView, Math.max(0, Math.min(index, getChildCount())));
    }

    private View inflateMsg(LayoutInflater inflater, FrameView frameView, int layoutId) {
        if (layoutId == 0) return null;
        View msgView = inflater.inflate(layoutId, frameView, false);
        msgView.setVisibility(View.GONE);
        frameView.addView(msgView);
        return msgView;
    }

    private void detachCard(SwipeViewBinder<Object, FrameView, SwipeOption, SwipeDecor> binder) {
        if (binder.frameView != null) {
            binder.frameView.animate().cancel();
            super.removeView(binder.frameView);
            binder.frameView = null;
        }
    }

    private void updateHead() {
        SwipeViewBinder<Object, FrameView, SwipeOption, SwipeDecor> head = binders.isEmpty() ? null : binders.get(0);
        if (head != headBinder) {
            headBinder = head;
            if (head != null) {
                head.bindSwipeHead(head.getResolver());
            }
        }
    }

    private void throwCard(SwipeViewBinder<Object, FrameView, SwipeOption, SwipeDecor> binder, boolean swipeIn, boolean byUser) {
        FrameView frameView = binder.frameView;
        float distance = (getWidth() + frameView.getWidth()) * (1 + swipeDecor.getSwipeAnimFactor());
        float toX = swipeIn ? distance : -distance;
        showState(binder, swipeIn ? STATE_IN : STATE_OUT);
        if (binder instanceof SwipeDirectionalViewBinder) {
            // Directional binders are told only RIGHT or LEFT for a throw here, since this stub
            // throws cards only sideways; the library's SwipeDirectionalView can also throw cards
            // up and down.
            SwipeDirection direction = swipeIn ? SwipeDirection.RIGHT : SwipeDirection.LEFT;
            if (swipeIn) {
                ((SwipeDirectionalViewBinder<Object, FrameView, ?, ?>) binder).bindSwipeInDirectional(direction);
            } else {
                ((SwipeDirectionalViewBinder<Object, FrameView, ?, ?>) binder).bindSwipeOutDirectional(direction);
            }
        }
        frameView.setOnTouchListener(null);
        removeCard(binder, swipeIn, byUser);
        frameView.animate()
                .translationX(toX)
                .rotation(swipeIn ? swipeDecor.getSwipeRotationAngle() : -swipeDecor.getSwipeRotationAngle())
                .setDuration(swipeDecor.getSwipeAnimTime())
                .withEndAction(() -> SwipePlaceHolderView.super.removeView(frameView))
                .start();
    }

    /** Takes the card off the stack, tells its binder and the listeners, and brings up the next. */
    private void removeCard(SwipeViewBinder<Object, FrameView, SwipeOption, SwipeDecor> binder, boolean swipeIn, boolean byUser) {
        int position = binders.indexOf(binder);
        if (position < 0) return;
        binders.remove(position);
        binder.frameView = null;
        Object resolver = binder.getResolver();
        if (isUndoEnabled && resolver instanceof BaseResolver && ((BaseResolver) resolver).isEnableForUndo()) {
            restoreResolverOnUndo = (BaseResolver) resolver;
        }
        if (swipeIn) {
            binder.bindSwipeIn(resolver, byUser);
        } else {
            binder.bindSwipeOut(resolver, byUser);
        }
        binder.unbind();
        if (binders.size() >= displayViewCount) {
            attachCard(binders.get(displayViewCount - 1), displayViewCount - 1);
        }
        for (ItemRemovedListener listener : new ArrayList<>(itemRemovedListeners)) {
            listener.onItemRemoved(binders.size());
        }
        updateHead();
    }

    private static final int STATE_CANCEL = 0;
    private static final int STATE_IN = 1;
    private static final int STATE_OUT = 2;

    private void showState(SwipeViewBinder<Object, FrameView, SwipeOption, SwipeDecor> binder, int state) {
        FrameView frameView = binder.frameView;
        if (frameView == null || frameView.state == state) return;
        frameView.state = state;
        if (frameView.swipeInMsgView != null) {
            frameView.swipeInMsgView.setVisibility(state == STATE_IN ? View.VISIBLE : View.GONE);
        }
        if (frameView.swipeOutMsgView != null) {
            frameView.swipeOutMsgView.setVisibility(state == STATE_OUT ? View.VISIBLE : View.GONE);
        }
        if (state == STATE_IN) {
            binder.bindSwipeInState();
        } else if (state == STATE_OUT) {
            binder.bindSwipeOutState();
        } else {
            binder.bindSwipeCancelState();
        }
    }

    /** Drags the head card with the finger and throws it once it went far enough sideways. */
    private class CardTouchListener implements OnTouchListener {
        private final SwipeViewBinder<Object, FrameView, SwipeOption, SwipeDecor> binder;
        private float downX;
        private float downY;

        CardTouchListener(SwipeViewBinder<Object, FrameView, SwipeOption, SwipeDecor> binder) {
            this.binder = binder;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (binder != headBinder || locked) return false;
            float dx = event.getRawX() - downX;
            float dy = event.getRawY() - downY;
            float widthDist = view.getWidth() / widthSwipeDistFactor;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    view.setTranslationX(dx);
                    view.setTranslationY(dy / heightSwipeDistFactor);
                    view.setRotation(swipeDecor.getSwipeRotationAngle() * dx / Math.max(1, view.getWidth()));
                    if (binder instanceof SwipeDirectionalViewBinder) {
                        SwipeDirectionalViewBinder<Object, FrameView, ?, ?> directional =
                                (SwipeDirectionalViewBinder<Object, FrameView, ?, ?>) binder;
                        directional.bindSwipeTouch(downX, downY, event.getRawX(), event.getRawY());
                        directional.bindSwipingDirection(direction(dx, dy));
                    }
                    showState(binder, isSideways(dx, dy) && Math.abs(dx) >= widthDist
                            ? (dx > 0 ? STATE_IN : STATE_OUT) : STATE_CANCEL);
                    return true;
                case MotionEvent.ACTION_UP:
                    if (isSideways(dx, dy) && Math.abs(dx) >= widthDist) {
                        throwCard(binder, dx > 0, true);
                    } else {
                        showState(binder, STATE_CANCEL);
                        view.animate().translationX(0).translationY(0).rotation(0)
                                .setDuration(swipeDecor.getSwipeAnimTime()).start();
                        if (Math.abs(dx) < 1 && Math.abs(dy) < 1) {
                            view.performClick();
                        }
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    showState(binder, STATE_CANCEL);
                    view.animate().translationX(0).translationY(0).rotation(0)
                            .setDuration(swipeDecor.getSwipeAnimTime()).start();
                    return true;
                default:
                    return false;
            }
        }

        private boolean isSideways(float dx, float dy) {
            return Math.abs(dy) <= Math.abs(dx) * Math.max(1f, swipeDecor.getSwipeMaxChangeAngle());
        }

        private SwipeDirection direction(float dx, float dy) {
            if (Math.abs(dx) >= Math.abs(dy)) {
                return dx >= 0 ? SwipeDirection.RIGHT : SwipeDirection.LEFT;
            }
            return dy >= 0 ? SwipeDirection.BOTTOM : SwipeDirection.TOP;
        }
    }

    /** The view that holds one card of the stack. */
    public static class FrameView extends FrameLayout {
        View swipeInMsgView;
        View swipeOutMsgView;
        int state = STATE_CANCEL;

        public FrameView(Context context) {
            super(context);
        }
    }

    /** Swipe settings of one card. */
    public static class SwipeOption {
    }
}
