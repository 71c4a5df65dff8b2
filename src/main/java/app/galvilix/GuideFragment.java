/*
 * Shows the guide screen, whose title view acts as a skip control that forwards taps to
 * controlListener.onSkip. Its look comes from AppConfig. Custom colors and the oval size apply
 * only when hasTintColor is set and both tintColor and xOffset are negative ints. flipped hides
 * the oval image while keeping its place in the layout.
 */
package app.galvilix;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import capture.CaptureCallback;
import res.IdRes;
import res.LayoutRes;
import app.scan.BaseFragment;
import app.util.AppConfig;
import app.util.AppUtils;

public class GuideFragment extends BaseFragment
{
    public CaptureCallback controlListener;
    public AppCompatImageView ovalImage;
    public TextView title;


    public static GuideFragment newInstance()
    {
        Bundle args = new Bundle();

        GuideFragment fragment = new GuideFragment();
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        title = view.findViewById(IdRes.title);
        ovalImage = view.findViewById(IdRes.ovalImage);

        title.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // controlListener is assigned from outside; a tap before that does nothing.
                if (controlListener != null)
                {
                    controlListener.onSkip();
                }
            }
        });
        // The title background is cast to GradientDrawable, so the layout must give it that
        // drawable type or a ClassCastException follows.
        if (AppConfig.hasTintColor && AppConfig.tintColor < 0 && AppConfig.xOffset < 0)
        {
            ((GradientDrawable) title.getBackground()).setColor(AppConfig.tintColor);
            title.setTextColor(AppConfig.xOffset);
            // Width and height come from AppConfig.boxWidth and AppConfig.timeoutSeconds,
            // converted from dp to pixels.
            ovalImage.getLayoutParams().width = AppUtils.dpToPx(AppConfig.boxWidth);
            ovalImage.getLayoutParams().height = AppUtils.dpToPx(AppConfig.timeoutSeconds);
        }
        if (!AppConfig.flipped)
        {
            ovalImage.setVisibility(View.VISIBLE);

            // A non-blank nationality names the asset used as the oval's background.
            if (AppConfig.hasTintColor && !AppUtils.isBlank(AppConfig.nationality))
            {
                AppUtils.setBackgroundFromAsset(ovalImage, getActivity(), AppConfig.nationality);
                AppUtils.setBackgroundFromAsset(ovalImage, getActivity(), AppConfig.nationality);
            }
        }
        else
        {
            // INVISIBLE rather than GONE keeps the oval's space in the layout.
            ovalImage.setVisibility(View.INVISIBLE);
        }
        title.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(LayoutRes.fragmentGuide, container, false);
    }
}
