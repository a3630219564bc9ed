/* Stand-in for CameraView's CameraUtils (1.x API): decodes a JPEG and hands the bitmap over on the main thread. */
package com.otaliastudios.cameraview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

public class CameraUtils {

    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    public static void decodeBitmap(byte[] source, final BitmapCallback callback) {
        final Bitmap bitmap = BitmapFactory.decodeByteArray(source, 0, source.length);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onBitmapReady(bitmap);
            }
        });
    }
}
