package res;

// Lottie animations loaded from code.
public final class RawRes {
    /**
     * Aliases of the two liveness Lottie animations in res/raw.
     */
    public static final int liveness_confirmed = R.raw.liveness_confirmed;
    public static final int liveness_fake = R.raw.liveness_fake;
}
