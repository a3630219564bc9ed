/*
 * Shows a live camera preview and takes a snapshot, then mirrors it, displays it with save and
 * discard buttons, and uploads the saved image for the current user's profile id. onCreateView
 * inflates the layout and hands the root view to the permission dispatcher, which calls
 * populateView once the camera permission is held. populateView wires the camera listener and the
 * buttons. A capture reaches onPictureTaken, whose decodeBitmap callback reveals the result views.
 * A successful upload returns through onUploadSuccess, which either finishes the host activity or
 * restarts the app at IntroActivity. onPause and onDestroy stop and release the camera that
 * populateView set.
 */
package com.torvevo.android.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.marcinorlowski.fonty.Fonty;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraUtils;
import com.otaliastudios.cameraview.CameraView;
import com.torvevo.android.R;
import com.torvevo.android.activities.IntroActivity;
import com.torvevo.android.interfaces.UploadInterface;
import com.torvevo.android.models.User;
import com.torvevo.android.networking.RESTApis;
import com.torvevo.android.utils.FragmentsUtils;
import com.torvevo.android.utils.ImageUtils;

import java.io.ByteArrayOutputStream;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class StepTwoFragment extends Fragment implements UploadInterface.CustomUploadListener {

    AudioManager audioManager;
    CameraView cameraView;
    UploadInterface.CustomUploadListener customUploadListener;
    /**
     * When true, a successful upload only finishes the host activity instead of restarting at
     * IntroActivity; the no-argument constructor leaves it false.
     */
    boolean finishOnUpload = false;

    public StepTwoFragment() {
        // Required empty public constructor
    }

    /**
     * The lint check is suppressed because the system recreates fragments with the empty
     * constructor, so after recreation this flag returns to false.
     */
    @SuppressLint("ValidFragment")
    public StepTwoFragment(boolean finishOnUpload) {
        this.finishOnUpload = finishOnUpload;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_step_two, container, false);

        try {
            // Applies the font library across the inflated view tree; any exception is caught and
            // ignored, so view creation continues.
            Fonty.setFonts((ViewGroup) root);
        } catch (Exception e) {

        }

        // populateView reads this to decide whether the shutter makes noise, so it must be set
        // before the dispatcher call below.
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        // Calls populateView at once when the camera permission is already granted; otherwise it
        // asks for the permission, and the answer arrives through onRequestPermissionsResult.
        StepTwoFragmentPermissionsDispatcher.populateViewWithPermissionCheck(this, root);
        return root;
    }

    @NeedsPermission({Manifest.permission.CAMERA})
    void populateView(final View root) {

        cameraView = root.findViewById(R.id.camera);

        cameraView.start();

        // Shutter sounds play only in normal ringer mode; silent and vibrate mute them, and any
        // other mode leaves the camera's sound setting unchanged.
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                Log.i("MyApp", "Normal mode");
                // Normal
                cameraView.setPlaySounds(true);
                break;
            case AudioManager.RINGER_MODE_SILENT:
                Log.i("MyApp", "Silent mode");
                // Silent
                cameraView.setPlaySounds(false);

                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                // Vibrate
                Log.i("MyApp", "Vibrate mode");
                cameraView.setPlaySounds(false);

                break;
        }

        // Kept so the anonymous save listener below can pass this fragment as the upload callback.
        customUploadListener = this;

        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(byte[] picture) {
                // After a snapshot the preview is stopped and hidden along with the capture
                // button, so only the captured picture is on screen.
                cameraView.stop();
                cameraView.setVisibility(View.INVISIBLE);
                root.findViewById(R.id.capture).setVisibility(View.INVISIBLE);


                // The raw bytes are mirrored by rotateImage first and then decoded asynchronously;
                // the result views change only inside the callback.
                CameraUtils.decodeBitmap(rotateImage(picture), new CameraUtils.BitmapCallback() {
                    @Override
                    public void onBitmapReady(final Bitmap bitmap) {
                        root.findViewById(R.id.capturedImage).setVisibility(View.VISIBLE);
                        ((ImageView) root.findViewById(R.id.capturedImage)).setImageBitmap(bitmap);

                        root.findViewById(R.id.discardImage).setVisibility(View.VISIBLE);


                        root.findViewById(R.id.saveImage).setVisibility(View.VISIBLE);
                        root.findViewById(R.id.saveImage).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The upload uses the "_id" read from the stored user profile and
                                // the result of ImageUtils.persistImage for the bitmap under the
                                // name "temp"; any exception from these steps is printed and the
                                // upload is not sent.
                                RESTApis rest = new RESTApis(getActivity());
                                User u = new User(getActivity());
                                try {
                                    rest.uploadPicture(true, u.getProfile().getString("_id"), new ImageUtils(getActivity()).persistImage(bitmap, "temp"), customUploadListener);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        });

        root.findViewById(R.id.capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes a snapshot whose bytes reach onPictureTaken above.
                cameraView.captureSnapshot();
            }
        });

        root.findViewById(R.id.discardImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("ST2", "Discard");
                // Discard swaps in a fresh StepTwoFragment built with the empty constructor, so
                // the replacement starts again at the preview with finishOnUpload false.
                FragmentsUtils switchFragmentToSimple = new FragmentsUtils(getActivity());
                switchFragmentToSimple.switchFragmentwithToolbar(R.id.container, 3, new StepTwoFragment(),R.id.simpleBar, R.id.selfieBar, false);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the camera that populateView started.
        cameraView.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the preview while the fragment is not in the foreground.
        cameraView.stop();
    }

    @Override
    public void onUploadSuccess(String message) {
        // With finishOnUpload the activity just closes. Otherwise IntroActivity starts in a new
        // task that clears the current one, so Back cannot return to this screen, and
        // RESTApis.getEnums is then called.
        if(finishOnUpload)
            getActivity().finish();
        else {
            Intent intent = new Intent(getContext(), IntroActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getContext().startActivity(intent);
            new RESTApis(getContext()).getEnums();

        }


    }

    /**
     * A failed upload leaves the screen as it is, with the save and discard buttons still visible.
     */
    @Override
    public void onUploadFailed(String message) {

    }

    /**
     * The dispatcher calls this when the camera permission was denied with never-ask-again.
     */
    @OnNeverAskAgain({Manifest.permission.CAMERA})
    void showNeverAskForCamera() {

    }

    @OnPermissionDenied({Manifest.permission.CAMERA})
    void showDeniedForCamera() {
        // After a plain denial, the fragment passes its own class name as both name arguments to
        // FragmentsUtils.switchFragment.
        FragmentsUtils fragmentsUtils = new FragmentsUtils(getActivity());
        fragmentsUtils.switchFragment(R.id.container, "StepTwoFragment", "StepTwoFragment");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the dispatcher can run populateView on a grant or route a denial
        // to one of the two handlers.
        StepTwoFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    // Mirrors the picture horizontally and re-encodes it as JPEG
    public static byte[] rotateImage(byte[] src) {

        // src must be decodable image bytes. The -1 x scale maps column x to width-1-x; for
        // example, column 0 of a 640-pixel-wide image becomes column 639. The result is re-encoded
        // at JPEG quality 100.
        Bitmap original = BitmapFactory.decodeByteArray(src, 0, src.length);

        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        Bitmap rotatedBitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        byte[] imageInByte = stream.toByteArray();

        return imageInByte;
    }
}
