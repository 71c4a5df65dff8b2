/*
 * Runs activity.restartCapture on whichever thread executes it; FrameProcessor starts it on a new
 * thread so the UI thread does not wait.
 */
package app.galvilix;

public class CaptureRestarter implements Runnable
{
    public final CameraActivity activity;


    public CaptureRestarter(CameraActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public void run()
    {
        activity.restartCapture();
    }
}
