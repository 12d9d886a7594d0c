/*
 * Runs on every edit of the search text: it stores the new text as the view's query and then, only
 * when the listener is a MainSearchListener, passes the text to that activity's view model search.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.prinonor.mythings.ui.MainActivity;
import com.prinonor.mythings.ui.MainSearchListener;
import com.prinonor.mythings.ui.widget.ToolbarSearchView;

/**
 * Keeps the search view's query in step with its text and hands each change to the list screen's
 * view model.
 */
public final class SearchTextWatcher implements TextWatcher {
    private final ToolbarSearchView view;

    public SearchTextWatcher(ToolbarSearchView view) {
        this.view = view;
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // Set before the listener check, so the query follows the text whether there is a listener
        // or not.
        view.query = text.toString();
        ToolbarSearchView.OnSearchViewListener listener = ToolbarSearchView.getSearchViewListener(view);
        if (listener instanceof MainSearchListener) {
            MainActivity.accessViewModel(((MainSearchListener) listener).activity).search(text.toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable text) {
    }
}
