package app.galvilix;

import ai.icenter.face3d.native_lib.Face3DWrapper;
import ai.icenter.face3d.native_lib.Utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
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
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import app.host.BaseActivity;
import app.scan.BaseFragment;
import app.util.YuvToRgbConverter;
import files.FileUtils;
import listener.FlowListener;
import listener.ResultCallback;
import listener.ResultListener;
import res.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.Semaphore;

// Camera2 face scan (API 21+): front camera frames -> FrameProcessor -> Face3DWrapper, an oval far stage then a near stage
public class CameraActivity extends BaseFragment
{
    public ResultListener scanListener;
    public FlowListener retryListener;
    public ResultCallback backListener;
    public FlowListener resultListener;

    public String logTag = "IDG_CameraActivity";
    public TextureView previewView;
    public HandlerThread handlerThread;
    public Handler handler;
    public Semaphore cameraOpenLock = new Semaphore(1);
    public CameraManager cameraManager;
    public String cameraId;
    public CameraCharacteristics cameraCharacteristics;
    public CameraDevice cameraDevice;
    public CameraCaptureSession captureSession;
    public ImageReader imageReader;
    public Size previewSize;
    public int sensorOrientation;
    public float mirrorScale = 1.0F;
    public Rect cropRect, leftRect, rightRect;
    public boolean frameEnabled;
    public Bitmap previewBitmap;
    public int fitCount, overlayMode;
    public String farImage;


    public static CameraActivity newInstance()
    {
        Bundle args = new Bundle();
        CameraActivity fragment = new CameraActivity();

        fragment.setArguments(args);
        return fragment;
    }

    public static void setAnalyzing(CameraActivity activity, boolean enabled)
    {
        activity.frameEnabled = enabled;
    }

    // The face library gave up on the stage: the host goes back to the help video
    public static void handleTimeout(CameraActivity activity)
    {
        Log.d(activity.logTag, "Face scan timed out in mode " + activity.overlayMode);
        if (activity.backListener != null)
        {
            activity.backListener.onResult(Utils.FaceStatus.TIME_EXCEED.name());
        }
    }

