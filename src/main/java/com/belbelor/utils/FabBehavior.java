/*
 * Floating action button behavior for a CoordinatorLayout that hides the button while nested
 * scrolling moves content vertically and shows it again when the scroll stops. onStartNestedScroll
 * decides whether the button follows a scroll, onNestedScroll hides it, and onStopNestedScroll
 * shows it.
 */
package com.belbelor.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FabBehavior extends FloatingActionButton.Behavior {

    public FabBehavior() {
        super();
    }

    /**
     * This constructor is the one used when the behavior is named in layout XML.
     */
    public FabBehavior(Context context, AttributeSet atrs) {
        super(context, atrs);
    }

    // Ensure we react to vertical scrolling
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, FloatingActionButton fab,
            View directTargetChild, View target, int nestedScrollAxes) {
        // Because && binds tighter than ||, the result is true when the parent accepts the scroll,
        // or when the scroll is vertical and comes from a RecyclerView.
        return super.onStartNestedScroll(parent, fab, directTargetChild, target, nestedScrollAxes)
                || (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0
                && target instanceof RecyclerView;
    }

    // Hide/Show FAB when content is scrolling
    @Override
    public void onNestedScroll(CoordinatorLayout parent, FloatingActionButton fab,
            View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(parent, fab, target, dxConsumed, dyConsumed, dxUnconsumed,
                dyUnconsumed);
        // Any nonzero consumed vertical distance, up or down, hides the button. The visibility
        // check leaves a button that is already hidden alone.
        if (Math.abs(dyConsumed) > 0) {
            if (fab.getVisibility() == View.VISIBLE) {
                fab.hide();
            }
        }
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target) {
        super.onStopNestedScroll(coordinatorLayout, child, target);
        // Runs when each nested scroll ends, so the button reappears after every scroll, whichever
        // direction it went.
        child.show();
    }
}
