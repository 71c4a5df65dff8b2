/*
 * Plays a help video in a VideoView and closes through listener, either when the close button is
 * tapped or when playback ends via HelpCompletionListener. onCreateView inflates and binds the
 * views, then picks the video by AppConfig.locale and starts it. onPause suspends, onResume
 * resumes and onDestroyView stops playback, each guarded against a null videoView.
 */
package app.galvilix;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.VideoView;

import types.Language;
import types.ScreenType;
import res.IdRes;
import res.LayoutRes;
import app.scan.BaseFragment;
import app.util.AppConfig;
import app.util.AppUtils;

public class HelpFragment extends BaseFragment
{
    public CloseListener listener;
    public LinearLayout closeButton;
    public VideoView videoView;


    public static HelpFragment newInstance()
    {
        Bundle args = new Bundle();
        HelpFragment fragment = new HelpFragment();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPause()
    {
        super.onPause();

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
        // Records this screen's type value in AppConfig.logPrefix each time the views are bound.
        AppConfig.logPrefix = ScreenType.HELP_OVAL.getValue();
        videoView = view.findViewById(IdRes.videoView);
        closeButton = view.findViewById(IdRes.closeButton);
        // bringToFront keeps the close button drawn above the video.
        closeButton.bringToFront();
        // When enableGotIt is off the button is GONE, so the screen closes only when the video
        // ends.
        closeButton.setVisibility(AppConfig.enableGotIt ? View.VISIBLE : View.GONE);

        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // listener may be unset, in which case a tap only logs the click.
                if (listener != null)
                {
                    listener.onClosed();
                }
                logClick(view);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(LayoutRes.fragmentHelpOval, container, false);
        bindViews(view);

        final String videoName;

        // The English locale selects the _en video; Vietnamese, a blank locale or any other locale
        // falls back to the default video.
        if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.VIETNAMESE.getValue()))
        {
            videoName = "guide_video_help_oval";
        }
        else if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.ENGLISH.getValue()))
        {
            videoName = "guide_video_help_oval_en";
        }
        else
        {
            videoName = "guide_video_help_oval";
        }

        try
        {
            // Builds a raw-resource URI from the app's package name, /raw/ and the video name, so
            // the name must match a file in the raw resources.
            String videoPath = "android.resource://" + getActivity().getPackageName() + "/raw/" + videoName;
            videoView.setVideoURI(Uri.parse(videoPath));
            videoView.setDrawingCacheEnabled(true);
            videoView.requestFocus();
            videoView.setOnCompletionListener(new HelpCompletionListener(this));
            videoView.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        if (videoView != null)
        {
            videoView.stopPlayback();
        }
    }

    public interface CloseListener
    {
        void onClosed();
    }
}
