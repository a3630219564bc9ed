/* Stand-in for StackCardsView (com.beyondsw, not served here): the adapter's first cards stacked, the
   top one dragged away (or removed with removeCover) in a direction 1 left, 2 right, 4 up, 8 down. The
   listeners hear the drag progress and the dismissal; removing the card's data is theirs to do. */
package com.beyondsw.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class StackCardsView extends FrameLayout {

    private static final int SWIPE_LEFT = 1;
    private static final int SWIPE_RIGHT = 2;
    private static final int SWIPE_UP = 4;
    private static final int SWIPE_DOWN = 8;

    private static final int SHOWN = 3;

    public interface OnCardSwipedListener {
        void onCardDismiss(View view, int direction);

        void onCardScrolled(View view, float progress, int direction);
    }

    public static abstract class CardDataObserver {
        public abstract void onDataSetChanged();

        public abstract void onItemRemoved(int position);
    }

    public static abstract class Adapter {
        private final List<CardDataObserver> observers = new ArrayList<>();

        public abstract int getCount();

        public abstract View getView(int position, View convertView, ViewGroup parent);

        public abstract int getSwipeDirection(int position);

        public abstract int getDismissDirection(int position);

        public abstract boolean isFastDismissAllowed(int position);

        public abstract int getMaxRotation(int position);

        public final void notifyDataSetChanged() {
            for (CardDataObserver observer : new ArrayList<>(observers)) {
                observer.onDataSetChanged();
            }
        }

        public final void notifyItemRemoved(int position) {
            for (CardDataObserver observer : new ArrayList<>(observers)) {
                observer.onItemRemoved(position);
            }
        }
    }

    private final List<OnCardSwipedListener> listeners = new ArrayList<>();
    private Adapter adapter;
    private View cover;
    private float downX, downY;
    private boolean dismissing;

    private final CardDataObserver observer = new CardDataObserver() {
        @Override
        public void onDataSetChanged() {
            fill();
        }

        @Override
        public void onItemRemoved(int position) {
            fill();
        }
    };

    public StackCardsView(Context context) {
        super(context);
    }

    /**
     * Layout attributes in attrs go unread here, so the card count, scale and spacing come only
     * from the fixed values in fill, whereas the library reads such settings from XML.
     */
    public StackCardsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnCardSwipedListener(OnCardSwipedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnCardSwipedListener(OnCardSwipedListener listener) {
        listeners.remove(listener);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.observers.remove(observer);
        }
        this.adapter = adapter;
        adapter.observers.add(observer);
        fill();
    }

    /** Sends the top card away in the direction, as if swiped. */
    public void removeCover(int direction) {
        if (cover != null && !dismissing) {
            dismiss(direction);
        }
    }

    private void fill() {
        removeAllViews();
        cover = null;
        dismissing = false;
        if (adapter == null) {
            return;
        }
        int shown = Math.min(SHOWN, adapter.getCount());
        for (int i = shown - 1; i >= 0; i--) {
            View card = adapter.getView(i, null, this);
            float scale = 1 - 0.05f * i;
            card.setScaleX(scale);
            card.setScaleY(scale);
            card.setTranslationY(24 * getResources().getDisplayMetrics().density * i);
            addView(card);
            if (i == 0) {
                cover = card;
            }
        }
    }

    private static int direction(float dx, float dy) {
        if (Math.abs(dx) >= Math.abs(dy)) {
            return dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT;
        }
        return dy < 0 ? SWIPE_UP : SWIPE_DOWN;
    }

    private float progress(float dx, float dy) {
        float reach = Math.max(getWidth(), 1) / 3f;
        return Math.min(1f, (float) Math.hypot(dx, dy) / reach);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (cover == null || dismissing) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.hypot(ev.getX() - downX, ev.getY() - downY) > 16 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (cover == null || dismissing) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        int dir = direction(dx, dy);
        float p = progress(dx, dy);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                cover.setTranslationX(dx);
                cover.setTranslationY(dy);
                cover.setRotation(adapter.getMaxRotation(0) * Math.max(-1f, Math.min(1f, dx / Math.max(getWidth(), 1))));
                for (OnCardSwipedListener listener : new ArrayList<>(listeners)) {
                    listener.onCardScrolled(cover, p, dir);
                }
                if (p >= 1 && adapter.isFastDismissAllowed(0) && (adapter.getSwipeDirection(0) & dir) != 0) {
                    dismiss(dir);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int allowed = adapter.getSwipeDirection(0) | adapter.getDismissDirection(0);
                if (p >= 1 && (allowed & dir) != 0) {
                    dismiss(dir);
                } else {
                    cover.animate().translationX(0).translationY(0).rotation(0).setDuration(150).start();
                    for (OnCardSwipedListener listener : new ArrayList<>(listeners)) {
                        listener.onCardScrolled(cover, 0, dir);
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void dismiss(final int direction) {
        dismissing = true;
        final View card = cover;
        float w = Math.max(getWidth(), 1);
        float h = Math.max(getHeight(), 1);
        float tx = direction == SWIPE_LEFT ? -2 * w : direction == SWIPE_RIGHT ? 2 * w : card.getTranslationX();
        float ty = direction == SWIPE_UP ? -2 * h : direction == SWIPE_DOWN ? 2 * h : card.getTranslationY();
        card.animate().translationX(tx).translationY(ty).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                removeView(card);
                if (cover == card) {
                    cover = null;
                }
                for (OnCardSwipedListener listener : new ArrayList<>(listeners)) {
                    listener.onCardDismiss(card, direction);
                }
            }
        }).start();
    }
}
