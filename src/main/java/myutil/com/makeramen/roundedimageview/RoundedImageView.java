/*
 * Draws a network image clipped to a rounded rectangle the size of the view; the radius from
 * setCornerRadius takes effect on the next draw, and a radius of zero or less draws the image
 * unclipped.
 */
package myutil.com.makeramen.roundedimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.elnemex.fxl.ui.view.HttpImageView;

/**
 * A network image clipped to rounded corners.
 */
public class RoundedImageView extends HttpImageView {

    private float mCornerRadius;
    /**
     * Reused on every draw and reset before each rebuild, so earlier rectangles never add up.
     */
    private final Path mPath = new Path();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCornerRadius(float radius) {
        mCornerRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCornerRadius > 0) {
            mPath.reset();
            // Built from the current width and height on each draw, so size changes are followed
            // without any other hook.
            mPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), mCornerRadius, mCornerRadius, Path.Direction.CW);
            canvas.clipPath(mPath);
        }
        super.onDraw(canvas);
    }
}
