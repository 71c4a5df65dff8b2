/*
 * Pairs each camera choice with an int code, 1 or 2, returned by getValue.
 */
package types;

public enum CameraType {
    CAMERA1(1),
    CAMERA2(2);

    private final int value;

    CameraType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
