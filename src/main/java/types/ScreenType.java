/*
 * Names the SDK screens, and each string value equals its constant name; the constants run from
 * selection and help, through front, back and portrait capture with their previews, to the oval
 * face steps and the result.
 */
package types;

public enum ScreenType {
    SELECT_SCREEN("SELECT_SCREEN"),
    HELP_CARD("HELP_CARD"),
    FRONT_SCREEN("FRONT_SCREEN"),
    PREVIEW_FRONT_SCREEN("PREVIEW_FRONT_SCREEN"),
    BACK_SCREEN("BACK_SCREEN"),
    PREVIEW_BACK_SCREEN("PREVIEW_BACK_SCREEN"),
    PORTRAIT_BASIC_SCREEN("PORTRAIT_BASIC_SCREEN"),
    PREVIEW_PORTRAIT_BASIC_SCREEN("PREVIEW_PORTRAIT_BASIC_SCREEN"),
    /**
     * The four OVAL values are the help, far check, near check and done states of the oval face
     * step.
     */
    HELP_OVAL("HELP_OVAL"),
    CHECK_OVAL_FAR("CHECK_OVAL_FAR"),
    CHECK_OVAL_NEAR("CHECK_OVAL_NEAR"),
    DONE_OVAL("DONE_OVAL"),
    RESULT_SCREEN("RESULT_SCREEN");

    private final String value;

    ScreenType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
