/*
 * On the first preparation, starts seek-bar tracking and turns looping off, so the completion
 * callback fires when the video ends.
 */
package app.galvilix;

import android.media.MediaPlayer;

public class VideoPreparedListener implements MediaPlayer.OnPreparedListener
{
    public final VideoGuideFragment fragment;


    public VideoPreparedListener(VideoGuideFragment fragment)
    {
        this.fragment = fragment;
    }


    @Override
    public void onPrepared(MediaPlayer mediaPlayer)
    {
        VideoGuideFragment.startProgressTracking(fragment);
        mediaPlayer.setLooping(false);
    }
}
