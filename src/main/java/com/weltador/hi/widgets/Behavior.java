/*
 * Extends the app bar scroll behaviour so that a nested scroll with any pre-scroll step above 7
 * pixels ends in a fling. onStartNestedScroll clears the flag, onNestedPreScroll records the fast
 * step and its app bar, and onStopNestedScroll hands over to finishFling. finishFling flings first
 * and then does the normal stop.
 */
package com.weltador.hi.widgets;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

public class Behavior extends AppBarLayout.Behavior {
    /**
     * These three fields carry state from the pre-scroll calls to finishFling; scrollDelta keeps
     * only the latest fast step.
     */
    private boolean scrolledFast = false;
    private int scrollDelta = 0;
    private AppBarLayout appBarLayout;

    public Behavior() {
        super();
    }

    public Behavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes) {
        // Reset for each gesture so a fast step from an earlier scroll cannot trigger a fling now.
        scrolledFast = false;
        return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        // Only positive steps above 7 count, so scrolling the other way never sets the flag.
        if (dy > 7) {
            scrolledFast = true;
            appBarLayout = child;
            scrollDelta = dy;
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target) {
        finishFling(coordinatorLayout, child, target);
    }

    public void finishFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target) {
        // a fast scroll is turned into a fling proportional to its last delta
        if (scrolledFast) {
            // Velocity is the last fast delta times 80, so a 10-pixel step gives 800; it goes to
            // the app bar saved in onNestedPreScroll.
            super.onNestedFling(coordinatorLayout, appBarLayout, target, 0, scrollDelta * 80, false);
        }
        super.onStopNestedScroll(coordinatorLayout, child, target);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }
}
