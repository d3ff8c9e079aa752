/*
 * Holds a ZoomState and changes it by zoom, pan and fling; zoom and pan both end with limitPan and
 * a single notify, so observers redraw once per change. Zoom is clamped to 1 through 8, and pan
 * keeps the visible part inside the content, or centred when the content fits. The aspect
 * quotient, when set, turns the zoom into a per-axis zoom. A fling is a frame loop on the main
 * looper that slows down until it stops.
 */
package myutil.util.view.zoom;

import android.os.Handler;
import android.os.Looper;

/**
 * Changes a ZoomState: zoom about a point, pan, and a fling that slows down; pan stays inside the
 * content and the listener hears when an edge is reached.
 */
public class ZoomControl {
    private static final float MIN_ZOOM = 1;
    private static final float MAX_ZOOM = 8;
    private static final long FRAME_MS = 16;

    private final ZoomState mState = new ZoomState();
    private final OnPanEdgeListener mPanEdgeListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AspectRatio mAspectQuotient;
    private float mVelocityX;
    private float mVelocityY;

    private final Runnable mFling = new Runnable() {
        @Override
        public void run() {
            // Each frame keeps 90% of the velocity and pans by velocity times 16 ms; the loop ends
            // once the summed speed falls to 0.05 or below.
            mVelocityX *= 0.9f;
            mVelocityY *= 0.9f;
            pan(mVelocityX * FRAME_MS / 1000, mVelocityY * FRAME_MS / 1000);
            if (Math.abs(mVelocityX) + Math.abs(mVelocityY) > 0.05f) {
                mHandler.postDelayed(this, FRAME_MS);
            }
        }
    };

    public ZoomControl(OnPanEdgeListener listener) {
        mPanEdgeListener = listener;
    }

    public ZoomState getZoomState() {
        return mState;
    }

    public void setAspectQuotient(AspectRatio aspectQuotient) {
        mAspectQuotient = aspectQuotient;
    }

    private float aspect() {
        // A missing or zero quotient counts as 1, which also keeps getZoomY from dividing by zero.
        return mAspectQuotient == null || mAspectQuotient.get() == 0 ? 1 : mAspectQuotient.get();
    }

    /**
     * Zooms by factor keeping the point (x, y), given in fractions of the view, in place.
     */
    public void zoom(float factor, float x, float y) {
        float aspect = aspect();
        float prevZoomX = mState.getZoomX(aspect);
        float prevZoomY = mState.getZoomY(aspect);
        mState.setZoom(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, mState.getZoom() * factor)));
        float newZoomX = mState.getZoomX(aspect);
        float newZoomY = mState.getZoomY(aspect);
        // Keeps the touched point in place: at x 0.75, zooming X from 1 to 2 shifts pan by 0.25*(1
        // - 0.5) = 0.125, from 0.5 to 0.625, and 0.625 + 0.25/2 is still 0.75.
        mState.setPanX(mState.getPanX() + (x - .5f) * (1f / prevZoomX - 1f / newZoomX));
        mState.setPanY(mState.getPanY() + (y - .5f) * (1f / prevZoomY - 1f / newZoomY));
        limitPan();
        mState.notifyObservers();
    }

    /**
     * Moves by (dx, dy) in fractions of the view.
     */
    public void pan(float dx, float dy) {
        float aspect = aspect();
        // Dividing by the axis zoom turns a view fraction into a content fraction, so at zoom 2 a
        // drag across the whole view moves half the content.
        mState.setPanX(mState.getPanX() + dx / mState.getZoomX(aspect));
        mState.setPanY(mState.getPanY() + dy / mState.getZoomY(aspect));
        limitPan();
        mState.notifyObservers();
    }

    public void startFling(float vx, float vy) {
        // Cancels any running fling first, so two loops never post at once.
        stopFling();
        mVelocityX = vx;
        mVelocityY = vy;
        mHandler.post(mFling);
    }

    public void stopFling() {
        mHandler.removeCallbacks(mFling);
    }

    private void limitPan() {
        float aspect = aspect();
        float panX = limit(mState.getPanX(), .5f / mState.getZoomX(aspect));
        float panY = limit(mState.getPanY(), .5f / mState.getZoomY(aspect));
        // Each limit reports, per axis, whether pan was pushed past an edge and pulled back.
        mPanEdgeListener.onPanEdgeX(panX != mState.getPanX());
        mPanEdgeListener.onPanEdgeY(panY != mState.getPanY());
        mState.setPanX(panX);
        mState.setPanY(panY);
    }

    private static float limit(float pan, float halfVisible) {
        // halfVisible is half the visible span in content fractions; when the whole axis fits (0.5
        // or more) pan is pinned at 0.5, otherwise it stays within [halfVisible, 1 - halfVisible],
        // so zoom 2 keeps pan within 0.25 to 0.75.
        return halfVisible >= .5f ? .5f : Math.max(halfVisible, Math.min(1 - halfVisible, pan));
    }
}
