package types;

// TYPE_IDENTITY extra: its default 0 is a card without a chip
public enum Region {
    CCGC(1);

    private final int value;

    Region(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
