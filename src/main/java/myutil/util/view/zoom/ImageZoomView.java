/*
 * Renders an image through a matrix computed from a ZoomState, recomputed whenever the state
 * notifies, the drawable changes or the size changes. Each recompute also stores the view/content
 * aspect quotient and notifies its observers, so a ZoomControl holding this quotient limits pan
 * against the current shapes. Nothing is applied until a state, a drawable with a known size and a
 * laid-out view all exist.
 */
package myutil.util.view.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Observable;
import java.util.Observer;

/**
 * Draws its image as a ZoomState says, and keeps the content/view aspect quotient up to date.
 */
public class ImageZoomView extends ImageView implements Observer {
    private final AspectRatio mAspectQuotient = new AspectRatio();
    private ZoomState mState;

    public ImageZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Unsubscribes from the previous state so it no longer moves this view; the new state must not
     * be null.
     */
    public void setZoomState(ZoomState state) {
        if (mState != null) {
            mState.deleteObserver(this);
        }
        mState = state;
        mState.addObserver(this);
        applyState();
    }

    public AspectRatio getAspectQuotient() {
        return mAspectQuotient;
    }

    @Override
    public void update(Observable observable, Object data) {
        applyState();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyState();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyState();
    }

    private void applyState() {
        Drawable d = getDrawable();
        if (mState == null || d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
                || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        mAspectQuotient.updateAspectQuotient(getWidth(), getHeight(), dw, dh);
        mAspectQuotient.notifyObservers();
        // Zoom 1 fits the whole image: a 1000x500 image in a 500x500 view gives scale min(0.5, 1)
        // = 0.5.
        float scale = Math.min(getWidth() / dw, getHeight() / dh) * mState.getZoom();
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        // Places content point (panX, panY), in image fractions, at the view centre: with pan 0.5
        // the shift is 250 - 0.5*1000*0.5 = 0, so the image centre lands at 250.
        m.postTranslate(getWidth() / 2f - mState.getPanX() * dw * scale, getHeight() / 2f - mState.getPanY() * dh * scale);
        setImageMatrix(m);
    }
}
