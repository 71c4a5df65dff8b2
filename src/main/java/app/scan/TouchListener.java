/*
 * Touch handler that acts only on ACTION_DOWN (masked action 0); every other action returns false
 * and is not consumed. A down event returns true whether or not a host activity exists or the
 * platform is Lollipop or later. The host's imageState and the touch coordinates are read but not
 * used, and requireNonNull throws if imageState is null.
 */
package app.scan;

import android.view.MotionEvent;
import android.view.View;
import app.util.AppUtils;

import java.util.Objects;

public class TouchListener implements View.OnTouchListener {
    public final BaseFragment fragment;

    public TouchListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getActionMasked() != 0) {
            return false;
        }
        AutoScanFragment imageState;
        try {
            if (this.fragment.getHostActivity() == null || !AppUtils.isLollipopOrLater()) {
                return true;
            }
            imageState = this.fragment.getHostActivity().imageState;
            motionEvent.getX();
            motionEvent.getY();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        Objects.requireNonNull(imageState);
        return true;
    }
}
