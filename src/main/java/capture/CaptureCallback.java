/*
 * Callback for skipping a step; PortraitGuideFragment calls it when its close button is tapped.
 */
package capture;

public interface CaptureCallback {
    void onSkip();
}
