/*
 * Colour ids that code reads directly, several of them aliases of one colour resource.
 */
package res;

// Colours set from code.
public final class ColorRes {
    /**
     * Three names point at color_failure and three at color_success, so editing either resource
     * changes every alias at once.
     */
    public static final int color_failure = R.color.color_failure;
    public static final int statusError = R.color.color_failure;
    public static final int status_bad = R.color.color_failure;
    public static final int color_success = R.color.color_success;
    public static final int statusSuccess = R.color.color_success;
    public static final int status_good = R.color.color_success;
    public static final int resultText = R.color.color_text_normal;
    public static final int color_warning = R.color.color_warning;
    public static final int legacy_background = R.color.legacy_background;
    public static final int navigationBar = R.color.navigation_bar;
    public static final int seekBarColor = R.color.seek_bar_color;
    public static final int skipTextColor = R.color.skip_text_color;
}
