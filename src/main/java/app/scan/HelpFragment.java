/*
 * Shows a help panel whose title depends on AppConfig.documentType and region, with an icon passed
 * in through the fragment arguments. Optional colours, sizes and asset backgrounds come from
 * AppConfig, following the same rules as the capture screen. Tapping the close area forwards to
 * listener.onHelpAction.
 */
package app.scan;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import types.DocumentType;
import types.Region;
import types.ScreenType;
import types.YesNo;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import app.util.AppConfig;
import app.util.AppUtils;

public class HelpFragment extends BaseFragment {

    public ImageView iconImage;
    public LinearLayout closeButtonLayout;
    public TextView hintText;
    public static int iconResId;
    public LinearLayout bottomLayout;
    public HelpActionListener listener;

    /**
     * The icon resource id is put into the argument Bundle under "iconResId". bindViews reads that
     * key back, so the fragment should be built through this method.
     */
    public static HelpFragment newInstance(int iconRes) {
        Bundle args = new Bundle();
        HelpFragment fragment = new HelpFragment();
        fragment.setArguments(args);
        args.putInt("iconResId", iconRes);
        return fragment;
    }

    /**
     * Sets the log prefix, binds views and chooses the hint text. hintText is bound to the view
     * with id titleText.
     */
    public final void bindViews(View view) {
        AppConfig.logPrefix = ScreenType.HELP_CARD.getValue();
        iconImage = view.findViewById(IdRes.iconImage);
        closeButtonLayout = view.findViewById(IdRes.closeButtonLayout);
        hintText = view.findViewById(IdRes.titleText);

        closeButtonLayout.setOnClickListener(clickListener);
        bottomLayout = view.findViewById(IdRes.bottomLayout);

        // Identity cards use the card title, replaced by the CCGC hint only when heightPx equals
        // Region.CCGC and widthPx equals YesNo.YES. Passports and driver licenses share the
        // document hint. Any other type keeps the layout's text.
        if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue()) {
            hintText.setText(getString(StringRes.cardTitle));
            if (AppConfig.heightPx == Region.CCGC.getValue() && AppConfig.widthPx == YesNo.YES.getValue()) {
                hintText.setText(getString(StringRes.helpHintCcgc));
            }
        } else if (AppConfig.documentType == DocumentType.PASSPORT.getValue() || AppConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()) {
            hintText.setText(getString(StringRes.helpHintDocument));
        }

        if (Build.VERSION.SDK_INT >= 16) {
            // getArguments() is non-null when the fragment comes from newInstance.
            iconImage.setImageResource(getArguments().getInt("iconResId"));
        }

        // Unlike the capture screen, this also requires a negative yOffset, which becomes the icon
        // background colour.
        if (AppConfig.hasTintColor && AppConfig.tintColor < 0 && AppConfig.xOffset < 0 && AppConfig.yOffset < 0) {
            ((GradientDrawable) closeButtonLayout.getBackground()).setColor(AppConfig.tintColor);
            hintText.setTextColor(AppConfig.xOffset);
            bottomLayout.getLayoutParams().width = AppUtils.dpToPx(AppConfig.boxWidth);
            bottomLayout.getLayoutParams().height = AppUtils.dpToPx(AppConfig.timeoutSeconds);
            iconImage.setBackgroundColor(AppConfig.yOffset);
        }

        // When flipped is set, the bottom layout turns INVISIBLE. Otherwise it gets the asset
        // background only if hasTintColor is set and nationality is not blank.
        if (!AppConfig.flipped) {
            bottomLayout.setVisibility(View.VISIBLE);
            if (!AppConfig.hasTintColor || AppUtils.isBlank(AppConfig.nationality)) {
                // no-op
            } else {
                AppUtils.setBackgroundFromAsset(bottomLayout, getActivity(), AppConfig.nationality);
            }
        } else {
            bottomLayout.setVisibility(View.INVISIBLE);
        }

        // Raised last so the icon and close area draw above the restyled bottom layout.
        iconImage.bringToFront();
        closeButtonLayout.bringToFront();
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isDoubleClick()) {
                return;
            }
            // Without a listener the close tap is only logged.
            if (v.getId() == IdRes.closeButtonLayout && listener != null) {
                listener.onHelpAction();
            }
            logClick(v);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutRes.fragmentHelp, container, false);
        bindViews(root);
        return root;
    }

    public interface HelpActionListener {
        void onHelpAction();
    }
}
