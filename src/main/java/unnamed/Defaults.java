package unnamed;

/**
 * Marker type of the Companion constructors; no instance is made.
 */
public final class Defaults {
    private Defaults() {
    }
}
