package res;

// Dimensions read from code.
public final class DimenRes {
    /**
     * Alias of the dimension resource of the same name.
     */
    public static final int center_image_bottom_margin = R.dimen.center_image_bottom_margin;
}
