/*
 * Holds one event kind whose string value equals its constant name.
 */
package types;

public enum EventType {
    ON_CLICK("ON_CLICK");

    private final String value;

    EventType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
