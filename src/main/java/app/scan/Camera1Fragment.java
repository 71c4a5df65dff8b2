/*
 * Shows a live back- or front-camera preview on a TextureView with the legacy
 * android.hardware.Camera API and takes photos from it. The camera is opened in onResume, either
 * directly or through surfaceListener once the texture exists, and released in onPause, on
 * configuration changes and before switching facing. openCamera first goes through the runtime
 * permission request, whose answer returns to onRequestPermissionsResult under request code 1.
 * takePhoto snapshots the preview into capturedBitmap and a vertically cropped croppedBitmap and
 * writes the crop bounds into BaseActivity's static buffers. It then calls takePicture, whose
 * PictureSavedCallback consumes both bitmaps.
 */
package app.scan;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.host.BaseActivity;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import app.util.AppConfig;

import java.util.List;

public class Camera1Fragment extends BaseFragment {
    /**
     * Holds a facing constant (CAMERA_FACING_BACK or CAMERA_FACING_FRONT), not a device index;
     * openCamera maps it to an index through findCameraId before calling Camera.open.
     */
    public int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;

    /**
     * Both are recycled at the start of each successful takePhoto and then reassigned;
     * PictureSavedCallback copies them and recycles the originals.
     */
    public Bitmap capturedBitmap, croppedBitmap;
    /**
     * May be null; when set, it is notified once per preview frame by the callback that openCamera
     * installs.
     */
    public FrameListener frameListener;

    public TextureView previewView;
    /**
     * Set by a successful Camera.open in openCamera and nulled by releaseCamera; openCamera
     * returns early while it is non-null, so only one Camera is held at a time.
     */
    public Camera camera;

