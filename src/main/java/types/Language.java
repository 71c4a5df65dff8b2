/*
 * Maps each supported language to its two-letter code, "vi" or "en".
 */
package types;

public enum Language {
    VIETNAMESE("vi"),
    ENGLISH("en");

    private final String value;

    Language(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
