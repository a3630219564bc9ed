/* Stand-in for ShSwitchView (com.sevenheaven, not served here): an iOS-style on/off switch; a tap
   toggles it and tells the listener. setOn changes it without telling. */
package com.sevenheaven.iosswitch;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ShSwitchView extends View {

    public interface OnSwitchStateChangeListener {
        void onSwitchStateChange(boolean isOn);
    }

    private boolean on;
    private float knob; // 0 = off position, 1 = on position
    private ValueAnimator animator;
    private OnSwitchStateChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;

    public ShSwitchView(Context context) {
        this(context, null);
    }

    public ShSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setClickable(true);
    }

    public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
        this.listener = listener;
    }

    public void setOn(boolean on, boolean animated) {
        this.on = on;
        if (animator != null) {
            animator.cancel();
        }
        float target = on ? 1f : 0f;
        if (animated && isAttachedToWindow()) {
            animator = ValueAnimator.ofFloat(knob, target).setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    knob = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            knob = target;
            invalidate();
        }
    }

    @Override
    public boolean performClick() {
        if (!isEnabled()) {
            return false;
        }
        setOn(!on, true);
        if (listener != null) {
            listener.onSwitchStateChange(on);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (52 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) (32 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        float radius = rect.height() / 2;
        paint.setColor(blend(Color.rgb(0xE5, 0xE5, 0xE5), Color.rgb(0x4C, 0xD9, 0x64), knob));
        canvas.drawRoundRect(rect, radius, radius, paint);
        float inset = 2 * density;
        float cx = rect.left + radius + (rect.width() - 2 * radius) * knob;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, rect.centerY(), radius - inset, paint);
        if (!isEnabled()) {
            paint.setColor(Color.argb(100, 255, 255, 255));
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    private static int blend(int from, int to, float f) {
        return Color.rgb((int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
    }
}
