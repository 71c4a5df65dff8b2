/*
 * Shows a Camera2 preview on a TextureView, using the back lens by default, and turns a grabbed
 * preview frame into cropped bitmaps for the host. The camera opens from onResume if the texture
 * is ready, or else from surfaceListener once it is. openCamera checks the permission, finds a
 * camera with the chosen facing, picks a preview size and opens it. stateCallback then starts the
 * preview, whose transform fills the view. takePhoto crops a band of the shown frame, stores its
 * bounds in BaseActivity's static buffers and routes the bitmaps by BaseFragment.cameraState.
 * setCameraSide and switchCamera change the lens and reopen.
 */
package app.scan;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import java.util.Arrays;
import java.util.Collections;

import app.host.BaseActivity;
import app.util.AppConfig;
import res.R;
import types.CameraSide;
import types.FlowMode;
import types.OrientationType;

// Camera2 preview (API 21+) in camera_container; the counterpart of Camera1Fragment
@RequiresApi(21)
public class AutoScanFragment extends BaseFragment {
    /**
     * Compared with each camera's LENS_FACING in findCameraId.
     */
    public int lensFacing = CameraCharacteristics.LENS_FACING_BACK;

    public TextureView previewView;
    public CameraCharacteristics characteristics;
    public Size previewSize;
    public CameraDevice cameraDevice;
    public CameraCaptureSession captureSession;
    /**
     * Kept so that closeCamera can release the preview Surface.
     */
    public Surface previewSurface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        previewView = view.findViewById(R.id.camera_preview);
        previewView.setSurfaceTextureListener(surfaceListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (previewView.isAvailable())
            openCamera();
    }

    @Override
    public void onPause() {
        closeCamera();
        super.onPause();
    }

    /**
     * Code 1 matches the request made in openCamera; other codes go to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 1) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // Denial, or an empty result from a cancelled request, shows the permission message. A
        // grant does nothing here; the camera opens on the next openCamera call, from onResume or
        // from the surface listener.
        if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Camera1Fragment.MessageDialog dialog = new Camera1Fragment.MessageDialog();
            Bundle args = new Bundle();
            args.putString("message", getString(R.string.camera_permission_message));
            dialog.setArguments(args);
            dialog.show(getChildFragmentManager(), "dialog");
        }
    }

    /**
     * Any value other than CameraSide.FRONT's selects the back lens.
     */
    public void setCameraSide(Integer side) {
        lensFacing = side == CameraSide.FRONT.getValue()
                ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        reopenCamera();
    }

    public void switchCamera() {
        lensFacing = lensFacing == CameraCharacteristics.LENS_FACING_BACK
                ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        reopenCamera();
    }

    /**
     * Always closes first. It reopens only when resumed with a ready texture; otherwise onResume
     * or surfaceListener opens the new lens later.
     */
    public final void reopenCamera() {
        closeCamera();
        if (isResumed() && previewView.isAvailable())
            openCamera();
    }

    /**
     * Takes what the TextureView currently shows. A null or recycled bitmap gives a capture-error
     * toast and no further steps.
     */
    public void takePhoto(boolean showDefaultGuide) {
        Bitmap previewBitmap = previewView.getBitmap();
        if (previewBitmap == null || previewBitmap.isRecycled()) {
            showToast(getString(R.string.capture_error));
            return;
        }
        onPictureTaken(previewBitmap, showDefaultGuide);
    }

