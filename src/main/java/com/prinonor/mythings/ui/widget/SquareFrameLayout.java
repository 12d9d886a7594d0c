/*
 * A FrameLayout measured as a square whose side follows the width constraint it receives; children
 * are then measured inside that square by the normal FrameLayout pass.
 */
package com.prinonor.mythings.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.Checks;

public final class SquareFrameLayout extends FrameLayout {
    public SquareFrameLayout(Context context) {
        super(context);
        if (context == null) {
            Checks.throwParameterIsNull("context");
            throw null;
        }
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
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

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (context == null) {
            Checks.throwParameterIsNull("context");
            throw null;
        }

        if (attrs == null) {
            Checks.throwParameterIsNull("attrs");
            throw null;
        }
    }

    /**
     * For example, an EXACTLY 300px width spec yields a 300 by 300 frame even if the parent
     * offered 500px of height, and an UNSPECIFIED width makes the height unspecified too.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is used for both dimensions to keep the layout square
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
