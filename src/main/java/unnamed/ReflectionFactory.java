package unnamed;

/**
 * Hands out the class and property handles of the reflection metadata; a class is its own handle.
 */
public final class ReflectionFactory {
    public static final ReflectionFactory factory = new ReflectionFactory();

    private ReflectionFactory() {
    }

    public static Object getOrCreateKotlinClass(Class<?> cls) {
        return cls;
    }

    public static Object forClass(Class<?> cls) {
        return cls;
    }

    public PropertyHandle property(PropertyRef property) {
        return property;
    }
}
