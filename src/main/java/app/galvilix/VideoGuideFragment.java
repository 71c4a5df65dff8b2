/*
 * Plays a localized guide video with its own controls and a skip button that asks the host to show
 * the next fragment. onCreateView binds the views, wires the listeners and starts the video. Once
 * the video is prepared, progressTask moves both seek bars every 100 ms and hideControlsTask hides
 * the controls every 4 seconds, while a touch shows them again. The first completion enables skip
 * and replays the video, and any later preparation loops it. The handler tasks and the player are
 * shared state: onDestroyView removes both tasks and releases the player.
 */
package app.galvilix;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.telviren.idg.sdk.activity.VnptIdentityActivity;

import types.Language;
import res.ColorRes;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import app.scan.BaseFragment;
import app.util.AppConfig;
import app.util.AppUtils;

public class VideoGuideFragment extends BaseFragment
{
    public LinearLayout skipButton;
    public TextView skipText;
    public ImageView pauseButton, volumeIcon, playButton;
    /**
     * A Handler built with no looper argument uses the looper of the thread that constructs the
     * fragment; both repeating tasks are posted to it.
     */
    public Handler handler = new Handler();
    public SeekBar videoSeekBar, overlaySeekBar;
    /**
     * volumeClicks starts odd, so the first volume tap mutes; savedVolume holds the level to
     * restore.
     */
    public int volumeClicks = 1, savedVolume = 0;
    public FrameLayout overlayLayout;
    public LinearLayout controlsLayout, bottomLayout;
    public AudioManager audioManager;
    public VideoView videoView;
    /**
     * releasePlayer sets this to null, so callers check for null before releasing to avoid a
     * second release.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Assigned from outside; the skip handler casts it to the activity class to move to the next
     * screen.
     */
    public Host host;

    public View.OnClickListener skipClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Returns early when isDoubleClick reports true, so quick repeated taps do not advance
            // twice.
            if (isDoubleClick())
            {
                return;
            }

