/*
 * A single callback with no arguments, so it passes no data.
 */
package capture;

public interface ActionListener {
    void onAction();
}
