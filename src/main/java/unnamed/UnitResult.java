package unnamed;

/**
 * The result of a function that returns nothing.
 */
public final class UnitResult {
    public static final UnitResult INSTANCE = new UnitResult();

    private UnitResult() {
    }
}
