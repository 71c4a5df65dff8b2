package types;

// CAMERA_FOR_PORTRAIT extra: the lens for the portrait
public enum CameraSide {
    FRONT(0);

    private final int value;

    CameraSide(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
