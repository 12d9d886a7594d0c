package unnamed;

import java.util.function.Supplier;

/**
 * Computes its value once, on the first getValue, under a lock, and returns it from then on.
 */
public final class LazyImpl implements LazyValue {
    private Supplier<?> initializer;
    private Object value;

    public LazyImpl(Supplier<?> initializer) {
        this.initializer = initializer;
    }

    @Override
    public synchronized Object getValue() {
        if (initializer != null) {
            value = initializer.get();
            initializer = null;
        }
        return value;
    }
}
