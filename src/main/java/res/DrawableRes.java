/*
 * Keeps Android drawable resource ids as int constants, so callers pick a guide image by document
 * kind and language (EN or VI) and get the icons for the video guide controls by name.
 */
package res;

// Document guide images (front flow) and video guide drawables.
public final class DrawableRes {
    public static final int DRIVER_EN = R.drawable.guide_driver_license_en;
    public static final int DRIVER_VI = R.drawable.guide_driver_license_vi;
    public static final int ID_CARD_EN = R.drawable.guide_identity_card_en;
    /**
     * No ID_CARD_VI exists; DEFAULT points at the Vietnamese identity card guide.
     */
    public static final int DEFAULT = R.drawable.guide_identity_card_vi;
    public static final int MILITARY_EN = R.drawable.guide_military_en;
    public static final int MILITARY_VI = R.drawable.guide_military_vi;
    public static final int PASSPORT_EN = R.drawable.guide_passport_en;
    public static final int PASSPORT_VI = R.drawable.guide_passport_vi;
    /**
     * The icons for the two sound states and the skip button background use camelCase, unlike the
     * guide constants above.
     */
    public static final int volumeOff = R.drawable.ic_volume_off;
    public static final int volumeOn = R.drawable.ic_volume_on;
    public static final int skipButtonBackground = R.drawable.skip_button_background;
}
