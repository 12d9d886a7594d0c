package unnamed;

/**
 * A view model factory that is also told the store key of the model it creates.
 */
public interface KeyedFactory extends StoreOwner {
    ViewModelInstance create(String key, Class<?> modelClass);
}