            if (v.getId() == IdRes.skipButton)
            {
                // Moves to the next fragment first, then releases the player and stops the video.
                if (host != null)
                {
                    ((VnptIdentityActivity) host).showNextFragment();
                }

                if (mediaPlayer != null)
                {
                    releasePlayer();
                }

                if (videoView != null)
                {
                    videoView.stopPlayback();
                }
            }
        }
    };


    public View.OnClickListener controlClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int viewId = v.getId();
            if (viewId == IdRes.pauseButton)
            {
                // The buttons are swapped even if the video was not playing.
                pauseButton.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                if (videoView != null && videoView.isPlaying())
                {
                    videoView.pause();
                }
            }
            else if (viewId == IdRes.volumeIcon)
            {
                // The AudioManager is fetched on each tap, which needs the fragment to be attached
                // to an activity.
                audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

                // The parity of volumeClicks picks the action: odd taps save the music volume and
                // mute, even taps restore it. For example, at volume 7 the first tap saves 7 and
                // mutes, and the second sets 7 again. A saved value of 0 becomes 12, so unmuting
                // is always audible.
                if (volumeClicks % 2 == 0)
                {
                    if (savedVolume == 0)
                    {
                        savedVolume = 12;
                    }

                    volumeIcon.setImageResource(DrawableRes.volumeOn);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                }
                else
                {
                    savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); // saving current volume

                    volumeIcon.setImageResource(DrawableRes.volumeOff);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0); //mute sound
                }
                // Incremented after acting, so the next tap does the opposite.
                volumeClicks++;
            }
            else if (viewId == IdRes.playButton)
            {
                videoView.start();
                pauseButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Hides the controls and shows the overlay seek bar, then reposts itself every 4000 ms.
     * Controls shown by a touch therefore vanish within at most 4 seconds.
     */
    public Runnable hideControlsTask = new Runnable()
    {
        @Override
        public void run()
        {
            // runOnUiThread keeps the view changes on the main thread whatever looper the handler
            // uses.
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    controlsLayout.setVisibility(View.GONE);
                    overlaySeekBar.setVisibility(View.VISIBLE);
                }
            });

            handler.postDelayed(this, 4000);
        }
    };
    /**
     * Polls the position in milliseconds every 100 ms, matching the seek bars' maximum set from
     * the duration; the long is cast to int.
     */
    public Runnable progressTask = new Runnable()
    {
        @Override
        public void run()
        {
            long currentTime = videoView.getCurrentPosition();

            videoSeekBar.setProgress((int) currentTime);
            overlaySeekBar.setProgress((int) currentTime);
            handler.postDelayed(this, 100);
        }
    };


    public static VideoGuideFragment newInstance()
    {
        Bundle args = new Bundle();
        VideoGuideFragment fragment = new VideoGuideFragment();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // The player is released here while the VideoView is only suspended, so onResume resumes
        // just the view.
        if (mediaPlayer != null)
        {
            releasePlayer();
        }

        if (videoView != null)
        {
            videoView.suspend();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (videoView != null)
        {
            videoView.resume();
        }
    }

    public final void bindViews(View view)
    {
        videoView = view.findViewById(IdRes.videoView);
        skipButton = view.findViewById(IdRes.skipButton);
        // Skip starts disabled; updateSkipButton enables it at once when enableGotIt is set, or
        // else after the first playback completes.
        skipButton.setEnabled(false);
        overlayLayout = view.findViewById(IdRes.overlayLayout);
        skipText = view.findViewById(IdRes.skipText);
        controlsLayout = view.findViewById(IdRes.controlsLayout);
        // Controls start hidden until the video is touched.
        controlsLayout.setVisibility(View.GONE);
        pauseButton = view.findViewById(IdRes.pauseButton);
        volumeIcon = view.findViewById(IdRes.volumeIcon);
        playButton = view.findViewById(IdRes.playButton);
        videoSeekBar = view.findViewById(IdRes.videoSeekBar);
        overlaySeekBar = view.findViewById(IdRes.overlaySeekBar);

        // Both seek bars share one seekBarColor filter; removing the overlay bar's thumb leaves a
        // plain progress line.
        LightingColorFilter colorFilter = new LightingColorFilter(getResources().getColor(ColorRes.seekBarColor), getResources().getColor(ColorRes.seekBarColor));
        videoSeekBar.getProgressDrawable().setColorFilter(colorFilter);

        // getThumb and setBackground need API level 16.
        if (Build.VERSION.SDK_INT >= 16)
        {
            videoSeekBar.getThumb().setColorFilter(colorFilter);
        }

        overlaySeekBar.getProgressDrawable().setColorFilter(colorFilter);
        overlaySeekBar.setThumb(null);
        skipButton.setOnClickListener(skipClickListener);
        pauseButton.setOnClickListener(controlClickListener);
        volumeIcon.setOnClickListener(controlClickListener);
        playButton.setOnClickListener(controlClickListener);
        bottomLayout = view.findViewById(IdRes.bottomLayout);

        // Sized in dp from boxWidth and timeoutSeconds, the same way the guide screen sizes its
        // oval.
        if (AppConfig.hasTintColor)
        {
            bottomLayout.getLayoutParams().width = AppUtils.dpToPx(AppConfig.boxWidth);
            bottomLayout.getLayoutParams().height = AppUtils.dpToPx(AppConfig.timeoutSeconds);
        }
        if (AppConfig.enableGotIt)
        {
            updateSkipButton();
        }
        if (!AppConfig.flipped)
        {
            bottomLayout.setVisibility(View.VISIBLE);

            if (AppConfig.hasTintColor && !AppUtils.isBlank(AppConfig.nationality))
            {
                AppUtils.setBackgroundFromAsset(bottomLayout, getActivity(), AppConfig.nationality);
            }
        }
        else
        {
            // INVISIBLE keeps the bottom layout's space in place.
            bottomLayout.setVisibility(View.INVISIBLE);
        }
        // Keeps the skip button drawn above the bottom layout.
        skipButton.bringToFront();
    }

    /**
     * Called from the prepared listeners, when getDuration gives the real length. The first
     * progress tick comes after 100 ms and the first hide after 4000 ms. Each task reposts itself,
     * so every call starts another chain of both.
     */
    public static void startProgressTracking(VideoGuideFragment fragment)
    {
        // Reset seek bars to the start
        fragment.videoSeekBar.setProgress(0);
        fragment.videoSeekBar.setMax(fragment.videoView.getDuration());
        fragment.overlaySeekBar.setProgress(0);
        fragment.overlaySeekBar.setMax(fragment.videoView.getDuration());
        fragment.handler.postDelayed(fragment.progressTask, 100);
        fragment.handler.postDelayed(fragment.hideControlsTask, 4000);
    }

    /**
     * Stops, resets and releases in that order, then nulls the field so the null checks elsewhere
     * skip a second release.
     */
    public final void releasePlayer()
    {
        mediaPlayer.stop();
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    public final void updateSkipButton()
    {
        // Enables skip and applies its text, background and default text color. When custom colors
        // are configured, xOffset then overrides the text color and tintColor the background.
        skipButton.setEnabled(true);
        skipText.setText(getResources().getString(StringRes.skipText));

        if (Build.VERSION.SDK_INT >= 16)
        {
            skipButton.setBackground(getResources().getDrawable(DrawableRes.skipButtonBackground));
        }
        skipText.setTextColor(getResources().getColor(ColorRes.skipTextColor));
        // Uses the same negative-int test as the guide screen; the background must be a
        // GradientDrawable for the cast.
        if (AppConfig.hasTintColor && AppConfig.tintColor < 0 && AppConfig.xOffset < 0)
        {
            skipText.setTextColor(AppConfig.xOffset);
            ((GradientDrawable) skipButton.getBackground()).setColor(AppConfig.tintColor);
            skipText.setTextColor(AppConfig.xOffset);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(LayoutRes.fragmentVideoGuide, container, false);
        bindViews(view);

        final String videoName;
        // The English locale selects the _en video; every other case uses the default one.
        if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.VIETNAMESE.getValue()))
        {
            videoName = "guide_video_face_oval";
        }
        else if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.ENGLISH.getValue()))
        {
            videoName = "guide_video_face_oval_en";
        }
        else
        {
            videoName = "guide_video_face_oval";
        }

        try
        {
            String videoPath = "android.resource://" + getActivity().getPackageName() + "/raw/" + videoName;
            videoView.setVideoURI(Uri.parse(videoPath));
            videoView.setDrawingCacheEnabled(true);
            videoView.requestFocus();
            // The prepared listener starts tracking with looping off, so completion fires once and
            // VideoRestartListener then enables skip and replays the video.
            videoView.setOnPreparedListener(new VideoPreparedListener(this));
            videoView.setOnCompletionListener(new VideoRestartListener(this));
            videoView.setOnTouchListener(new ShowControlsListener(this));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Any exception from these MediaPlayer calls, a null player included, is swallowed so the
        // video still starts below.
        try
        {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.start();
        }
        catch (Exception e)
        {
        }
        videoView.start();

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // The repeating tasks touch the video and seek bars, so they are removed here to stop them
        // running after the view is gone.
        if (mediaPlayer != null)
        {
            releasePlayer();
        }

        if (videoView != null)
        {
            videoView.stopPlayback();
        }

        if (handler != null)
        {
            handler.removeCallbacks(progressTask);
            handler.removeCallbacks(hideControlsTask);
        }
    }


    /**
     * A marker interface with no methods; the skip handler casts the host to the activity class.
     */
    public interface Host
    {
    }
}
