/*
 * Counts the sliders added and watches raw touches before the slider handles them: a down records
 * its x, and an up on the last page that ends more than the touch slop to the left of that x calls
 * onLast. Each event is then passed on unchanged, so the slider still scrolls as usual.
 */
package com.elnemex.fxl.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

/**
 * A SliderLayout that tells its LastpageTouchListener when the user swipes on past the last page.
 */
public class MSliderLayout extends SliderLayout {

    public interface LastpageTouchListener {
        void onLast();
    }

    private LastpageTouchListener mLastpageTouchListener;
    /**
     * Number of addSlider calls; the last page is at position mCount - 1.
     */
    private int mCount;
    /**
     * x of the latest down, compared with the up's x to measure a leftward swipe.
     */
    private float mDownX;

    public MSliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLastpageTouchListener(LastpageTouchListener listener) {
        mLastpageTouchListener = listener;
    }

    @Override
    public <T extends BaseSliderView> void addSlider(T imageContent) {
        super.addSlider(imageContent);
        mCount++;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With a slop of 16 px, a down at 500 and an up at 300 on the last page give 200 > 16, so
        // onLast fires; a rightward swipe gives a negative distance and never does.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && mLastpageTouchListener != null && mCount > 0
                && getCurrentPosition() == mCount - 1
                && mDownX - ev.getX() > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            mLastpageTouchListener.onLast();
        }
        return super.dispatchTouchEvent(ev);
    }
}
