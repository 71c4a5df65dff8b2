/*
 * Numbers the flow stages from INIT 0 to RESULT 4, so each value equals the constant's ordinal().
 */
package types;

public enum OrientationType {
    INIT(0),
    FRONT(1),
    REAR(2),
    PORTRAIT(3),
    RESULT(4);

    private final int value;

    OrientationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
