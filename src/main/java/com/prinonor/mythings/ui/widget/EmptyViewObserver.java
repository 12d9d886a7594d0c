/*
 * Keeps a list and its empty placeholder mutually exclusive: each adapter notification it handles
 * recomputes visibility from the current total item count rather than from the notified range.
 */
package com.prinonor.mythings.ui.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import unnamed.Checks;

public final class EmptyViewObserver extends RecyclerView.AdapterDataObserver {
    /**
     * The list whose adapter and emptyView are read on every notification.
     */
    private final CustomRecylerView recyclerView;

    public EmptyViewObserver(CustomRecylerView recyclerView) {
        super();
        this.recyclerView = recyclerView;
    }

    /**
     * Whole-set changes, and items inserted or removed, reach here. Without an adapter or an empty
     * view nothing changes. Zero items shows emptyView and hides the list, otherwise the reverse.
     */
    @Override
    public void onChanged() {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter != null && recyclerView.emptyView != null) {
            if (adapter.getItemCount() == 0) {
                View view = recyclerView.emptyView;
                if (view == null) {
                    Checks.throwNullPointer();
                    throw null;
                }
                view.setVisibility(View.VISIBLE);
                // Hiding the list itself with GONE lets the empty view take its place; the else
                // branch restores it once items exist.
                recyclerView.setVisibility(View.GONE);
            } else {
                View view = recyclerView.emptyView;
                if (view == null) {
                    Checks.throwNullPointer();
                    throw null;
                }
                view.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        // Range start and count are ignored because only the total item count decides visibility;
        // moves and in-place updates are not overridden, as they leave the count unchanged.
        onChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        onChanged();
    }
}
