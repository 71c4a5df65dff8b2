/*
 * On completion, hides the overlay, restarts the video, releases the fragment's MediaPlayer and
 * shows the controls in place of the overlay seek bar. releasePlayer calls stop on mediaPlayer
 * right away, so the player must be non-null when this runs.
 */
package app.galvilix;

import android.media.MediaPlayer;
import android.view.View;

public class VideoEndListener implements MediaPlayer.OnCompletionListener
{
    public final VideoGuideFragment fragment;


    public VideoEndListener(VideoGuideFragment fragment)
    {
        this.fragment = fragment;
    }


    @Override
    public void onCompletion(MediaPlayer mediaPlayer)
    {
        fragment.overlayLayout.setVisibility(View.GONE); // Hide the overlay layout
        fragment.videoView.start();
        fragment.releasePlayer(); // Release the MediaPlayer
        fragment.controlsLayout.setVisibility(View.VISIBLE); // Show the controls layout
        fragment.overlaySeekBar.setVisibility(View.GONE);
    }
}
