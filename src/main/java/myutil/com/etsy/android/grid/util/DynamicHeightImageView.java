/*
 * Sizes an image view from its width alone: once a positive height ratio is set, measuring takes
 * the width from the parent's spec and derives the height, ignoring the height spec; a ratio of
 * zero or less leaves the usual ImageView measuring in place.
 */
package myutil.com.etsy.android.grid.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its width times a ratio; a ratio of 0 keeps normal measuring.
 */
public class DynamicHeightImageView extends ImageView {

    private double mHeightRatio;

    public DynamicHeightImageView(Context context) {
        super(context);
    }

    public DynamicHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicHeightImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHeightRatio(double ratio) {
        // Only a changed ratio requests a new layout, so setting the same ratio again costs no
        // extra measure pass.
        if (ratio != mHeightRatio) {
            mHeightRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mHeightRatio > 0.0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Example: width 300 with ratio 1.5 gives height 450; the cast drops any fraction, so
            // 100 with ratio 0.333 gives 33.
            setMeasuredDimension(width, (int) (width * mHeightRatio));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
