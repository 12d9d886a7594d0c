package unnamed;

/**
 * A function of one argument.
 */
public interface ResultCallback {
    Object invoke(Object argument);
}