    // Crops the taken preview frame and hands it on by step, as Camera1Fragment.takePhoto and PictureSavedCallback do
    public void onPictureTaken(Bitmap previewBitmap, boolean showDefaultGuide) {
        // Without an activity the metrics stay at zero, so screenHeight is 0.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (getActivity() != null)
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;

        // Calculate bitmap's crop position
        int bitmapWidth = previewBitmap.getWidth();
        int bitmapHeight = previewBitmap.getHeight();
        // offsetY turns screen rows into bitmap rows, with the bitmap centred vertically. For a
        // 2000-row screen and an 1800-row bitmap, offsetY = 100. Without the default guide, top =
        // 380 - 100 = 280 and bottom = 1160 - 100 = 1060. With it, top = -100, clamped to 0, and
        // bottom = 1400 - 100 = 1300.
        int offsetY = (screenHeight - bitmapHeight) / 2;
        int top = (int) (screenHeight * (showDefaultGuide ? 0.00f : 0.19f) - offsetY);
        int bottom = (int) (screenHeight * (showDefaultGuide ? 0.70f : 0.58f) - offsetY);
        // Clamping keeps the band inside the bitmap, since createBitmap throws for rows outside
        // it.
        if (top < 0)
            top = 0;
        if (bottom > bitmapHeight)
            bottom = bitmapHeight;

        // The static buffers hold width, height, top and bottom, in that order. The crop below
        // reads them back from these slots.
        BaseActivity.intBuffer[0] = bitmapWidth;
        BaseActivity.intBuffer[1] = bitmapHeight;
        BaseActivity.intBuffer[2] = top;
        BaseActivity.intBuffer[3] = bottom;

        if (!showDefaultGuide && AppConfig.autoRotate) {
            // Margins as fractions, rounded up to hundredths. With the numbers above, 280/1800 =
            // 0.1556 becomes 0.16, and 1 - 1060/1800 = 0.4111 becomes 0.42.
            BaseActivity.doubleBuffer[0] = Math.ceil(((double) top / bitmapHeight) * 100) / 100;
            BaseActivity.doubleBuffer[1] = Math.ceil((1 - ((double) bottom / bitmapHeight)) * 100) / 100;

            Log.d("IDG_AutoScanFragment", BaseActivity.doubleBuffer[0] + " " + BaseActivity.doubleBuffer[1]);
        }

        // An immutable ARGB_8888 copy of the whole frame, apart from previewBitmap.
        Bitmap capturedBitmap = previewBitmap.copy(Bitmap.Config.ARGB_8888, false);
        // Keeps the full width and the rows from top to bottom.
        Bitmap croppedBitmap = Bitmap.createBitmap(previewBitmap, 0, BaseActivity.intBuffer[2], BaseActivity.intBuffer[0], BaseActivity.intBuffer[3] - BaseActivity.intBuffer[2]);

        // Both bitmaps are built before this check, and without a host they are just dropped.
        BaseActivity host = getHostActivity();
        if (host == null)
            return;
        // FRONT goes to faceState, REAR to verifyState, and PORTRAIT goes to uploadState only in
        // the STANDARD flow. Any other state hands the bitmaps to nobody.
        if (BaseFragment.cameraState == OrientationType.FRONT.getValue()) {
            host.faceState.onBitmapsCaptured(capturedBitmap, croppedBitmap);
        } else if (BaseFragment.cameraState == OrientationType.REAR.getValue()) {
            host.verifyState.setCapturedImages(capturedBitmap, croppedBitmap);
        } else if (BaseFragment.cameraState == OrientationType.PORTRAIT.getValue()
                && AppConfig.flowMode == FlowMode.STANDARD.getValue()) {
            host.uploadState.setPreviewBitmap(croppedBitmap);
            host.uploadState.photoBitmap = capturedBitmap;
        }
    }

