/*
 * While noScroll is set, both touch hooks return false, so the pager neither intercepts nor
 * handles drags; otherwise they defer to ViewPager.
 */
package com.elnemex.fxl.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off (setNoScroll(true)); setCurrentItem still works.
 */
public class ScrollableViewPager extends ViewPager {

    private boolean noScroll;

    public ScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The short-circuit keeps ViewPager's own handler from seeing events while swiping is off.
        return !noScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !noScroll && super.onTouchEvent(ev);
    }
}
