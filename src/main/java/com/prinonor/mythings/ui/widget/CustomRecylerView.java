/*
 * A RecyclerView that trades places with a separate empty view depending on whether its adapter
 * has items. The view is supplied through setEmptyView. The shared EmptyViewObserver, built with
 * this list, reads both the adapter and emptyView to set visibilities whenever the adapter reports
 * a change.
 */
package com.prinonor.mythings.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import unnamed.Checks;

public final class CustomRecylerView extends RecyclerView {
    /**
     * Read by EmptyViewObserver on every notification; while it is null, no visibility is changed.
     */
    public View emptyView;
    public final EmptyViewObserver dataObserver = new EmptyViewObserver(this);

    public CustomRecylerView(Context context) {
        super(context);
        if (context == null) {
            Checks.throwParameterIsNull("context");
            throw null;
        }
    }

    public CustomRecylerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context == null) {
            Checks.throwParameterIsNull("context");
            throw null;
        }

        if (attrs == null) {
            Checks.throwParameterIsNull("attrs");
            throw null;
        }
    }

    public CustomRecylerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (context == null) {
            Checks.throwParameterIsNull("context");
            throw null;
        }

        if (attrs == null) {
            Checks.throwParameterIsNull("attrs");
            throw null;
        }
    }

    public final void setEmptyView(View view) {
        if (view == null) {
            Checks.throwParameterIsNull("view");
            throw null;
        }

        emptyView = view;
    }

    /**
     * The observer moves from the old adapter to the new one so only one adapter drives it.
     * onChanged then runs at once so visibility matches the new item count; call setEmptyView
     * first, or nothing is toggled until the adapter next reports a change.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter);

        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }

        dataObserver.onChanged();
    }
}
