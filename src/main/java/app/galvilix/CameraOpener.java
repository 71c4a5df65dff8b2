/*
 * Reads the sensor orientation and whether the lens faces front from the activity's camera
 * characteristics, then waits up to 2.5 seconds for cameraOpenLock before creating the camera
 * session. A timeout or any other exception is only printed, so no session is created.
 */
package app.galvilix;

import android.hardware.camera2.CameraCharacteristics;

import java.util.concurrent.TimeUnit;

public class CameraOpener implements Runnable
{
    public final CameraActivity activity;


    public CameraOpener(CameraActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public void run()
    {
        try
        {
            // sensorOrientation and mirrorScale are read by FrameProcessor when it rotates and
            // mirrors each frame.
            activity.sensorOrientation = activity
                    .cameraCharacteristics
                    .get(CameraCharacteristics.SENSOR_ORIENTATION);
            // Front camera frames are mirrored horizontally
            activity.mirrorScale = activity.cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT ? -1.0F : 1.0F;

            if (activity.cameraOpenLock.tryAcquire(2500L, TimeUnit.MILLISECONDS))
            {
                activity.createCameraSession(
                        activity.cameraId,
                        activity.stateCallback,
                        activity.handler);
            }
            else
            {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
