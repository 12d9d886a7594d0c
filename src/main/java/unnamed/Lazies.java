/*
 * Wraps an initializer in a LazyImpl, which runs it on the first getValue.
 */
package unnamed;

import java.util.function.Supplier;

public final class Lazies {
    private Lazies() {
    }

    public static LazyValue lazy(Supplier<?> initializer) {
        return new LazyImpl(initializer);
    }
}
