/*
 * A single callback with no arguments, so it passes no data.
 */
package app.scan;

public interface FrameListener {
    void onFrame();
}
