package unnamed;

/**
 * Marker type of the Companion and SavedState constructors; no instance is made.
 */
public final class Defaults {
    private Defaults() {
    }
}
