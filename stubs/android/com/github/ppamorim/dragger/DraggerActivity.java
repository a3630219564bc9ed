/* Stand-in for DraggerActivity (com.github.ppamorim.dragger, not served here): the content slides in
   from the DraggerPosition edge over a dimmed background; dragging it toward that edge (when slide is
   enabled) or closeActivity() slides it out and finishes the activity. */
package com.github.ppamorim.dragger;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class DraggerActivity extends AppCompatActivity {

    private DraggerPosition position = DraggerPosition.TOP;
    private boolean slideEnabled = true;
    private boolean closing;
    private DragFrame frame;

    public void setDraggerPosition(DraggerPosition position) {
        this.position = position;
    }

    public void setSlideEnabled(boolean slideEnabled) {
        this.slideEnabled = slideEnabled;
    }

    @Override
    public void setContentView(int layoutResID) {
        frame = new DragFrame(this);
        frame.addView(getLayoutInflater().inflate(layoutResID, frame, false));
        super.setContentView(frame);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        frame = new DragFrame(this);
        frame.addView(view, params);
        super.setContentView(frame);
    }

    /** Slides the content out toward its edge, then finishes. */
    public void closeActivity() {
        if (closing) {
            return;
        }
        closing = true;
        if (frame == null || frame.getChildCount() == 0) {
            finish();
            return;
        }
        View content = frame.getChildAt(0);
        content.animate().translationX(frame.outX()).translationY(frame.outY()).setDuration(200)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        overridePendingTransition(0, 0);
                    }
                }).start();
        frame.animate().alpha(0f).setDuration(200).start();
    }

    private class DragFrame extends FrameLayout {

        private final int touchSlop;
        private float downX, downY;
        private boolean dragging;
        private boolean entered;

        DragFrame(Context context) {
            super(context);
            setBackgroundColor(Color.argb(128, 0, 0, 0));
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        float outX() {
            return position == DraggerPosition.LEFT ? -getWidth() : position == DraggerPosition.RIGHT ? getWidth() : 0;
        }

        float outY() {
            return position == DraggerPosition.TOP ? -getHeight() : position == DraggerPosition.BOTTOM ? getHeight() : 0;
        }

        /** How far (0..1) the content has been dragged toward its edge, for a pointer delta. */
        private float progress(float dx, float dy) {
            switch (position) {
                case LEFT: return Math.max(0, -dx / getWidth());
                case RIGHT: return Math.max(0, dx / getWidth());
                case TOP: return Math.max(0, -dy / getHeight());
                default: return Math.max(0, dy / getHeight());
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if (!entered && getChildCount() > 0 && getWidth() > 0) {
                entered = true;
                View content = getChildAt(0);
                content.setTranslationX(outX());
                content.setTranslationY(outY());
                content.animate().translationX(0).translationY(0).setDuration(250).start();
            }
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (!slideEnabled || closing) {
                return false;
            }
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = ev.getRawX();
                downY = ev.getRawY();
                dragging = false;
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                boolean horizontal = position == DraggerPosition.LEFT || position == DraggerPosition.RIGHT;
                float along = horizontal ? Math.abs(dx) : Math.abs(dy);
                float across = horizontal ? Math.abs(dy) : Math.abs(dx);
                dragging = along > touchSlop && along > across && progress(dx, dy) > 0;
            }
            return dragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!slideEnabled || closing || getChildCount() == 0) {
                return super.onTouchEvent(ev);
            }
            View content = getChildAt(0);
            float p = progress(ev.getRawX() - downX, ev.getRawY() - downY);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getRawX();
                    downY = ev.getRawY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    content.setTranslationX(outX() * p);
                    content.setTranslationY(outY() * p);
                    setAlpha(1 - p / 2);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    if (p > 0.3f) {
                        closeActivity();
                    } else {
                        content.animate().translationX(0).translationY(0).setDuration(150).start();
                        setAlpha(1);
                    }
                    return true;
            }
            return super.onTouchEvent(ev);
        }
    }
}
