/* Stand-in for AutoScrollViewPager (cn.trinea, not served here): a ViewPager that moves to the next page
   every interval, wrapping to the first page when cycling. A touch pauses it until released. */
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AutoScrollViewPager extends ViewPager {

    private static final int SLIDE_BORDER_MODE_NONE = 0;
    private static final int SLIDE_BORDER_MODE_CYCLE = 1;

    private long interval = 1500;
    private boolean cycle = true;
    private boolean borderAnimation = true;
    private int slideBorderMode = SLIDE_BORDER_MODE_NONE;
    private boolean autoScroll;
    private boolean pausedByTouch;
    private float downX;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            if (autoScroll) {
                handler.postDelayed(this, interval);
            }
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void setBorderAnimation(boolean borderAnimation) {
        this.borderAnimation = borderAnimation;
    }

    /** 1 (cycle): dragging past the first or last page jumps to the other end. */
    public void setSlideBorderMode(int slideBorderMode) {
        // Only mode 1 is acted on here. Any other value, including the library's mode 2, which
        // passes border drags to the parent view, behaves like 0.
        this.slideBorderMode = slideBorderMode;
    }

    /** The first page change comes after delayTimeInMills, then one every interval. */
    public void startAutoScroll(int delayTimeInMills) {
        autoScroll = true;
        handler.removeCallbacks(next);
        handler.postDelayed(next, delayTimeInMills);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(next);
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count <= 1) {
            return;
        }
        // Pages only ever advance forward here, while the library can also run backwards through a
        // direction setting that this stub lacks.
        int target = getCurrentItem() + 1;
        if (target < count) {
            setCurrentItem(target, true);
        } else if (cycle) {
            setCurrentItem(0, borderAnimation);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            // Every touch pauses auto-scrolling here, whereas the library pauses only while its
            // stop-on-touch setting is on.
            if (autoScroll) {
                pausedByTouch = true;
                stopAutoScroll();
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (pausedByTouch) {
                pausedByTouch = false;
                startAutoScroll((int) interval);
            }
        } else if (action == MotionEvent.ACTION_MOVE && slideBorderMode == SLIDE_BORDER_MODE_CYCLE && getAdapter() != null) {
            int count = getAdapter().getCount();
            int current = getCurrentItem();
            float dx = ev.getX() - downX;
            int slop = getWidth() / 4;
            if (count > 1 && current == 0 && dx > slop) {
                setCurrentItem(count - 1, borderAnimation);
                downX = ev.getX();
            } else if (count > 1 && current == count - 1 && dx < -slop) {
                setCurrentItem(0, borderAnimation);
                downX = ev.getX();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Off screen the timer rests; it picks up again when the pager is back. */
    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            handler.removeCallbacks(next);
            handler.postDelayed(next, interval);
        }
    }
}
