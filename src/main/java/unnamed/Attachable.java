package unnamed;

/**
 * A view model factory that is handed each model found already in the store.
 */
public interface Attachable {
    void attach(ViewModelInstance viewModel);
}
