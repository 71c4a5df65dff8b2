/*
 * THREE_ANGLES is the only constant, and getValue returns 3 for it.
 */
package types;

public enum FaceVersion {
    THREE_ANGLES(3);

    private final int value;

    FaceVersion(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
