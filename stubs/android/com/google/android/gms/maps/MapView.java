/* Stand-in for Google Maps' MapView (the maps renderer can't run here): a plain view that draws the markers
   as dots, hands its GoogleMap to getMapAsync callbacks, and turns a tap into a map click at that place
   (performClick without a touch clicks the centre of the camera). */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap(this);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float touchX = Float.NaN;
    private float touchY = Float.NaN;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setClickable(true);
        setBackgroundColor(Color.rgb(232, 228, 218));
        markerPaint.setColor(Color.rgb(219, 68, 55));
    }

    /**
     * These lifecycle calls do nothing here. Google Maps needs them forwarded before its map
     * loads, but this view's map exists from construction, so skipping them changes nothing.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            touchX = event.getX();
            touchY = event.getY();
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        float x = Float.isNaN(touchX) ? getWidth() / 2f : touchX;
        float y = Float.isNaN(touchY) ? getHeight() / 2f : touchY;
        touchX = Float.NaN;
        touchY = Float.NaN;
        map.click(x, y);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = 8 * getResources().getDisplayMetrics().density;
        for (Marker marker : map.markers()) {
            if (marker.getPosition() != null) {
                PointF point = map.toScreen(marker.getPosition());
                canvas.drawCircle(point.x, point.y, radius, markerPaint);
            }
        }
    }
}
