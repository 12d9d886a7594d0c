package com.prinonor.mythings.ui;

import com.prinonor.mythings.ui.widget.ToolbarSearchView;

/**
 * The list screen's search listener: through it the search view reaches the screen's view model.
 */
public final class MainSearchListener implements ToolbarSearchView.OnSearchViewListener {
    public final MainActivity activity;

    public MainSearchListener(MainActivity activity) {
        this.activity = activity;
    }
}
