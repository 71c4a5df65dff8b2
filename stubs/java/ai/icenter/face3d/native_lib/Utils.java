/*
 * Stand-in for the vendor's native face library (ai.icenter.face3d.native_lib, not to be had):
 * plain Java written from its callers, with the names they call.
 */
package ai.icenter.face3d.native_lib;

public class Utils {

    // Per-frame status of the face scan; FaceScanFragment.showStatus shows its messages for ordinals 2, 3 and 4
    public enum FaceStatus {
        FIT,
        TIME_EXCEED,
        MANY_FACES,
        NOT_FOUND,
        LOW_FACE
    }
}
