/*
 * When the guide video is prepared again, turns looping on and restarts seek-bar tracking from
 * zero with the video's duration.
 */
package app.galvilix;

import android.media.MediaPlayer;

public class LoopPreparedListener implements MediaPlayer.OnPreparedListener
{
    public final VideoGuideFragment fragment;


    public LoopPreparedListener(VideoGuideFragment fragment)
    {
        this.fragment = fragment;
    }


    @Override
    public void onPrepared(MediaPlayer mediaPlayer)
    {
        mediaPlayer.setLooping(true);
        VideoGuideFragment.startProgressTracking(fragment);
    }
}
