/*
 * When the video ends, enables the skip button, replays the video and hands any later preparation
 * to LoopPreparedListener, which turns looping on.
 */
package app.galvilix;

import android.media.MediaPlayer;

public class VideoRestartListener implements MediaPlayer.OnCompletionListener
{
    public final VideoGuideFragment fragment;


    public VideoRestartListener(VideoGuideFragment fragment)
    {
        this.fragment = fragment;
    }


    @Override
    public void onCompletion(MediaPlayer mp)
    {
        fragment.updateSkipButton();
        fragment.videoView.start();
        fragment.videoView.setOnPreparedListener(new LoopPreparedListener(fragment));
    }
}
