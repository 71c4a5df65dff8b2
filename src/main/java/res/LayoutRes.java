/*
 * Gathers the layout resource ids that the SDK's activities and fragments inflate, one int
 * constant per screen, with names in a mix of upper, camel and snake case.
 */
package res;

// Layouts inflated by the SDK activities and fragments.
public final class LayoutRes {
    /**
     * ACTIVITY_FRONT and activityOcr name the same layout, so an edit to activity_vnpt_identity
     * reaches every use of either constant.
     */
    public static final int ACTIVITY_FRONT = R.layout.activity_vnpt_identity;
    public static final int activityOcr = R.layout.activity_vnpt_identity;
    public static final int fragmentCamera1 = R.layout.fragment_camera1;
    public static final int fragmentCardFront = R.layout.fragment_card_front;
    public static final int fragment_face_scan = R.layout.fragment_face_scan;
    public static final int fragmentGuide = R.layout.fragment_guide;
    public static final int fragmentHelp = R.layout.fragment_help;
    public static final int fragmentHelpOval = R.layout.fragment_help_oval;
    /**
     * idCardPreview and fragmentPreview are separate layouts, fragment_id_card_preview and
     * fragment_preview.
     */
    public static final int idCardPreview = R.layout.fragment_id_card_preview;
    public static final int fragment_liveness = R.layout.fragment_liveness;
    public static final int fragment_portrait = R.layout.fragment_portrait;
    public static final int fragmentPreview = R.layout.fragment_preview;
    public static final int fragment_result = R.layout.fragment_result;
    public static final int fragmentSelect = R.layout.fragment_select;
    public static final int fragmentVideoGuide = R.layout.fragment_video_guide;
    /**
     * The last two ids are not fragment layouts: one is a loading view and one is the view for the
     * error toast.
     */
    public static final int loadingLayout = R.layout.loading_layout;
    public static final int showErrorToast = R.layout.show_error_toast;
}