    /**
     * Shows the string stored under the "message" argument, so that argument must be set before
     * show; pressing OK finishes the activity captured when the dialog was built.
     */
    public static class MessageDialog extends androidx.fragment.app.DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Activity activity = getActivity();
            return new AlertDialog.Builder(activity)
                    .setMessage(getArguments().getString("message"))
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    activity.finish();
                                }
                            })
                    .create();
        }
    }
    /**
     * Rationale dialog shown as a child of the camera fragment. OK asks the parent fragment for
     * the camera permission again with request code 1, so the answer reaches the parent's
     * onRequestPermissionsResult; Cancel finishes the parent's activity if it is still attached.
     */
    public static class CameraPermissionDialog extends androidx.fragment.app.DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Fragment parent = getParentFragment();
            return new AlertDialog.Builder(getActivity())
                .setMessage(StringRes.cameraPermissionMessage)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        parent.requestPermissions(new String[]{ Manifest.permission.CAMERA }, 1);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final Activity activity = parent.getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                })
                .create();
        }
    }

    /**
     * Returns the index of the first camera whose facing matches, or -1 when none does. For
     * example, if camera 0 faces back and camera 1 faces front, passing CAMERA_FACING_FRONT
     * returns 1.
     */
    public final int findCameraId(int cameraFacing) {
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == cameraFacing) return i;
        }
        return -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragmentCamera1, container, false);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-open the camera when the configuration changes
        releaseCamera();
        // releaseCamera must run first, because openCamera does nothing while camera is still
        // non-null.
        openCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 1 is handled here; openCamera and CameraPermissionDialog both use it for the
        // camera permission.
        if (requestCode != 1) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // A denied request, or an empty grantResults array from a cancelled request, shows
        // MessageDialog, which finishes the activity when OK is pressed.
        if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            String message = getString(StringRes.cameraPermissionMessage);
            MessageDialog dialog = new MessageDialog();
            Bundle args = new Bundle();
            args.putString("message", message);
            dialog.setArguments(args);
            dialog.show(getChildFragmentManager(), "dialog");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // onResume and surfaceListener dereference previewView, so they depend on this assignment
        // having run first.
        previewView = view.findViewById(IdRes.cameraPreview);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    @Override
    public void onResume() {
        super.onResume();

        // Register listener to TextureView for opening the camera
        // when the view is ready to use
        if (previewView.isAvailable())
            openCamera();
        else
            previewView.setSurfaceTextureListener(surfaceListener);
    }
    @Override
    public void onPause() {
        // The camera is released on every pause, so onResume has to open it again.
        releaseCamera();
        super.onPause();
    }

    /**
     * Captures the current preview frame rather than the full-resolution still, because
     * PictureSavedCallback ignores the JPEG bytes and works only with the two bitmaps built here.
     * showDefaultGuide chooses between two vertical crop bands.
     */
    public void takePhoto(boolean showDefaultGuide) {
        // Ensure previous images will be recycled
        Bitmap previewBitmap = previewView.getBitmap();
        // A missing or recycled frame, for example when the texture is not ready yet, shows a
        // toast and returns before any earlier bitmap is recycled.
        if (previewBitmap == null || previewBitmap.isRecycled()) {
            showToast(getString(StringRes.captureError));
            return;
        }

        if (capturedBitmap != null && !capturedBitmap.isRecycled())
            capturedBitmap.recycle();

        if (croppedBitmap != null && !croppedBitmap.isRecycled())
            croppedBitmap.recycle();

        // This second grab is used only for its width and height.
        Bitmap sizeBitmap = previewView.getBitmap();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Without an attached activity the metrics keep their zero defaults, so screenHeight
        // becomes 0.
        if (getActivity() != null)
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;

        // Calculate bitmap's crop position
        int bitmapWidth = sizeBitmap.getWidth();
        int bitmapHeight = sizeBitmap.getHeight();
        // offsetY centres the bitmap within the screen height. Example with a 2000 px screen and a
        // 1600 px bitmap: offsetY is 200; with the guide off, top is 380 - 200 = 180 and bottom is
        // 1160 - 200 = 960. With the guide on, top is -200, clamped to 0, and bottom is 1400 - 200
        // = 1200.
        int offsetY = (screenHeight - bitmapHeight) / 2;
        int top = (int) (screenHeight * (showDefaultGuide ? 0.00f : 0.19f) - offsetY);
        int bottom = (int) (screenHeight * (showDefaultGuide ? 0.70f : 0.58f) - offsetY);
        if (top < 0)
            top = 0;
        if (bottom > bitmapHeight)
            bottom = bitmapHeight;

        // The crop rectangle is stored in BaseActivity's static, shared intBuffer in the order
        // width, height, top, bottom, and the crop below reads it back from there.
        BaseActivity.intBuffer[0] = bitmapWidth;
        BaseActivity.intBuffer[1] = bitmapHeight;
        BaseActivity.intBuffer[2] = top;
        BaseActivity.intBuffer[3] = bottom;

        // In the narrower guide mode with auto-rotate on, the top and bottom margins are stored as
        // fractions of the bitmap height, rounded up to two decimals. For example, top 180 of 1600
        // gives 0.1125, which becomes 0.12.
        if (!showDefaultGuide && AppConfig.autoRotate) {
            BaseActivity.doubleBuffer[0] = Math.ceil(((double) top / bitmapHeight) * 100) / 100;
            BaseActivity.doubleBuffer[1] = Math.ceil((1 - ((double) bottom / bitmapHeight)) * 100) / 100;

            Log.d("IDG_Camera1Fragment", BaseActivity.doubleBuffer[0] + " " + BaseActivity.doubleBuffer[1]);
        }

        // capturedBitmap is an immutable ARGB_8888 copy of the whole frame. croppedBitmap keeps
        // the full width and the rows from top to bottom, which is 960 - 180 = 780 rows in the
        // example above.
        capturedBitmap = previewBitmap.copy(Bitmap.Config.ARGB_8888, false);
        croppedBitmap = Bitmap.createBitmap(previewBitmap, 0, BaseActivity.intBuffer[2], BaseActivity.intBuffer[0], BaseActivity.intBuffer[3] - BaseActivity.intBuffer[2]);

        // Clearing the callback stops frameListener from receiving frames during capture; it gets
        // frames again only after openCamera runs once more.
        camera.setPreviewCallback(null);
        camera.takePicture(null, null, new PictureSavedCallback(this));
    }
    /**
     * Toggles between back and front facing. If the new facing does not exist on the device,
     * openCamera shows the cameraNotFound error and leaves no camera open.
     */
    public void switchCamera() {
        releaseCamera();
        cameraId = (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        openCamera();
    }

    /**
     * Steps run in order: permission check, single-instance check, facing lookup, open, fixed
     * orientation, attach to the texture, then choose focus, preview and picture sizes. Without
     * the permission it only requests it and returns; previewView must already be bound.
     */
    public final void openCamera() {
        // Do checking for permission
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                new CameraPermissionDialog().show(getChildFragmentManager(), "dialog");
            } else {
                requestPermissions(new String[]{ Manifest.permission.CAMERA }, 1);
            }
            return;
        }

        // Ensure only one Camera object exists
        if (camera != null)
            return;

        // Show an error if selected cameraId is invalid
        if (findCameraId(cameraId) == -1) {
            showErrorDialog(getResources().getString(StringRes.cameraNotFound));
            return;
        }

        // Get a Camera object and configure the default portrait display orientation
        try {
            camera = Camera.open(findCameraId(cameraId));
        } catch (RuntimeException e) {
            // The camera is in use by another app or disabled
            showErrorDialog(getResources().getString(StringRes.defaultErrorMessage));
            return;
        }
        // Uses a fixed 90-degree rotation for the portrait layout; the current display rotation is
        // not read.
        camera.setDisplayOrientation(90);

        // Assign camera preview to preview's texture
        if (previewView.getSurfaceTexture() != null) {
            // Any failure from stopping an earlier preview is ignored. This texture branch runs
            // only when the SurfaceTexture already exists.
            try { camera.stopPreview(); } catch (Exception ignored) {}
            try {
                camera.setPreviewTexture(previewView.getSurfaceTexture());
                camera.startPreview();
            } catch (Exception ex) {
                Log.d("IDG_Camera1Fragment", "Error starting camera preview: " + ex.getMessage());
                showErrorDialog(getResources().getString(StringRes.defaultErrorMessage));
                // A failure to attach or start shows the generic error and skips all parameter
                // setup.
                return;
            }
        }

        Camera.Parameters parameters = camera.getParameters();
        // Continuous-picture focus is requested only if the device lists it.
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

        // Configure preview's quality
        int previewTextureSize = previewView.getWidth() * previewView.getHeight();
        // Selection compares pixel area only and ignores aspect ratio. For example, a 1080x1920
        // view (2,073,600 px) with the sizes 1920x1080 and 1280x720 picks 1920x1080.
        int currentSize = 0;
        Camera.Size bestSize = null;
        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        for (int i = 0; i < supportedPreviewSizes.size(); i++) {
            int size = supportedPreviewSizes.get(i).width * supportedPreviewSizes.get(i).height;

            // Find the largest preview size that is not larger than preview's texture size
            if (size <= previewTextureSize && size > currentSize) {
                bestSize = supportedPreviewSizes.get(i);
                currentSize = size;
            }
        }
        // A preview view smaller than every supported size keeps the camera's default preview size
        if (bestSize == null)
            bestSize = parameters.getPreviewSize();
        parameters.setPreviewSize(bestSize.width, bestSize.height);

        // Configure image's quality
        currentSize = 0;
        // Both variables are reset for the picture search. For example, among 4032x3024, 1920x1080
        // and 1280x720 it picks 1920x1080, because 4032x3024 is over the 2,073,600-pixel cap.
        bestSize = null;
        List<Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
        for (int i = 0; i < supportedPictureSizes.size(); i++) {
            int size = supportedPictureSizes.get(i).width * supportedPictureSizes.get(i).height;

            // Choose the largest picture size of at most 1920 x 1080 pixels
            if (size <= 1920 * 1080 && size > currentSize) {
                bestSize = supportedPictureSizes.get(i);
                currentSize = size;
            }
        }

        parameters.setPictureSize(bestSize.width, bestSize.height);
        // The preview size may change only while the preview is stopped
        camera.stopPreview();
        camera.setParameters(parameters);
        // The preview restarts only if a texture is attached.
        if (previewView.getSurfaceTexture() != null)
            camera.startPreview();
        // Frame bytes are not used; each frame only notifies frameListener.
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                if (frameListener != null) frameListener.onFrame();
            }
        });
    }
    /**
     * Does nothing when no camera is held, so onPause, configuration changes and switchCamera can
     * call it without checking. Nulling camera lets the next openCamera open a new one.
     */
    public final void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    // TextureView listener which assigns camera to preview view
    public final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            // Map the view's corners to rotate the preview content
            Matrix matrix = new Matrix();
            // Maps the view's top-left corner to bottom-left, top-right to top-left, bottom-left
            // to bottom-right and bottom-right to top-right. This turns the content a quarter turn
            // and rescales both axes to fill the view, and it runs only on size changes, not on
            // first availability.
            int viewWidth = previewView.getWidth();
            int viewHeight = previewView.getHeight();
            float[] src = new float[8];
            src[0] = 0;
            src[1] = 0;
            src[2] = viewWidth;
            src[3] = 0;
            src[4] = 0;
            src[5] = viewHeight;
            src[6] = viewWidth;
            src[7] = viewHeight;
            float[] dst = new float[8];
            dst[0] = 0;
            dst[1] = viewHeight;
            dst[2] = 0;
            dst[3] = 0;
            dst[4] = viewWidth;
            dst[5] = viewHeight;
            dst[6] = viewWidth;
            dst[7] = 0;
            matrix.setPolyToPoly(src, 0, dst, 0, 4);
            previewView.setTransform(matrix);
        }
        @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture itself; the camera is
            // released in onPause, not here.
            return true;
        }
        @Override public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Covers the onResume path where the texture did not exist yet.
            openCamera();
        }
        @Override public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };
}
