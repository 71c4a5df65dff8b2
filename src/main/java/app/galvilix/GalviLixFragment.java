package app.galvilix;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import listener.FlowListener;
import listener.ResultListener;
import res.R;

import java.io.IOException;

// Face scan without Camera2 (before Lollipop, or without 3D scan support): the Camera1 preview as shown goes to
// Face3DWrapper through the same far and near ovals as CameraActivity
public class GalviLixFragment extends FaceCameraFragment
{
    public ResultListener listener;
    public FlowListener closeListener;
    public Camera camera;


    public static GalviLixFragment newInstance()
    {
        Bundle args = new Bundle();
        GalviLixFragment fragment = new GalviLixFragment();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public FlowListener flowListener()
    {
        return closeListener;
    }

    @Override
    public ResultListener resultListener()
    {
        return listener;
    }

    @Override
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
                try
                {
                    camera = Camera.open(i);
                }
                catch (RuntimeException e)
                {
                    // The camera is in use by another app or disabled
                    showErrorDialog(getString(R.string.default_error_message));
                    return;
                }
                // Only the first front-facing camera is tried.
                break;
            }
        }
        if (camera == null)
        {
            showErrorDialog(getString(R.string.camera_not_found));
            return;
        }

        // A fixed 90-degree turn for the portrait screen. getBitmap then returns frames upright as
        // shown.
        camera.setDisplayOrientation(90);
        try
        {
            camera.setPreviewTexture(previewView.getSurfaceTexture());
            camera.startPreview();
        }
        catch (IOException e)
        {
            Log.e("IDG_GalviLixFragment", "Cannot start the preview", e);
            // On failure the camera stays in the field, so closeCamera still releases it.
            showErrorDialog(getString(R.string.default_error_message));
        }
    }

    @Override
    public final void closeCamera()
    {
        if (camera != null)
        {
            // The camera is cleared to null so that openCamera can open again.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    // Each preview frame, upright as shown
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface)
    {
        if (frameEnabled)
        {
            // getBitmap copies the shown frame into a new Bitmap at view size. This happens on
            // every texture update.
            processFrame(previewView.getBitmap());
        }
    }
}
