package unnamed;

/**
 * The text of the list's search.
 */
public final class SearchState {
    public final String query;

    public SearchState(String query) {
        this.query = query;
    }
}
