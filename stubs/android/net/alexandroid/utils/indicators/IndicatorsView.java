/* Stand-in for IndicatorsView (net.alexandroid.utils.indicators, not served here): one dot per page of a
   ViewPager, the current page's dot drawn with the selected drawable (gliding with the scroll when smooth). */
package net.alexandroid.utils.indicators;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class IndicatorsView extends View {

    private ViewPager viewPager;
    private boolean smoothTransition;
    private Drawable selectedDrawable;
    private int position;
    private float offset;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dot;
    private final float gap;

    private final DataSetObserver pagesChanged = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    public IndicatorsView(Context context) {
        this(context, null);
    }

    public IndicatorsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        dot = 10 * density;
        gap = 8 * density;
        paint.setColor(Color.LTGRAY);
        ShapeDrawable oval = new ShapeDrawable(new OvalShape());
        oval.getPaint().setColor(Color.DKGRAY);
        selectedDrawable = oval;
    }

    public void setViewPager(ViewPager pager) {
        if (pager == viewPager) {
            // Already following this pager, and through it each new adapter.
            return;
        }
        viewPager = pager;
        position = pager.getCurrentItem();
        if (pager.getAdapter() != null) {
            pager.getAdapter().registerDataSetObserver(pagesChanged);
        }
        pager.addOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
            @Override
            public void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
                if (oldAdapter != null) {
                    oldAdapter.unregisterDataSetObserver(pagesChanged);
                }
                if (newAdapter != null) {
                    newAdapter.registerDataSetObserver(pagesChanged);
                }
                pagesChanged.onChanged();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
                position = pos;
                offset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int pos) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        requestLayout();
        invalidate();
    }

    public void setSmoothTransition(boolean smoothTransition) {
        this.smoothTransition = smoothTransition;
    }

    public void setSelectedDrawable(Drawable drawable) {
        selectedDrawable = drawable;
        invalidate();
    }

    private int pageCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        int width = (int) (count * dot + Math.max(count - 1, 0) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) dot + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pageCount();
        if (count == 0) {
            return;
        }
        float total = count * dot + (count - 1) * gap;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - dot) / 2;
        for (int i = 0; i < count; i++) {
            float x = left + i * (dot + gap);
            canvas.drawCircle(x + dot / 2, top + dot / 2, dot / 2, paint);
        }
        float shown = smoothTransition ? position + offset : (offset < 0.5f ? position : position + 1);
        int x = (int) (left + Math.min(shown, count - 1) * (dot + gap));
        selectedDrawable.setBounds(x, (int) top, x + (int) dot, (int) (top + dot));
        selectedDrawable.draw(canvas);
    }
}
