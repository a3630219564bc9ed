/* Stand-in for CameraView's listener (1.x API; no camera here). */
package com.otaliastudios.cameraview;

public abstract class CameraListener {

    public void onPictureTaken(byte[] jpeg) {
    }
}
