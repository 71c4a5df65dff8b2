/*
 * Empty generic marker type with no fields or behavior.
 */
package app.keyframe;

public class KeyframeMarker<T> {
}
