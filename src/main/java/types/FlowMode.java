/*
 * Codes the two flow modes as ints: STANDARD is 0 and ADVANCED is 1.
 */
package types;

public enum FlowMode {
    STANDARD(0),
    ADVANCED(1);

    private final int value;

    FlowMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
