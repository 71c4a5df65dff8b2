/*
 * Runs the face scan on the first front-facing Camera2 camera, with all camera work on a
 * background HandlerThread. onResume starts that thread before the base class can call openCamera.
 * openCamera picks a YUV frame size, sets the ovals, attaches FrameProcessor to an ImageReader and
 * posts the opening to the thread. stateCallback then starts a preview that feeds both the screen
 * and the reader. cameraOpenLock is shared by closeCamera and every stateCallback branch, and the
 * host's listener fields are handed to the base class through flowListener and resultListener.
 */
package app.galvilix;

import ai.icenter.face3d.native_lib.Utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import androidx.core.content.ContextCompat;

import app.util.AppConfig;
import app.util.YuvToRgbConverter;
import listener.FlowListener;
import listener.ResultCallback;
import listener.ResultListener;
import res.R;

import java.util.Arrays;
import java.util.concurrent.Semaphore;

// Camera2 face scan (API 21+): front camera frames -> FrameProcessor -> Face3DWrapper, an oval far stage then a near stage
public class CameraActivity extends FaceCameraFragment
{
    /**
     * The host sets these three listeners. scanListener and retryListener reach the base class
     * through resultListener and flowListener, and backListener gets only the timeout.
     */
    public ResultListener scanListener;
    public FlowListener retryListener;
    public ResultCallback backListener;

    public String logTag = "IDG_CameraActivity";
    public HandlerThread handlerThread;
    public Handler handler;
    /**
     * A single permit. closeCamera holds it while tearing down, and each stateCallback branch
     * releases one.
     */
    public Semaphore cameraOpenLock = new Semaphore(1);
    public CameraManager cameraManager;
    public String cameraId;
    public CameraCharacteristics cameraCharacteristics;
    public CameraDevice cameraDevice;
    public CameraCaptureSession captureSession;
    public ImageReader imageReader;
    public Size previewSize;


