package com.torvevo.android.newCardsLib.touchelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.torvevo.android.newCardsLib.SwipeableLayoutManager;

/**
 * Swipes the top card (adapter position 0) of a card stack. The finger drags it; let go past a
 * third of its width (or height) in an allowed direction it flies off the screen and the
 * callback's onSwiped gets the direction, otherwise it goes back to the centre. swipe() flies it
 * off the same way without a gesture. While the card moves the callback hears how far and which
 * way. Angle and animation time come from a SwipeableLayoutManager.
 */
public class ItemTouchHelper implements RecyclerView.OnItemTouchListener {
    public static final int UP = 1;
    public static final int DOWN = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;

    private static final double SWIPE_THRESHOLD = 0.33;

    public abstract static class Callback {
        /**
         * The directions (LEFT | RIGHT | UP | DOWN) in which a drag may swipe this card away.
         */
        public abstract int getAllowedSwipeDirectionsMovementFlags(RecyclerView.ViewHolder viewHolder);

        public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);

        /**
         * percentage: the fraction of the card's size it has moved, -1 to 1 (negative to the left
         * or up).
         */
        public abstract void onSwiping(RecyclerView.ViewHolder viewHolder, double percentage, int direction);

        /**
         * The card was let go short of a swipe and is back in the centre.
         */
        public abstract void onRecentered(RecyclerView.ViewHolder viewHolder);
    }

    private final Callback callback;
    private RecyclerView recyclerView;
    private int touchSlop;
    private RecyclerView.ViewHolder selected;
    private boolean dragging;
    private boolean animating;
    private float downX, downY;

    public ItemTouchHelper(Callback callback) {
        this.callback = callback;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        touchSlop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
        recyclerView.addOnItemTouchListener(this);
    }

    /**
     * Flies the card off in direction, then calls the callback's onSwiped. Ignored while a card is
     * still moving on its own.
     */
    public void swipe(RecyclerView.ViewHolder viewHolder, final int direction) {
        final View view = viewHolder.itemView;
        if (animating) {
            return;
        }
        float offX = recyclerView.getWidth() + view.getWidth();
        float offY = recyclerView.getHeight() + view.getHeight();
        float toX = direction == LEFT ? -offX : direction == RIGHT ? offX : view.getTranslationX();
        float toY = direction == UP ? -offY : direction == DOWN ? offY : view.getTranslationY();
        animateTo(viewHolder, toX, toY, new Runnable() {
            @Override
            public void run() {
                callback.onSwiped(viewHolder, direction);
            }
        });
    }

    private void recenter(final RecyclerView.ViewHolder viewHolder) {
        animateTo(viewHolder, 0, 0, new Runnable() {
            @Override
            public void run() {
                callback.onRecentered(viewHolder);
            }
        });
    }

    private void animateTo(final RecyclerView.ViewHolder viewHolder, final float toX, final float toY, final Runnable end) {
        final View view = viewHolder.itemView;
        final float fromX = view.getTranslationX();
        final float fromY = view.getTranslationY();
        animating = true;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(recyclerView.getLayoutManager() instanceof SwipeableLayoutManager
                ? ((SwipeableLayoutManager) recyclerView.getLayoutManager()).getAnimationDuration() : 300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                moveTo(viewHolder, fromX + (toX - fromX) * f, fromY + (toY - fromY) * f);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                end.run();
            }
        });
        animator.start();
    }

    private void moveTo(RecyclerView.ViewHolder viewHolder, float x, float y) {
        View view = viewHolder.itemView;
        int angle = recyclerView.getLayoutManager() instanceof SwipeableLayoutManager
                ? ((SwipeableLayoutManager) recyclerView.getLayoutManager()).getAngle() : 0;
        view.setTranslationX(x);
        view.setTranslationY(y);
        view.setRotation(angle * x / Math.max(1, view.getWidth()));
        callback.onSwiping(viewHolder, percentage(view, x, y), direction(x, y));
    }

    private static int direction(float x, float y) {
        if (Math.abs(x) >= Math.abs(y)) {
            return x < 0 ? LEFT : RIGHT;
        }
        return y < 0 ? UP : DOWN;
    }

    private static double percentage(View view, float x, float y) {
        double p = Math.abs(x) >= Math.abs(y) ? x / Math.max(1, view.getWidth()) : y / Math.max(1, view.getHeight());
        return Math.max(-1, Math.min(1, p));
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                selected = null;
                RecyclerView.ViewHolder top = rv.findViewHolderForAdapterPosition(0);
                if (!animating && top != null && rv.findChildViewUnder(e.getX(), e.getY()) == top.itemView) {
                    selected = top;
                    downX = e.getX();
                    downY = e.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selected != null && !dragging && Math.hypot(e.getX() - downX, e.getY() - downY) > touchSlop) {
                    dragging = true;
                    rv.getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selected = null;
                break;
        }
        return dragging;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (selected == null) {
            return;
        }
        float x = e.getX() - downX;
        float y = e.getY() - downY;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveTo(selected, x, y);
                break;
            case MotionEvent.ACTION_UP:
                int direction = direction(x, y);
                if ((callback.getAllowedSwipeDirectionsMovementFlags(selected) & direction) != 0
                        && Math.abs(percentage(selected.itemView, x, y)) >= SWIPE_THRESHOLD) {
                    swipe(selected, direction);
                } else {
                    recenter(selected);
                }
                selected = null;
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                recenter(selected);
                selected = null;
                dragging = false;
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
