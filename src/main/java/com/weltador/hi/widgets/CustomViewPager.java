/*
 * A ViewPager whose swiping between pages can be switched off at runtime with setPagingEnabled.
 */
package com.weltador.hi.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Extended Viewpager to enable/disable swipe to swipe between pages
 */
public class CustomViewPager extends ViewPager {

    /**
     * Starts true in the constructor; when false, both touch methods return false, so the pager
     * neither intercepts nor handles swipes.
     */
    private boolean pagingEnabled;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.pagingEnabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pagingEnabled) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (pagingEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
