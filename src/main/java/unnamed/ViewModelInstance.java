package unnamed;

/**
 * A view model kept in a ViewModelStore; clear releases what it holds when it is replaced.
 */
public interface ViewModelInstance {
    void clear();
}
