package com.torvevo.android.newCardsLib;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays cards out as a stack, centred: adapter position 0 on top, at most maxShowCount cards, each
 * one below scaled down by scaleGap and moved down by transYGap. angle (degrees at a full card
 * width of drag) and the animation duration are read by the card ItemTouchHelper.
 */
public class SwipeableLayoutManager extends RecyclerView.LayoutManager {
    private int angle = 15;
    private long animationDuration = 300;
    private int maxShowCount = 3;
    private float scaleGap = 0.1f;
    private int transYGap = 0;

    public SwipeableLayoutManager setAngle(int angle) {
        this.angle = angle;
        return this;
    }

    public SwipeableLayoutManager setAnimationDuratuion(long animationDuration) {
        this.animationDuration = animationDuration;
        return this;
    }

    public SwipeableLayoutManager setMaxShowCount(int maxShowCount) {
        this.maxShowCount = maxShowCount;
        return this;
    }

    public SwipeableLayoutManager setScaleGap(float scaleGap) {
        this.scaleGap = scaleGap;
        return this;
    }

    public SwipeableLayoutManager setTransYGap(int transYGap) {
        this.transYGap = transYGap;
        return this;
    }

    public int getAngle() {
        return angle;
    }

    public long getAnimationDuration() {
        return animationDuration;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Adds the bottom card first so the top card is drawn last, and resets the transforms a drag
     * or swipe left on reused views.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = Math.min(getItemCount(), maxShowCount);
        for (int position = count - 1; position >= 0; position--) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int width = getDecoratedMeasuredWidth(view);
            int height = getDecoratedMeasuredHeight(view);
            int left = (getWidth() - width) / 2;
            int top = (getHeight() - height) / 2;
            layoutDecoratedWithMargins(view, left, top, left + width, top + height);
            view.setTranslationX(0);
            view.setTranslationY(position * transYGap);
            view.setRotation(0);
            view.setScaleX(1 - position * scaleGap);
            view.setScaleY(1 - position * scaleGap);
        }
    }
}