    /**
     * Without the permission it shows a rationale dialog if one is due, or else requests the
     * permission with code 1. Either way this call opens nothing.
     */
    public final void openCamera() {
        // Do checking for permission
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                new Camera1Fragment.CameraPermissionDialog().show(getChildFragmentManager(), "dialog");
            } else {
                requestPermissions(new String[]{ Manifest.permission.CAMERA }, 1);
            }
            return;
        }

        // Ensure only one CameraDevice exists
        if (cameraDevice != null)
            return;

        // The null handler on openCamera delivers stateCallback on the calling thread's looper.
        CameraManager manager = (CameraManager) requireContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            // A null id means no camera has the chosen facing, and an error dialog is shown.
            String cameraId = findCameraId(manager);
            if (cameraId == null) {
                showErrorDialog(getString(R.string.camera_not_found));
                return;
            }
            characteristics = manager.getCameraCharacteristics(cameraId);
            previewSize = choosePreviewSize();
            manager.openCamera(cameraId, stateCallback, null);
        } catch (CameraAccessException e) {
            Log.d("IDG_AutoScanFragment", "Error opening camera: " + e.getMessage());
            showErrorDialog(getString(R.string.default_error_message));
        }
    }

    /**
     * Returns the first id whose facing equals lensFacing, or null if none does.
     */
    public final String findCameraId(CameraManager manager) throws CameraAccessException {
        for (String id : manager.getCameraIdList()) {
            Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            if (facing != null && facing == lensFacing)
                return id;
        }
        return null;
    }

    // The largest preview size that is not larger than preview's texture size
    public final Size choosePreviewSize() {
        // Compares areas only, not aspect ratios. For a 1080x1920 view (2,073,600 pixels),
        // 1920x1080 has an equal area and is kept, while 2560x1440 is skipped as too large.
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        int previewTextureSize = previewView.getWidth() * previewView.getHeight();
        int currentSize = 0;
        Size bestSize = null;
        for (Size size : map.getOutputSizes(SurfaceTexture.class)) {
            int area = size.getWidth() * size.getHeight();
            if (area <= previewTextureSize && area > currentSize) {
                bestSize = size;
                currentSize = area;
            }
        }
        // A preview view smaller than every output size takes the smallest one
        if (bestSize == null)
            bestSize = Collections.min(Arrays.asList(map.getOutputSizes(SurfaceTexture.class)),
                    (a, b) -> a.getWidth() * a.getHeight() - b.getWidth() * b.getHeight());
        return bestSize;
    }

    public final void startPreview() {
        try {
            SurfaceTexture texture = previewView.getSurfaceTexture();
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            // Runs after previewSize is set, because the transform is computed from it.
            configureTransform();
            Surface surface = previewSurface = new Surface(texture);

            final CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(surface);
            // Continuous-picture autofocus is set only if the camera lists it; otherwise the
            // template's default mode stays.
            int[] focusModes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
            for (int mode : focusModes) {
                if (mode == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                    builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            }

            // The session's only output is the preview surface, so frames go to the screen alone.
            cameraDevice.createCaptureSession(Arrays.asList(surface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // closeCamera may have run before the session was configured; in that case no
                    // request is started.
                    if (cameraDevice == null)
                        return;
                    captureSession = session;
                    try {
                        session.setRepeatingRequest(builder.build(), null, null);
                    } catch (CameraAccessException e) {
                        Log.d("IDG_AutoScanFragment", "Error starting camera preview: " + e.getMessage());
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Log.d("IDG_AutoScanFragment", "Camera preview configuration failed");
                }
            }, null);
        } catch (CameraAccessException e) {
            Log.d("IDG_AutoScanFragment", "Error starting camera preview: " + e.getMessage());
        }
    }

    // Fill the portrait view with the upright preview, cropping its overflow instead of stretching it
    public final void configureTransform() {
        // The surface size can change before any camera has opened, while previewSize is still
        // null.
        if (previewSize == null)
            return;
        float viewWidth = previewView.getWidth();
        float viewHeight = previewView.getHeight();
        // The preview is taken as rotated, so its height spans the view's width. For a 1080x2000
        // view and 1280x720 preview, scale = max(1080/720 = 1.5, 2000/1280 = 1.5625) = 1.5625.
        // That gives x = 1.5625*720/1080 = 1.0417 and y = 1.5625*1280/2000 = 1.0 about the centre,
        // so about 4% of the width falls outside the view.
        float scale = Math.max(viewWidth / previewSize.getHeight(), viewHeight / previewSize.getWidth());
        Matrix matrix = new Matrix();
        matrix.setScale(scale * previewSize.getHeight() / viewWidth, scale * previewSize.getWidth() / viewHeight,
                viewWidth / 2, viewHeight / 2);
        previewView.setTransform(matrix);
    }

    /**
     * Closes the session, the device and the surface in that order, nulling each one, so a second
     * call has no effect.
     */
    public final void closeCamera() {
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (previewSurface != null) {
            previewSurface.release();
            previewSurface = null;
        }
    }

    public final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            // The device is stored before the resume check so that closeCamera can close it when
            // the fragment paused during the opening.
            cameraDevice = camera;
            if (!isResumed()) {
                closeCamera();
                return;
            }
            startPreview();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
            // The field is cleared only if it still holds this device, so a late callback from an
            // earlier camera does not drop the current one.
            if (cameraDevice == camera)
                cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            Log.d("IDG_AutoScanFragment", "Camera error: " + error);
            camera.close();
            if (cameraDevice == camera)
                cameraDevice = null;
            // Besides closing the device, an error also shows the default error dialog.
            showErrorDialog(getString(R.string.default_error_message));
        }
    };

    // TextureView listener which opens the camera when the view is ready to use
    public final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        // Opens only while resumed; if the texture is ready first, onResume opens the camera
        // instead.
        @Override public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            if (isResumed())
                openCamera();
        }
        @Override public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            // Reapplies the fill transform for the new view size.
            configureTransform();
        }
        @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }
        @Override public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };
}
