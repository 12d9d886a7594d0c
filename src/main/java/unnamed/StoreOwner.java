package unnamed;

/**
 * Creates the view models that a ViewModelStore lacks.
 */
public interface StoreOwner {
    ViewModelInstance create(Class<?> modelClass);
}
