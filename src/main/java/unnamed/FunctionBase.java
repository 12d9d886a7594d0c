package unnamed;

/**
 * Base of a function object, with the number of arguments it takes.
 */
public abstract class FunctionBase {
    public final int arity;

    public FunctionBase(int arity) {
        this.arity = arity;
    }
}
