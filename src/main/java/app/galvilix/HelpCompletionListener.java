package app.galvilix;

import android.media.MediaPlayer;

/**
 * When the help video finishes, closes the help screen through the fragment's listener, if one is
 * set.
 */
public class HelpCompletionListener implements MediaPlayer.OnCompletionListener
{
    public final HelpFragment fragment;


    public HelpCompletionListener(HelpFragment fragment)
    {
        this.fragment = fragment;
    }


    @Override
    public void onCompletion(MediaPlayer mediaPlayer)
    {
        if (fragment.listener != null) // Finish play then close
        {
            fragment.listener.onClosed();
        }
    }
}
