package unnamed;

/**
 * A property as the reflection metadata of a class names it.
 */
public interface PropertyHandle {
}
