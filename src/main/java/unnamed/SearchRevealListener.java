package unnamed;

import com.prinonor.mythings.ui.widget.ToolbarSearchView;

/**
 * Ends the search bar's reveal: the text field, hidden while the reveal started, takes the focus
 * (and so the keyboard).
 */
public final class SearchRevealListener {
    private final ToolbarSearchView view;

    public SearchRevealListener(ToolbarSearchView view) {
        this.view = view;
    }

    public void onRevealEnd() {
        view.searchEditText.requestFocus();
    }
}
