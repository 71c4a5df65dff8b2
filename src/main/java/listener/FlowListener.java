/*
 * Callbacks for a face scan's mode changes and each tracked face status.
 */
package listener;

import ai.icenter.face3d.native_lib.Utils;

public interface FlowListener {
    void onModeChange(int mode);

    void onFaceTracked(Utils.FaceStatus status);
}
