package detection;

/**
 * A pair whose two values are read as fields from Java (the capture screen keeps its face-inside and
 * head-upright flags in one).
 */
public final class BooleanPair {
    public final Object first;
    public final Object second;

    public BooleanPair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
