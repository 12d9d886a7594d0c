/*
 * Lets an extended floating action button collapse and expand as content in the same
 * CoordinatorLayout scrolls. CoordinatorLayout first asks onStartNestedScroll whether to follow a
 * nested scroll, and only a purely vertical one is accepted. For accepted scrolls it then forwards
 * each onNestedScroll, which calls animateFabOnScroll to shrink or extend the button by scroll
 * direction. Both overrides cast the child to ExtendedFloatingActionButton, so the behavior must
 * be attached to that widget type or a ClassCastException follows.
 */
package com.prinonor.mythings.ui.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import unnamed.Checks;

public final class ExtendedFabBehavior extends CoordinatorLayout.Behavior {
    /**
     * The context and attribute-set constructor is the form CoordinatorLayout uses to create a
     * behavior named in a layout attribute; a null argument is rejected after super has run, and
     * the following throw null ends the constructor.
     */
    public ExtendedFabBehavior(Context context, AttributeSet attrs) {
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

    public void animateFabOnScroll(CoordinatorLayout coordinatorLayout, ExtendedFloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed) {
        if (coordinatorLayout == null) {
            Checks.throwParameterIsNull("coordinatorLayout");
            throw null;
        }

        if (child == null) {
            Checks.throwParameterIsNull("child");
            throw null;
        }

        if (target == null) {
            Checks.throwParameterIsNull("target");
            throw null;
        }

        if (consumed == null) {
            Checks.throwParameterIsNull("consumed");
            throw null;
        }

        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);
        // Only dyConsumed is read: positive shrinks the button, negative extends it, and zero
        // leaves it unchanged. Unconsumed deltas are ignored.
        if (dyConsumed > 0) {
            child.shrink();
        } else if (dyConsumed < 0) {
            child.extend();
        }
    }

    public boolean acceptsVerticalScroll(CoordinatorLayout coordinatorLayout, ExtendedFloatingActionButton child, View directTargetChild, View target, int axes) {
        if (coordinatorLayout == null) {
            Checks.throwParameterIsNull("coordinatorLayout");
            throw null;
        }

        if (child == null) {
            Checks.throwParameterIsNull("child");
            throw null;
        }

        if (directTargetChild == null) {
            Checks.throwParameterIsNull("directTargetChild");
            throw null;
        }

        if (target == null) {
            Checks.throwParameterIsNull("target");
            throw null;
        }

        // Exact equality means a scroll that reports both axes, SCROLL_AXIS_VERTICAL |
        // SCROLL_AXIS_HORIZONTAL, is declined; the nested-scroll type is not consulted.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed) {
        // Runs only for scrolls this behavior accepted in onStartNestedScroll; the type and
        // consumed array are passed through to the base behavior unchanged.
        animateFabOnScroll(coordinatorLayout, (ExtendedFloatingActionButton) child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int axes, int type) {
        return acceptsVerticalScroll(coordinatorLayout, (ExtendedFloatingActionButton) child, directTargetChild, target, axes);
    }
}
