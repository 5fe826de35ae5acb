// Stand-in for PlaceHolderView's com.mindorks.placeholderview.SwipeDecor (library not served by any registry).
package com.mindorks.placeholderview;

import android.view.Gravity;

import java.util.ArrayList;
import java.util.List;

/** Look of the cards of a swipe stack: size, gravity, throw animation and swipe message views. */
public class SwipeDecor {
    private int viewWidth = -1;
    private int viewHeight = -1;
    private int viewGravity = Gravity.CENTER;
    private int swipeAnimTime = 200;
    private float swipeAnimFactor = 0.75f;
    private int swipeRotationAngle = 15;
    private float swipeMaxChangeAngle = 1f;
    private int swipeInMsgLayoutId;
    private int swipeOutMsgLayoutId;
    private List<Integer> swipeMsgExcludedLayoutIds = new ArrayList<>();

    public SwipeDecor setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
        return this;
    }

    public SwipeDecor setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
        return this;
    }

    public SwipeDecor setViewGravity(int viewGravity) {
        this.viewGravity = viewGravity;
        return this;
    }

    public SwipeDecor setSwipeAnimTime(int swipeAnimTime) {
        this.swipeAnimTime = swipeAnimTime;
        return this;
    }

    /** Share of the throw distance, beyond the card's width, that a thrown card travels. */
    public SwipeDecor setSwipeAnimFactor(float swipeAnimFactor) {
        this.swipeAnimFactor = swipeAnimFactor;
        return this;
    }

    public SwipeDecor setSwipeRotationAngle(int swipeRotationAngle) {
        this.swipeRotationAngle = swipeRotationAngle;
        return this;
    }

    /** Vertical drag, as a share of the horizontal one, under which a drag still counts as sideways. */
    public SwipeDecor setSwipeMaxChangeAngle(float swipeMaxChangeAngle) {
        this.swipeMaxChangeAngle = swipeMaxChangeAngle;
        return this;
    }

    public SwipeDecor setSwipeInMsgLayoutId(int swipeInMsgLayoutId) {
        this.swipeInMsgLayoutId = swipeInMsgLayoutId;
        return this;
    }

    public SwipeDecor setSwipeOutMsgLayoutId(int swipeOutMsgLayoutId) {
        this.swipeOutMsgLayoutId = swipeOutMsgLayoutId;
        return this;
    }

    /** Card layouts that get no swipe in/out message views. */
    public SwipeDecor setSwipeMsgExcludedLayoutIds(List<Integer> layoutIds) {
        this.swipeMsgExcludedLayoutIds = layoutIds;
        return this;
    }

    int getViewWidth() {
        return viewWidth;
    }

    int getViewHeight() {
        return viewHeight;
    }

    int getViewGravity() {
        return viewGravity;
    }

    int getSwipeAnimTime() {
        return swipeAnimTime;
    }

    float getSwipeAnimFactor() {
        return swipeAnimFactor;
    }

    int getSwipeRotationAngle() {
        return swipeRotationAngle;
    }

    float getSwipeMaxChangeAngle() {
        return swipeMaxChangeAngle;
    }

    int getSwipeInMsgLayoutId() {
        return swipeInMsgLayoutId;
    }

    int getSwipeOutMsgLayoutId() {
        return swipeOutMsgLayoutId;
    }

    boolean hasSwipeMsg(int layoutId) {
        return swipeMsgExcludedLayoutIds == null || !swipeMsgExcludedLayoutIds.contains(layoutId);
    }
}
