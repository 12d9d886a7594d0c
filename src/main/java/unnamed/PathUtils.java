/*
 * Joins strings by plain concatenation, so a null part becomes "null"; join appends to the builder
 * it is given and so changes it.
 */
package unnamed;

/**
 * String joining for keys and file paths.
 */
public final class PathUtils {
    private PathUtils() {
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String join(StringBuilder builder, String separator, String last) {
        return builder.append(separator).append(last).toString();
    }
}
