/*
 * Checks how a Keyframe turns its start and end frames into progress fractions of the whole
 * composition, using a real Lottie animation loaded through Robolectric.
 */
package app.keyframe;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import res.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class KeyframeTest {
    @Test
    public void progressIsMeasuredAgainstTheComposition() {
        LottieComposition composition = LottieCompositionFactory
                .fromRawResSync(RuntimeEnvironment.getApplication(), R.raw.face_oval_animation).getValue();
        float duration = composition.getDurationFrames();

        Keyframe<Float> keyframe = new Keyframe<>(composition, 0f, 1f, null, 30f, 90f);
        // If the composition started at frame 0 and ran 120 frames, frame 30 would give 0.25 and
        // frame 90 would give 0.75.
        assertEquals((30f - composition.getStartFrame()) / duration, keyframe.getStartProgress(), 1e-6);
        assertEquals(keyframe.getStartProgress() + 60f / duration, keyframe.getEndProgress(), 1e-6);
        // A null end frame runs the keyframe to the composition's end, so its end progress is
        // exactly 1.
        assertEquals(1f, new Keyframe<>(composition, 0f, 1f, null, 30f, null).getEndProgress(), 0f);
    }
}
