package app.galvilix;

import android.view.MotionEvent;
import android.view.View;

/**
 * Any touch on the video shows the playback controls and hides the thin overlay seek bar;
 * hideControlsTask later reverses this. Returning false leaves the touch unconsumed.
 */
public class ShowControlsListener implements View.OnTouchListener
{
    public final VideoGuideFragment fragment;


    public ShowControlsListener(VideoGuideFragment fragment)
    {
        this.fragment = fragment;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        fragment.controlsLayout.setVisibility(View.VISIBLE); // Show the controls layout
        fragment.overlaySeekBar.setVisibility(View.GONE);

        return false;
    }
}
