/* Stand-in for BadgeView (com.allenliu.badgeview, not served here): a small red count badge drawn over
   the top-right corner of the view it is bound to (in the overlay of that view's parent). */
package com.allenliu.badgeview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BadgeView extends TextView {

    private View target;
    private ViewGroup host;
    private final OnLayoutChangeListener follow = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            place();
        }
    };

    public BadgeView(Context context) {
        super(context);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.RED);
        setBackground(circle);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        setGravity(Gravity.CENTER);
        int pad = (int) (2 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
    }

    public BadgeView setBadgeCount(int count) {
        setText(String.valueOf(count));
        return this;
    }

    public BadgeView bind(View view) {
        unbind();
        target = view;
        host = (ViewGroup) view.getParent();
        host.getOverlay().add(this);
        view.addOnLayoutChangeListener(follow);
        place();
        return this;
    }

    public void unbind() {
        if (target != null) {
            target.removeOnLayoutChangeListener(follow);
            host.getOverlay().remove(this);
            target = null;
            host = null;
        }
    }

    private void place() {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
        int size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        layout(target.getRight() - size, target.getTop(), target.getRight(), target.getTop() + size);
    }
}
