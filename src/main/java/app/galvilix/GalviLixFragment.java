package app.galvilix;

import ai.icenter.face3d.native_lib.Face3DWrapper;
import ai.icenter.face3d.native_lib.Utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import app.scan.BaseFragment;
import files.FileUtils;
import listener.FlowListener;
import listener.ResultListener;
import res.R;

import java.io.IOException;

// Face scan without Camera2 (before Lollipop, or without 3D scan support): the Camera1 preview frames go to
// Face3DWrapper through the same far and near ovals as CameraActivity
public class GalviLixFragment extends BaseFragment
{
    public ResultListener listener;
    public FlowListener closeListener;
    public TextureView previewView;
    public Camera camera;
    public boolean analyzing;
    public int fitCount, mode;
    public String farImage;


    public static GalviLixFragment newInstance()
    {
        Bundle args = new Bundle();
        GalviLixFragment fragment = new GalviLixFragment();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_galvilix, container, false);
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
        if (mode < 2)
        {
            analyzing = true;
            // Tell the host which oval to show once the face scan screen beside this one is up
            previewView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (closeListener != null)
                    {
                        closeListener.onModeChange(mode);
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
        releaseCamera();
        super.onPause();
    }

    public final void openCamera()
    {
        // The host activity asks for the permission; onResume opens the camera once it is granted
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || camera != null)
        {
            return;
        }

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++)
        {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            {
                camera = Camera.open(i);
                break;
            }
        }
        if (camera == null)
        {
            showErrorDialog(getString(R.string.camera_not_found));
            return;
        }

        camera.setDisplayOrientation(90);
        try
        {
            camera.setPreviewTexture(previewView.getSurfaceTexture());
            camera.startPreview();
        }
        catch (IOException e)
        {
            Log.e("IDG_GalviLixFragment", "Cannot start the preview", e);
        }
    }

    public final void releaseCamera()
    {
        if (camera != null)
        {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    // One preview frame, upright as shown; the caller keeps the bitmap
    public void processFrame(Bitmap frame)
    {
        if (!analyzing)
        {
            return;
        }
        Rect rect = CameraActivity.faceRect(frame.getWidth(), frame.getHeight(), mode);
        Bitmap face = Bitmap.createBitmap(frame, rect.left, rect.top, rect.width(), rect.height());

        Utils.FaceStatus result = Face3DWrapper.e(face);

        if (result == Utils.FaceStatus.TIME_EXCEED)
        {
            analyzing = false;
            face.recycle();
            // No images: the host counts the scan as failed and shows the help video
            if (listener != null)
            {
                listener.onResult("", "", "");
            }
            return;
        }

        if (closeListener != null)
        {
            closeListener.onFaceTracked(result);
        }

        if (result == Utils.FaceStatus.FIT)
        {
            fitCount++;
        }
        else
        {
            fitCount = 0;
        }

        if (fitCount >= 4)
        {
            Face3DWrapper.d();
            fitCount = 0;
            finishStage(frame, face);
        }
        face.recycle();
    }

    // A stage is done (4 FIT frames): keep its face, then go on with the near stage or finish the scan
    public final void finishStage(Bitmap frame, Bitmap face)
    {
        if (mode == 0)
        {
            farImage = FileUtils.saveBitmap(requireContext(), face, "far_portrait_preview");
            mode = 1;
            if (closeListener != null)
            {
                closeListener.onModeChange(1);
            }
            return;
        }

        String nearImage = FileUtils.saveBitmap(requireContext(), face, "near_portrait_preview");
        String scanData = "";
        try
        {
            scanData = CameraActivity.saveScanData(requireContext(), frame);
        }
        catch (IOException e)
        {
            // Without the scan data the host counts the scan as failed and shows the help video
            Log.e("IDG_GalviLixFragment", "Cannot save the scan data", e);
        }
        mode = 2;
        analyzing = false;
        releaseCamera();

        if (closeListener != null)
        {
            closeListener.onModeChange(2);
        }
        if (listener != null)
        {
            listener.onResult(scanData, farImage, nearImage);
        }
    }

    // TextureView listener: opens the camera when the view is ready and checks each preview frame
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
            if (analyzing)
            {
                Bitmap frame = previewView.getBitmap();
                processFrame(frame);
                frame.recycle();
            }
        }
    };
}