    /**
     * Creates the fragment with an empty argument Bundle.
     */
    public static CameraActivity newInstance()
    {
        Bundle args = new Bundle();
        CameraActivity fragment = new CameraActivity();

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * processFrame returns at once while frameEnabled is false, so false pauses the analysis and
     * true resumes it.
     */
    public static void setAnalyzing(CameraActivity activity, boolean enabled)
    {
        activity.frameEnabled = enabled;
    }

    // The face library gave up on the stage: the host goes back to the help video
    public static void handleTimeout(CameraActivity activity)
    {
        // overlayMode is 0 on the far stage and 1 on the near stage.
        Log.d(activity.logTag, "Face scan timed out in mode " + activity.overlayMode);
        // as the scan's own "need help" link does: the help video comes back with its close button
        AppConfig.enableGotIt = true;
        // Without a backListener only the help flag changes; otherwise the host gets the enum name
        // TIME_EXCEED as a string.
        if (activity.backListener != null)
        {
            activity.backListener.onResult(Utils.FaceStatus.TIME_EXCEED.name());
        }
    }

    /**
     * This replaces the base behaviour, which would report a failed scan with three empty strings
     * to resultListener.
     */
    @Override
    public void timeOut()
    {
        handleTimeout(this);
    }

    @Override
    public FlowListener flowListener()
    {
        return retryListener;
    }

    @Override
    public ResultListener resultListener()
    {
        return scanListener;
    }

    @Override
    public void onResume()
    {
        // The handler is created before super.onResume because the base onResume may call
        // openCamera, which attaches the ImageReader listener and posts the opening to this
        // handler.
        handlerThread = new HandlerThread("IDG_CameraBackground");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        super.onResume();
    }

    @Override
    public void onPause()
    {
        // super.onPause runs closeCamera first, so the camera stops before its thread's looper
        // quits.
        super.onPause();
        handlerThread.quitSafely();
        try
        {
            // Waits for the posted work to finish. The fields are cleared only when the join
            // succeeds; onResume replaces them either way.
            handlerThread.join();
            handlerThread = null;
            handler = null;
        }
        catch (InterruptedException e)
        {
            Log.e(logTag, "Interrupted while stopping the camera thread", e);
        }
    }

    @Override
    public final void openCamera()
    {
        // The host activity asks for the permission; onResume opens the camera once it is granted
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            return;
        }

        cameraManager = (CameraManager) requireContext().getSystemService(Context.CAMERA_SERVICE);
        try
        {
            // Takes the first front-facing id in the list order and stops there.
            for (String id : cameraManager.getCameraIdList())
            {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT)
                {
                    cameraId = id;
                    cameraCharacteristics = characteristics;
                    break;
                }
            }
            // No front camera: an error dialog is shown and nothing is opened.
            if (cameraId == null)
            {
                showErrorDialog(getString(R.string.camera_not_found));
                return;
            }

            // The smallest frame of at least 480 rows is enough for the face check
            StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // If no size has at least 480 rows, the last size in SizeComparator's order stays
            // chosen.
            Size[] sizes = map.getOutputSizes(ImageFormat.YUV_420_888);
            Arrays.sort(sizes, new SizeComparator(this));
            previewSize = sizes[sizes.length - 1];
            for (Size size : sizes)
            {
                if (size.getHeight() >= 480)
                {
                    previewSize = size;
                    break;
                }
            }
            // Sets the frame and the two ovals. For 640x480 the far side is 480/2 = 240, giving
            // (200,120,440,360), and the near side is 480*4/5 = 384, giving (128,48,512,432).
            // processFrame later recomputes these from each bitmap's size.
            setFrameSize(previewSize.getWidth(), previewSize.getHeight());

            // A YUV_420_888 reader of the chosen size that holds at most two images at a time.
            imageReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.YUV_420_888, 2);
            // Frames arrive on the background handler, so the YUV conversion and the face check
            // run off the UI thread.
            imageReader.setOnImageAvailableListener(new FrameProcessor(this, new YuvToRgbConverter(requireContext())), handler);
            // The opening itself runs on the background thread through CameraOpener.
            handler.post(new CameraOpener(this));
        }
        catch (CameraAccessException e)
        {
            Log.e(logTag, "Cannot open the camera", e);
        }
    }

    /**
     * Despite its name, this opens the camera, and the result arrives at the given callback on the
     * given handler.
     */
    public void createCameraSession(String cameraId, CameraDevice.StateCallback callback, Handler handler) throws CameraAccessException
    {
        cameraManager.openCamera(cameraId, callback, handler);
    }

    public final void startPreview()
    {
        try
        {
            // The texture buffer gets the same size as the reader, so the preview and the analysed
            // frames match.
            SurfaceTexture texture = previewView.getSurfaceTexture();
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface surface = new Surface(texture);

            final CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(surface);
            // With both targets, each repeated frame goes to the screen and to FrameProcessor.
            builder.addTarget(imageReader.getSurface());
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);

            // The session's output list must hold every target the request uses, here the preview
            // surface and the reader.
            cameraDevice.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()), new CameraCaptureSession.StateCallback()
            {
                @Override
                public void onConfigured(CameraCaptureSession session)
                {
                    // closeCamera may have nulled the device before the session finished
                    // configuring; in that case no request is started.
                    if (cameraDevice == null)
                    {
                        return;
                    }
                    captureSession = session;
                    try
                    {
                        session.setRepeatingRequest(builder.build(), null, handler);
                    }
                    catch (CameraAccessException e)
                    {
                        Log.e(logTag, "Cannot start the preview", e);
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session)
                {
                    Log.e(logTag, "Preview session configuration failed");
                }
            }, handler);
        }
        catch (CameraAccessException e)
        {
            Log.e(logTag, "Cannot start the preview", e);
        }
    }

    @Override
    public final void closeCamera()
    {
        try
        {
            // Waits for the permit, then closes the session, the device and the reader in that
            // order, nulling each one, so a second call finds nothing to close.
            cameraOpenLock.acquire();
            if (captureSession != null)
            {
                captureSession.close();
                captureSession = null;
            }
            if (cameraDevice != null)
            {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (imageReader != null)
            {
                imageReader.close();
                imageReader = null;
            }
        }
        catch (InterruptedException e)
        {
            throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
        }
        finally
        {
            cameraOpenLock.release();
        }
    }

    /**
     * Each branch releases one permit, whether the camera opened, disconnected or failed.
     */
    public final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback()
    {
        @Override
        public void onOpened(CameraDevice camera)
        {
            cameraOpenLock.release();
            cameraDevice = camera;
            // Preview starts only once cameraDevice is set, since startPreview builds its request
            // from it.
            startPreview();
        }

        @Override
        public void onDisconnected(CameraDevice camera)
        {
            cameraOpenLock.release();
            // On disconnect or error the device is closed and no preview is started.
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error)
        {
            Log.e(logTag, "Camera error: " + error);
            cameraOpenLock.release();
            camera.close();
            cameraDevice = null;
        }
    };

    // Frames come from imageReader through FrameProcessor
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface)
    {
    }
}
