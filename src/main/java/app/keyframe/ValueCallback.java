/*
 * Holds a fixed value. getValueInternal ignores all its frame and progress arguments and returns
 * that value.
 */
package app.keyframe;

public class ValueCallback<T> {

    public final KeyframeMarker<T> marker = new KeyframeMarker<>();

    public T value = null;

    public ValueCallback(T value) {
        this.value = value;
    }


    public final T getValueInternal(float startFrame, float endFrame, T startFrameValue, T endFrameValue, float linearKeyframeProgress, float interpolatedKeyframeProgress, float overallProgress) {
        return value;
    }
}
