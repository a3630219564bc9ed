/* Stand-in for Material RangeBar (com.appyvet, not served here): a bar with two pins (or one, once
   setSeekPinByValue is used) on whole-number ticks, reported to one listener. */
package com.appyvet.materialrangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }

    private float tickStart = 0;
    private float tickEnd = 5;
    /**
     * The interval is fixed at one tick per whole number, unlike the library, where
     * setTickInterval can change it.
     */
    private final float tickInterval = 1;
    private int leftIndex = 0;
    private int rightIndex = 5;
    private boolean rangeBar = true;
    private boolean drawTicks = true;
    private float pinRadius;
    private int barColor = Color.LTGRAY;
    private int selectorColor = Color.DKGRAY;
    private int connectingLineColor = Color.DKGRAY;
    private OnRangeBarChangeListener listener;
    private boolean draggingLeft;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        pinRadius = 12 * density;
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    public void setTickStart(float tickStart) {
        this.tickStart = tickStart;
        resetPins();
    }

    public void setTickEnd(float tickEnd) {
        this.tickEnd = tickEnd;
        resetPins();
    }

    public void setPinRadius(float pinRadius) {
        this.pinRadius = pinRadius;
        invalidate();
    }

    public void setBarColor(int color) {
        barColor = color;
        invalidate();
    }

    public void setSelectorColor(int color) {
        selectorColor = color;
        invalidate();
    }

    public void setConnectingLineColor(int color) {
        connectingLineColor = color;
        invalidate();
    }

    public void setDrawTicks(boolean drawTicks) {
        this.drawTicks = drawTicks;
        invalidate();
    }

    /** Places both pins; throws IllegalArgumentException when a value is off the bar or they cross. */
    public void setRangePinsByValue(float leftValue, float rightValue) {
        if (!onBar(leftValue) || !onBar(rightValue) || leftValue > rightValue) {
            throw new IllegalArgumentException("Pin values " + leftValue + ", " + rightValue
                    + " are not within " + tickStart + " - " + tickEnd);
        }
        rangeBar = true;
        setPins(indexOf(leftValue), indexOf(rightValue));
    }

    /** Makes this a one-pin seek bar and places its pin; throws IllegalArgumentException when off the bar. */
    public void setSeekPinByValue(float value) {
        if (!onBar(value)) {
            throw new IllegalArgumentException("Pin value " + value + " is not within " + tickStart + " - " + tickEnd);
        }
        rangeBar = false;
        setPins(0, indexOf(value));
    }

    private int tickCount() {
        return (int) ((tickEnd - tickStart) / tickInterval) + 1;
    }

    private boolean onBar(float value) {
        return value >= tickStart && value <= tickEnd;
    }

    private int indexOf(float value) {
        return Math.round((value - tickStart) / tickInterval);
    }

    private String valueAt(int index) {
        float value = tickStart + index * tickInterval;
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }

    /** A new tick span puts the pins at its two ends. */
    private void resetPins() {
        leftIndex = 0;
        rightIndex = Math.max(tickCount() - 1, 0);
        invalidate();
    }

    private void setPins(int left, int right) {
        boolean changed = left != leftIndex || right != rightIndex;
        leftIndex = left;
        rightIndex = right;
        invalidate();
        if (listener != null && changed) {
            listener.onRangeChangeListener(this, leftIndex, rightIndex, valueAt(leftIndex), valueAt(rightIndex));
        }
    }

    private float barLeft() {
        return getPaddingLeft() + Math.max(pinRadius, 10 * density);
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - Math.max(pinRadius, 10 * density);
    }

    private float xOf(int index) {
        int last = Math.max(tickCount() - 1, 1);
        return barLeft() + (barRight() - barLeft()) * index / last;
    }

    private int indexAtX(float x) {
        int last = Math.max(tickCount() - 1, 0);
        float width = Math.max(barRight() - barLeft(), 1);
        int index = Math.round((x - barLeft()) / width * last);
        return Math.min(Math.max(index, 0), last);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) (48 * density + 2 * pinRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() - getPaddingBottom() - 24 * density;
        paint.setStrokeWidth(2 * density);
        paint.setColor(barColor);
        canvas.drawLine(barLeft(), y, barRight(), y, paint);
        if (drawTicks) {
            for (int i = 0; i < tickCount(); i++) {
                canvas.drawCircle(xOf(i), y, 2 * density, paint);
            }
        }
        paint.setStrokeWidth(4 * density);
        paint.setColor(connectingLineColor);
        canvas.drawLine(rangeBar ? xOf(leftIndex) : barLeft(), y, xOf(rightIndex), y, paint);
        paint.setColor(selectorColor);
        if (rangeBar) {
            drawPin(canvas, leftIndex, y);
        }
        drawPin(canvas, rightIndex, y);
    }

    private void drawPin(Canvas canvas, int index, float y) {
        float x = xOf(index);
        paint.setColor(selectorColor);
        canvas.drawCircle(x, y, 8 * density, paint);
        if (pinRadius > 0) {
            float cy = y - 12 * density - pinRadius;
            canvas.drawCircle(x, cy, pinRadius, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(pinRadius * 0.9f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(valueAt(index), x, cy + pinRadius * 0.3f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int index = indexAtX(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                draggingLeft = rangeBar && Math.abs(index - leftIndex) < Math.abs(index - rightIndex);
                moveDraggedPin(index);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveDraggedPin(index);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveDraggedPin(int index) {
        if (draggingLeft) {
            setPins(Math.min(index, rightIndex), rightIndex);
        } else {
            setPins(leftIndex, Math.max(index, rangeBar ? leftIndex : 0));
        }
    }
}
