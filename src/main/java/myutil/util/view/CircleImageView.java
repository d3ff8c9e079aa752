/*
 * Shows a network image as a circle by setting the inherited corner radius to half the shorter
 * side whenever the view's size changes; an empty address calls cancel() and shows the empty-image
 * resource instead of loading.
 */
package myutil.util.view;

import android.content.Context;
import android.util.AttributeSet;

import myutil.com.makeramen.roundedimageview.RoundedImageView;

import renneren.com.o2o.util.StringUtil;

/**
 * A round network image; an empty address shows getEmptyImgResource().
 */
public class CircleImageView extends RoundedImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setUrl(String url) {
        if (StringUtil.isEmpty(url)) {
            cancel();
            setImageResource(getEmptyImgResource());
        } else {
            super.setUrl(url);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: an 80 by 60 view gets radius 30, so a view that is not square shows a pill with
        // round ends, not a circle.
        setCornerRadius(Math.min(w, h) / 2f);
    }
}
