/*
 * Raises the exceptions for null values: checkExpressionValueIsNotNull and checkValue throw an
 * IllegalStateException naming the expression, and only when the value is null.
 */
package unnamed;

/**
 * The null checks that guard parameters and values: each throws when it is reached with a null.
 */
public final class Checks {
    private Checks() {
    }

    public static void throwParameterIsNullException(String parameterName) {
        throw new NullPointerException("Parameter specified as non-null is null: parameter " + parameterName);
    }

    public static void throwParameterIsNull(String parameterName) {
        throwParameterIsNullException(parameterName);
    }

    /**
     * Throws on every call, the same NullPointerException as throwParameterIsNullException.
     */
    public static void checkParameter(String parameterName) {
        throwParameterIsNullException(parameterName);
    }

    public static void checkExpressionValueIsNotNull(Object value, String expression) {
        if (value == null) {
            throw new IllegalStateException(expression + " must not be null");
        }
    }

    public static void checkValue(Object value, String expression) {
        checkExpressionValueIsNotNull(value, expression);
    }

    /**
     * Takes no value and throws a NullPointerException with no message on every call, as
     * throwNullPointer does.
     */
    public static void checkNotNull() {
        throw new NullPointerException();
    }

    public static void throwNullPointer() {
        throw new NullPointerException();
    }
}
