/* Stand-in for CameraView (1.x API; there is no camera here): a plain view. While started, a snapshot is a
   plain picture (a small solid-colour JPEG) handed to the listeners' onPictureTaken on the main thread. */
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {

    private static final int PICTURE_COLOR = Color.rgb(128, 128, 128);

    private final List<CameraListener> listeners = new ArrayList<>();
    private boolean started;
    private boolean playSounds = true;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void destroy() {
        started = false;
        listeners.clear();
    }

    /**
     * The flag is only stored. No shutter sound is played either way, and no real capture happens.
     */
    public void setPlaySounds(boolean playSounds) {
        this.playSounds = playSounds;
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    public void captureSnapshot() {
        if (!started) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PICTURE_COLOR);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        bitmap.recycle();
        final byte[] picture = jpeg.toByteArray();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener listener : new ArrayList<>(listeners)) {
                    listener.onPictureTaken(picture);
                }
            }
        });
    }
}
