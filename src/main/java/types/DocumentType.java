/*
 * Gives each supported document an int code from 1 to 4; no constant uses 0.
 */
package types;

public enum DocumentType {
    IDENTITY_CARD(1),
    PASSPORT(2),
    MILITARY_CARD(3),
    DRIVER_LICENSE(4);

    private final int value;

    DocumentType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
