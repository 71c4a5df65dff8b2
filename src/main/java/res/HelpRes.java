/*
 * Maps each document kind and language to the drawable id of its help image; several of these ids
 * name the same resources as DrawableRes, so an edit to one of those drawables shows up in both
 * classes.
 */
package res;

// Document guide images shown by the help screen.
public final class HelpRes {
    /**
     * The chip-card (CCGC) guide images appear here but not in DrawableRes.
     */
    public static final int identityCardCcgcEn = R.drawable.guide_ccgc_en;
    public static final int identityCardCcgcVi = R.drawable.guide_ccgc_vi;
    public static final int driverLicenseEn = R.drawable.guide_driver_license_en;
    public static final int driverLicenseVi = R.drawable.guide_driver_license_vi;
    public static final int identityCardEn = R.drawable.guide_identity_card_en;
    public static final int identityCardVi = R.drawable.guide_identity_card_vi;
    public static final int militaryCardEn = R.drawable.guide_military_en;
    public static final int militaryCardVi = R.drawable.guide_military_vi;
    public static final int passportEn = R.drawable.guide_passport_en;
    public static final int passportVi = R.drawable.guide_passport_vi;
    /**
     * The identityCardYes pair points at the QR guide images, not at an identity card drawable.
     */
    public static final int identityCardYesEn = R.drawable.guide_qr_en;
    public static final int identityCardYesVi = R.drawable.guide_qr_vi;
}
