/*
 * Describes one animation segment: a start and end value, an optional interpolator, and the frame
 * range it covers in a Lottie composition. getStartProgress and getEndProgress turn those frames
 * into fractions of the composition's length. They cache the results in startProgress and
 * endProgress, using Float.MIN_VALUE to mean not yet computed. A keyframe built from a single
 * value has no composition and spans progress 0 to 1.
 */
package app.keyframe;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import com.airbnb.lottie.LottieComposition;

public class Keyframe<T> {
  public final LottieComposition previous;
  public final T startValue;
  public T endValue;
  public final Interpolator interpolator;
  public final float startFrame;
  public Float endFrame;
  public float startValueFloat = -3.9876458E6f;
  public float endValueFloat = -3.9876458E6f;
  public int startValueInt = 784923401;
  public int endValueInt = 784923401;
  public float startProgress = Float.MIN_VALUE;
  public float endProgress = Float.MIN_VALUE;
  public PointF startPoint = null;
  public PointF endPoint = null;

  public Keyframe(LottieComposition composition, T startValue, T endValue,
                  Interpolator interpolator, float startFrame, Float endFrame) {
    this.previous = composition;
    this.startValue = startValue;
    this.endValue = endValue;
    this.interpolator = interpolator;
    this.startFrame = startFrame;
    this.endFrame = endFrame;
  }

  public Keyframe(T value) {
    this.previous = null;
    this.startValue = value;
    this.endValue = value;
    this.interpolator = null;
    this.startFrame = Float.MIN_VALUE;
    this.endFrame = Float.MAX_VALUE;
  }


  public float getStartProgress() {
    if (this.previous == null) {
      return 0f;
    } else if (this.startProgress == Float.MIN_VALUE) {
      // Example: a composition starting at frame 0 and lasting 100 frames, with startFrame 25,
      // gives 0.25.
      this.startProgress = (startFrame - this.previous.getStartFrame()) / this.previous.getDurationFrames();
    }
    return this.startProgress;
  }

  public float getEndProgress() {
    if (this.previous == null) {
      return 1f;
    } else if (this.endProgress == Float.MIN_VALUE) {
      // A null endFrame means the segment runs to the end of the composition, so its end progress
      // is 1.
      if (this.endFrame == null) {
        this.endProgress = 1f;
      } else {
        // Adds the segment length as a fraction of the composition. With startFrame 25, endFrame
        // 50 and 100 frames, this is 0.25 + 0.25 = 0.5.
        this.endProgress = this.getStartProgress()
            + ((this.endFrame.floatValue() - this.startFrame) / this.previous.getDurationFrames());
      }
    }
    return this.endProgress;
  }

  public boolean hasNoInterpolator() {
    return this.interpolator == null;
  }

  @Override
  public String toString() {
    return "Keyframe{" +
        "startValue=" + this.startValue +
        ", endValue=" + this.endValue +
        ", startFrame=" + this.startFrame +
        ", endFrame=" + this.endFrame +
        ", interpolator=" + this.interpolator +
        '}';
  }
}
