/*
 * Shows a preview screen whose title is AppConfig.qrCodeResult. The mask overlay follows the
 * flipped and tint settings from AppConfig. The other text and image views are only looked up
 * here. ImageResourceUpdater later sets logoImage.
 */
package app.scan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import res.IdRes;
import res.LayoutRes;
import app.util.AppConfig;
import app.util.AppUtils;

///--------------------------------------------------------------------------
/// <summary>
/// 预览信息Fragment
/// </summary>
public class PreviewFragment extends BaseFragment {

    public View rootView;
    public ImageView frontImage, backImage;
    public TextView titleText, numberText, dateText, expiryText;
    public LinearLayout maskLayout;
    public ImageView logoImage;
    public Gson gson = new Gson();

    public static PreviewFragment newInstance() {
        Bundle args = new Bundle();
        PreviewFragment fragment = new PreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Every lookup runs before the text and mask changes, and all of it runs during onCreateView.
     */
    public final void bindViews(View root) {
        titleText = root.findViewById(IdRes.previewTitleText);
        numberText = root.findViewById(IdRes.numberText);
        dateText = root.findViewById(IdRes.dateText);
        expiryText = root.findViewById(IdRes.expiryText);
        frontImage = root.findViewById(IdRes.previewFrontImage);
        backImage = root.findViewById(IdRes.backImage);
        logoImage = root.findViewById(IdRes.logoImage);
        maskLayout = root.findViewById(IdRes.maskLayout);

        titleText.setText(AppConfig.qrCodeResult);

        // The mask is resized and given an asset background only when hasTintColor is set and
        // nationality is not blank. Its width comes from boxWidth and its height from
        // timeoutSeconds, both in dp.
        if (!AppConfig.flipped) {
            maskLayout.setVisibility(View.VISIBLE);
            if (AppConfig.hasTintColor && !AppUtils.isBlank(AppConfig.nationality)) {
                ViewGroup.LayoutParams params = maskLayout.getLayoutParams();
                params.width = AppUtils.dpToPx(AppConfig.boxWidth);
                params.height = AppUtils.dpToPx(AppConfig.timeoutSeconds);
                AppUtils.setBackgroundFromAsset(maskLayout, getActivity(), AppConfig.nationality);
            }
        } else {
            // INVISIBLE keeps the mask's space in the layout while hiding it.
            maskLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in rootView as well as returned.
        rootView = inflater.inflate(LayoutRes.fragmentPreview, container, false);
        bindViews(rootView);
        return rootView;
    }
}
