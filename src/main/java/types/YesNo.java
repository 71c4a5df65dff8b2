/*
 * YES is the only constant, and getValue returns 1 for it.
 */
package types;

public enum YesNo {
    YES(1);

    private final int value;

    YesNo(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
