package com.torvevo.android.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes bitmaps to files in the app's cache dir, e.g. before an upload.
 */
public class ImageUtils {
    Context context;

    public ImageUtils(Context context) {
        this.context = context;
    }

    /**
     * Saves the bitmap as a JPEG named name + ".jpg" in the cache dir, replacing an older one, and
     * returns that file.
     */
    public File persistImage(Bitmap bitmap, String name) throws IOException {
        File file = new File(context.getCacheDir(), name + ".jpg");
        FileOutputStream os = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
            os.flush();
        } finally {
            os.close();
        }
        return file;
    }
}