    // Oval area of a frame for a stage: the far oval is smaller than the near one
    public static Rect faceRect(int width, int height, int mode)
    {
        int side = mode == 0 ? Math.min(width, height) / 2 : Math.min(width, height) * 4 / 5;
        return new Rect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);
    }

    // The library's 3D object file: the stand-in library builds no model, so it holds the whole last frame
    public static String saveScanData(Context context, Bitmap frame) throws IOException
    {
        File file = new File(FileUtils.loadPreviewFromDir(context, "3DFace_portrait", "3dobj"));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try
        {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        finally
        {
            out.close();
        }
        return file.getAbsolutePath();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_camera_face, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        previewView = view.findViewById(R.id.camera_preview);
        previewView.setSurfaceTextureListener(surfaceListener);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        handlerThread = new HandlerThread("IDG_CameraBackground");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        // FrameProcessor reports each frame's status to resultListener: the host's FlowListener
        resultListener = retryListener;
        if (overlayMode < 2)
        {
            setAnalyzing(this, true);
            // Tell the host which oval to show once the face scan screen beside this one is up
            previewView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (retryListener != null)
                    {
                        retryListener.onModeChange(overlayMode);
                    }
                }
            });
        }

        if (previewView.isAvailable())
        {
            openCamera();
        }
    }

    @Override
    public void onPause()
    {
        closeCamera();
        handlerThread.quitSafely();
        try
        {
            handlerThread.join();
            handlerThread = null;
            handler = null;
        }
        catch (InterruptedException e)
        {
            Log.e(logTag, "Interrupted while stopping the camera thread", e);
        }
        super.onPause();
    }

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
            if (cameraId == null)
            {
                showErrorDialog(getString(R.string.camera_not_found));
                return;
            }

            // The smallest frame of at least 480 rows is enough for the face check
            StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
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
            setFrameSize(previewSize.getWidth(), previewSize.getHeight());

            imageReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.YUV_420_888, 2);
            imageReader.setOnImageAvailableListener(new FrameProcessor(this, new YuvToRgbConverter(requireContext())), handler);
            handler.post(new CameraOpener(this));
        }
        catch (CameraAccessException e)
        {
            Log.e(logTag, "Cannot open the camera", e);
        }
    }

    public void createCameraSession(String cameraId, CameraDevice.StateCallback callback, Handler handler) throws CameraAccessException
    {
        cameraManager.openCamera(cameraId, callback, handler);
    }

    public final void startPreview()
    {
        try
        {
            SurfaceTexture texture = previewView.getSurfaceTexture();
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface surface = new Surface(texture);

            final CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(surface);
            builder.addTarget(imageReader.getSurface());
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);

            cameraDevice.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()), new CameraCaptureSession.StateCallback()
            {
                @Override
                public void onConfigured(CameraCaptureSession session)
                {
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

    public final void closeCamera()
    {
        try
        {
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

    // Frame area (cropRect) and the far (leftRect) and near (rightRect) ovals in it
    public final void setFrameSize(int width, int height)
    {
        cropRect = new Rect(0, 0, width, height);
        leftRect = faceRect(width, height, 0);
        rightRect = faceRect(width, height, 1);
    }

    // One camera frame as a bitmap, checked with the steps FrameProcessor runs after its YUV conversion.
    // Also the way in for frames that do not come from this fragment's camera.
    public void processFrame(Bitmap frame)
    {
        if (!frameEnabled)
        {
            return;
        }
        if (cropRect == null || cropRect.width() != frame.getWidth() || cropRect.height() != frame.getHeight())
        {
            setFrameSize(frame.getWidth(), frame.getHeight());
        }
        previewBitmap = frame;

        Matrix matrix = new Matrix();
        matrix.postRotate(sensorOrientation);
        matrix.postScale(mirrorScale, 1.0F);
        Rect rect = overlayMode == 0 ? leftRect : overlayMode == 1 ? rightRect : cropRect;
        Bitmap target = Bitmap.createBitmap(previewBitmap, rect.left, rect.top, rect.width(), rect.height(), matrix, true);

        final Utils.FaceStatus result = Face3DWrapper.e(target);

        if (result == Utils.FaceStatus.FIT)
        {
            fitCount++;
        }
        else
        {
            fitCount = 0;
        }
        setAnalyzing(this, false);
        getHostActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (result == Utils.FaceStatus.TIME_EXCEED)
                {
                    handleTimeout(CameraActivity.this);
                    return;
                }

                if (resultListener != null)
                {
                    resultListener.onFaceTracked(result);
                }

                if (fitCount >= 4)
                {
                    Face3DWrapper.d();
                    fitCount = 0;
                    new Thread(new CaptureRestarter(CameraActivity.this)).start();
                }
                else
                {
                    setAnalyzing(CameraActivity.this, true);
                }
            }
        });
        if (target != previewBitmap)
        {
            target.recycle();
        }
    }

    // A stage is done (4 FIT frames): keep its face, then go on with the near stage or finish the scan
    public void restartCapture()
    {
        final BaseActivity host = getHostActivity();
        Matrix matrix = new Matrix();
        matrix.postRotate(sensorOrientation);
        matrix.postScale(mirrorScale, 1.0F);
        Rect rect = overlayMode == 0 ? leftRect : rightRect;
        Bitmap face = Bitmap.createBitmap(previewBitmap, rect.left, rect.top, rect.width(), rect.height(), matrix, true);

        if (overlayMode == 0)
        {
            farImage = FileUtils.saveBitmap(host, face, "far_portrait_preview");
            face.recycle();
            overlayMode = 1;
            host.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (retryListener != null)
                    {
                        retryListener.onModeChange(1);
                    }
                    setAnalyzing(CameraActivity.this, true);
                }
            });
            return;
        }

        final String nearImage = FileUtils.saveBitmap(host, face, "near_portrait_preview");
        face.recycle();
        String scanData = "";
        try
        {
            scanData = saveScanData(host, Bitmap.createBitmap(previewBitmap, 0, 0, previewBitmap.getWidth(), previewBitmap.getHeight(), matrix, true));
        }
        catch (IOException e)
        {
            // Without the scan data the host counts the scan as failed and shows the help video
            Log.e(logTag, "Cannot save the scan data", e);
        }
        overlayMode = 2;
        closeCamera();

        final String ppProcessData = scanData;
        host.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (retryListener != null)
                {
                    retryListener.onModeChange(2);
                }
                if (scanListener != null)
                {
                    scanListener.onResult(ppProcessData, farImage, nearImage);
                }
            }
        });
    }

    public final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback()
    {
        @Override
        public void onOpened(CameraDevice camera)
        {
            cameraOpenLock.release();
            cameraDevice = camera;
            startPreview();
        }

        @Override
        public void onDisconnected(CameraDevice camera)
        {
            cameraOpenLock.release();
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

    // TextureView listener which opens the camera when the view is ready to use
    public final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener()
    {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
        {
            if (isResumed())
            {
                openCamera();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
        {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
        {
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface)
        {
        }
    };
}
