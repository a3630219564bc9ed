/* Stand-in for the ImageFileSelector library (not served here): opens the camera or the gallery and
   copies the picked image to a file in the app's cache, whose path goes to Callback.onSuccess. */
package com.sw926.imagefileselector;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageFileSelector {

    private static final String STATE_REQUEST_CODE = "imageFileSelector.requestCode";
    private static final String STATE_CAMERA = "imageFileSelector.camera";
    private static final String STATE_PHOTO_URI = "imageFileSelector.photoUri";

    public interface Callback {
        void onSuccess(String file);

        void onError(ErrorResult errorResult);
    }

    private final Context context;
    private Callback callback;
    /** The request waiting for its result: its code, whether it went to the camera, and the camera's output. */
    private int requestCode = -1;
    private boolean camera;
    private Uri photoUri;

    public ImageFileSelector(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void selectImage(Activity activity, int requestCode) {
        prepare(requestCode, false);
        try {
            activity.startActivityForResult(galleryIntent(), requestCode);
        } catch (ActivityNotFoundException e) {
            fail(ErrorResult.ERROR);
        }
    }

    public void selectImage(Fragment fragment, int requestCode) {
        prepare(requestCode, false);
        try {
            fragment.startActivityForResult(galleryIntent(), requestCode);
        } catch (ActivityNotFoundException e) {
            fail(ErrorResult.ERROR);
        }
    }

    public void takePhoto(Activity activity, int requestCode) {
        prepare(requestCode, true);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            photoUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } catch (RuntimeException e) {
            // No storage access: the camera then hands back only its small picture in the result.
        }
        if (photoUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        }
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            fail(ErrorResult.ERROR);
        }
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (this.requestCode == -1 || requestCode != this.requestCode) {
            return;
        }
        this.requestCode = -1;
        if (resultCode != Activity.RESULT_OK) {
            fail(ErrorResult.CANCELED);
            return;
        }
        File file = null;
        if (!camera) {
            if (data != null && data.getData() != null) {
                file = copy(context, data.getData());
            }
        } else {
            if (photoUri != null) {
                file = copy(context, photoUri);
                if (file == null) {
                    discardPhoto();
                }
            }
            if (file == null && data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                file = save((Bitmap) data.getExtras().get("data"));
            }
        }
        if (file == null) {
            fail(ErrorResult.ERROR);
            return;
        }
        photoUri = null;
        callback.onSuccess(file.getAbsolutePath());
    }

    /** This selector asks for no permissions itself, so there is nothing to resume here. */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_REQUEST_CODE, requestCode);
        outState.putBoolean(STATE_CAMERA, camera);
        outState.putParcelable(STATE_PHOTO_URI, photoUri);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_REQUEST_CODE)) {
            requestCode = savedInstanceState.getInt(STATE_REQUEST_CODE);
            camera = savedInstanceState.getBoolean(STATE_CAMERA);
            photoUri = savedInstanceState.getParcelable(STATE_PHOTO_URI);
        }
    }

    private void prepare(int requestCode, boolean camera) {
        this.requestCode = requestCode;
        this.camera = camera;
        this.photoUri = null;
    }

    private static Intent galleryIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
    }

    private void fail(ErrorResult error) {
        discardPhoto();
        callback.onError(error);
    }

    /** Removes the gallery entry made for a photo that the camera did not fill. */
    private void discardPhoto() {
        if (photoUri != null) {
            try {
                context.getContentResolver().delete(photoUri, null, null);
            } catch (RuntimeException ignored) {
            }
            photoUri = null;
        }
    }

    private File newFile(String extension) {
        return new File(context.getCacheDir(), "image-" + System.currentTimeMillis() + "." + extension);
    }

    /** Copies the image behind uri to a new file; null when it cannot be read or is empty. */
    private File copy(Context context, Uri uri) {
        // The image bytes are copied exactly as they are; the library can also scale the picture
        // down and recompress it before handing over the path.
        String type = context.getContentResolver().getType(uri);
        String extension = type != null ? MimeTypeMap.getSingleton().getExtensionFromMimeType(type) : null;
        File file = newFile(extension != null ? extension : "jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            file.delete();
            return null;
        }
        if (file.length() == 0) {
            file.delete();
            return null;
        }
        return file;
    }

    private File save(Bitmap bitmap) {
        File file = newFile("jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            file.delete();
            return null;
        }
        return file;
    }
}
