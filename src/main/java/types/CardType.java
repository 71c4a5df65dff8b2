package types;

// The OCR answer's type_id for an ID card: 0 old ID card (CMT), 1 citizen ID card (CCCD), 2 chip-based ID card (CCGC)
public enum CardType {
    CMT(0),
    CCCD(1),
    CCGC(2);

    private final int value;

    CardType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
