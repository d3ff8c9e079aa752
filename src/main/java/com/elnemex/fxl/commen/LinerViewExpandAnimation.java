package com.elnemex.fxl.commen;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Slides a panel in a LinearLayout open or shut by its bottom margin: a panel that is not VISIBLE
 * opens (margin to 0), a VISIBLE one closes (margin to minus its height) and is GONE at the end.
 */
public class LinerViewExpandAnimation extends Animation {

    private final View mAnimatedView;
    private final LinearLayout.LayoutParams mLayoutParams;
    private final boolean mClosing;
    private final int mMarginStart;
    private final int mMarginEnd;
    private boolean mEnded;

    public LinerViewExpandAnimation(View view) {
        setDuration(300);
        mAnimatedView = view;
        mLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        mClosing = view.getVisibility() == View.VISIBLE;
        mMarginStart = mLayoutParams.bottomMargin;
        mMarginEnd = mClosing ? -view.getHeight() : 0;
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {
            mLayoutParams.bottomMargin = mMarginStart + (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
            mAnimatedView.requestLayout();
        } else if (!mEnded) {
            mEnded = true;
            mLayoutParams.bottomMargin = mMarginEnd;
            mAnimatedView.requestLayout();
            if (mClosing) {
                mAnimatedView.setVisibility(View.GONE);
            }
        }
    }
}
