/*
 * Shows a guide image and a close button. The image comes from a drawable resource id in the
 * arguments. Closing calls listener.onSkip, which the creator must set on the public listener
 * field.
 */
package app.scan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import capture.CaptureCallback;
import res.R;

// Portrait guide shown before the portrait capture; the guide image is kept per instance
public class PortraitGuideFragment extends BaseFragment {

    public CaptureCallback listener;

    public static PortraitGuideFragment newInstance(int drawableRes) {
        Bundle args = new Bundle();
        // The id is kept in the arguments, not in a field, so the image is still there when the
        // fragment is recreated.
        args.putInt("drawableRes", drawableRes);
        PortraitGuideFragment fragment = new PortraitGuideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_portrait_guide, container, false);
        ((ImageView) root.findViewById(R.id.guide_image)).setImageResource(requireArguments().getInt("drawableRes"));
        root.findViewById(R.id.guide_close_button).setOnClickListener(clickListener);
        return root;
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isDoubleClick()) {
                return;
            }
            // With no listener set, closing does nothing but log the click.
            if (v.getId() == R.id.guide_close_button && listener != null) {
                listener.onSkip();
            }
            logClick(v);
        }
    };
}
