/*
 * Stand-in for the vendor's native face library (ai.icenter.face3d.native_lib, not to be had):
 * plain Java written from its callers, with the names they call. It cannot find a face in an image:
 * a frame that is not blank counts as a face that fits the oval.
 */
package ai.icenter.face3d.native_lib;

import android.graphics.Bitmap;
import android.os.SystemClock;

public class Face3DWrapper {
    // A stage gives up when no frame has fitted for this long
    private static final long STAGE_TIMEOUT_MS = 30000;

    // When the current stage started or last saw a fitting face; -1 before its first frame
    private static long stageStart = -1;

    // Status of one frame of the current stage
    public static synchronized Utils.FaceStatus e(Bitmap frame) {
        long now = SystemClock.elapsedRealtime();
        if (stageStart < 0) {
            stageStart = now;
        }
        if (!CardWrapper.isBlank(frame)) {
            stageStart = now;
            return Utils.FaceStatus.FIT;
        }
        if (now - stageStart > STAGE_TIMEOUT_MS) {
            stageStart = -1;
            return Utils.FaceStatus.TIME_EXCEED;
        }
        return Utils.FaceStatus.NOT_FOUND;
    }

    // The stage is done: the next frame starts the next stage
    public static synchronized void d() {
        stageStart = -1;
    }
}
