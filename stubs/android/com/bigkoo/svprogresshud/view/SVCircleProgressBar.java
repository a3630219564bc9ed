/* Stand-in for SVProgressHUD's circle progress bar (com.bigkoo.svprogresshud, not served here): a ring
   with a turning arc, for as long as it is shown. */
package com.bigkoo.svprogresshud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SVCircleProgressBar extends View {

    private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progress = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float density;
    private float angle;

    public SVCircleProgressBar(Context context) {
        this(context, null);
    }

    public SVCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        circle.setStyle(Paint.Style.STROKE);
        circle.setStrokeWidth(3 * density);
        circle.setColor(Color.argb(80, 255, 255, 255));
        progress.setStyle(Paint.Style.STROKE);
        progress.setStrokeWidth(3 * density);
        progress.setStrokeCap(Paint.Cap.ROUND);
        progress.setColor(Color.WHITE);
    }

    public void setCircleColor(int color) {
        circle.setColor(color);
        invalidate();
    }

    public void setCircleProgressColor(int color) {
        progress.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (40 * density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = circle.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(oval, circle);
        // The library's bar draws an arc sized by its progress against its max. This stub keeps no
        // progress value and only turns a fixed quarter arc while it is shown.
        canvas.drawArc(oval, angle, 90, false, progress);
        angle = (angle + 8) % 360;
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
