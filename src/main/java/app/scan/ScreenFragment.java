/*
 * Document-type selection screen. onCreateView inflates the select layout and binds its views.
 * bindViews fills the header and body from AppConfig as HTML, shows or hides the logo, and wires
 * four option buttons and a close button to small listener classes. The option handlers report a
 * document type value through optionListener when it is set; the close handler finishes the
 * activity.
 */
package app.scan;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.util.AppConfig;
import app.util.AppUtils;
import res.IdRes;
import res.LayoutRes;
import types.ScreenType;

public class ScreenFragment extends BaseFragment {
    public ImageView firstImage, helpImage;
    public LinearLayout firstButton, secondButton, thirdButton, fourthButton;
    public TextView headerText, bodyText;
    public View rootView;

    /**
     * Receives the integer value of the chosen document type.
     */
    public interface OptionListener {
        void onOptionSelected(int i);
    }

    public OptionListener optionListener;
    /**
     * Always created with an empty argument bundle.
     */
    public static ScreenFragment newInstance() {
        Bundle args = new Bundle();
        ScreenFragment fragment = new ScreenFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public final void bindViews(View view) {
        // Writes the select-screen value into the shared static logPrefix as a side effect of
        // binding.
        AppConfig.logPrefix = ScreenType.SELECT_SCREEN.getValue();
        RelativeLayout container = view.findViewById(IdRes.selectContainer);
        headerText = view.findViewById(IdRes.selectTitle);
        bodyText = view.findViewById(IdRes.selectDescription);

        firstButton = view.findViewById(IdRes.firstOption);
        secondButton = view.findViewById(IdRes.secondOption);
        thirdButton = view.findViewById(IdRes.thirdOption);
        fourthButton = view.findViewById(IdRes.fourthOption);

        firstImage = view.findViewById(IdRes.logoImage);
        helpImage = view.findViewById(IdRes.closeButton);

        // An empty config string keeps the layout's own text. On API 24 and above the compact HTML
        // mode is used; older versions use the single-argument fromHtml.
        if (!AppConfig.postCode.isEmpty())
            bodyText.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    Html.fromHtml(AppConfig.postCode, Html.FROM_HTML_MODE_COMPACT) :
                    Html.fromHtml(AppConfig.postCode));
        if (!AppConfig.gender.isEmpty())
            headerText.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    Html.fromHtml(AppConfig.gender.trim(), Html.FROM_HTML_MODE_COMPACT) :
                    Html.fromHtml(AppConfig.gender.trim()));

        // When flipped is false the logo is shown. If hasTintColor is also set and nationality is
        // not blank, the logo is loaded from that asset name and sized in dp from boxWidth and
        // timeoutSeconds. When flipped is true the logo is hidden but keeps its layout space.
        if (!AppConfig.flipped) {
            firstImage.setVisibility(View.VISIBLE);

            if (AppConfig.hasTintColor && !AppUtils.isBlank(AppConfig.nationality)) {
                AppUtils.setBackgroundFromAsset(firstImage, getActivity(), AppConfig.nationality);
                firstImage.getLayoutParams().width = AppUtils.dpToPx(AppConfig.boxWidth);
                firstImage.getLayoutParams().height = AppUtils.dpToPx(AppConfig.timeoutSeconds);
            }
        } else
            firstImage.setVisibility(View.INVISIBLE);

        // The first to fourth buttons map, in order, to the card-type, passport, military-card and
        // driver-license handlers.
        firstButton.setOnClickListener(new CardTypeClickListener(this));
        secondButton.setOnClickListener(new PassportClickListener(this));
        thirdButton.setOnClickListener(new MilitaryCardClickListener(this));
        fourthButton.setOnClickListener(new DriverLicenseClickListener(this));

        helpImage.setOnClickListener(new CloseClickListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.fragmentSelect, viewGroup, false);

        bindViews(rootView);
        return rootView;
    }
}
