/*
 * Turns touch events into zoom, pan and fling calls on a ZoomControl. Every event records the
 * first two pointers' coordinates and feeds a VelocityTracker, then the code switches on the
 * action. Down stops any fling and stores the start point, and a second pointer going down stores
 * the finger distance and midpoint. A move zooms by the change in finger distance, pans by the
 * change in position, or switches from undefined to pan once the drag passes the touch slop. Up,
 * cancel and any other action release the tracker and reset the mode. setZoomControl must be
 * called before the first touch.
 */
package myutil.util.view.zoom;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

public class ZoomMultiPointListener implements ZoomTouchListener {
    private Mode mMode = Mode.UNDEFINED;
    private float mX;
    private float mY;
    private float mDownX;
    private float mDownY;
    private float mX0;
    private float mY0;
    private float mX1;
    private float mY1;
    /**
     * The finger distance at the last pointer-down or zoom step; each zoom delta is measured
     * against it.
     */
    private float mLastDis;
    /**
     * The pinch midpoint, set only at pointer-down, so a whole pinch zooms around where the
     * fingers started.
     */
    public float mLastCenterX;
    public float mLastCenterY;
    /**
     * The distance in pixels a single finger must move from its down point before the gesture
     * becomes a pan.
     */
    private final int mScaledTouchSlop;
    private ZoomControl mZoomControl;
    private VelocityTracker mVelocityTracker;
    private final int mScaledMaximumFlingVelocity;

    public ZoomMultiPointListener(Context context) {
        mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScaledMaximumFlingVelocity = ViewConfiguration.get(context)
                .getScaledMaximumFlingVelocity();
    }

    @Override
    public void setZoomControl(ZoomControl zoomControl) {
        mZoomControl = zoomControl;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        mX0 = event.getX(0);
        mY0 = event.getY(0);
        int pointerCount = event.getPointerCount();
        if (pointerCount > 1) {
            int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            // Always reads pointer index 1, so a pinch follows the first two pointers whichever
            // one changed.
            mX1 = event.getX(1);
            mY1 = event.getY(1);
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        // Every event, including down and up, is added so that the fling velocity covers the whole
        // gesture.
        mVelocityTracker.addMovement(event);
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mZoomControl.stopFling();
                mDownX = mX0;
                mDownY = mY0;
                mX = mX0;
                mY = mY0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Two or more pointers force ZOOM. A finger lifting goes to the default branch,
                // which resets the mode to UNDEFINED.
                if (pointerCount >= 2) {
                    mMode = Mode.ZOOM;
                }
                if (mMode == Mode.ZOOM) { // 两点模式放大缩小
                    float dx = mX0 - mX1;
                    float dy = mY0 - mY1;
                    float dd = (float) Math.sqrt(dx * dx + dy * dy);
                    // The finger-distance change is divided by the view's diagonal, so the same
                    // pixel spread is a smaller step on a larger view.
                    float vBevel = (float) Math.sqrt(v.getWidth() * v.getWidth()
                            + v.getHeight() * v.getHeight());
                    // A 100x100 view gives vBevel ≈141.4; fingers spreading 14.14px give delta -0.1
                    // and zoomFraction 1.22.
                    float delta = (mLastDis - dd) / vBevel;
                    float zoomFraction = 1.0F - 2.2F * delta; // 代表放大参数
                    // The focus is passed as a fraction of the view size, taken from the midpoint
                    // saved at pointer-down.
                    mZoomControl.zoom(zoomFraction, mLastCenterX / v.getWidth(),
                            mLastCenterY / v.getHeight());
                    mLastDis = dd;
                } else if (mMode == Mode.PAN) { // 单指滑动模式
                    // The step since the previous event as a fraction of the view, negated before
                    // pan. For example, a 50px move right in a 500px-wide view gives pan(-0.1,
                    // ...).
                    float dx = ((mX0 - mX)) / v.getWidth();
                    float dy = ((mY0 - mY)) / v.getHeight();
                    mZoomControl.pan(-dx, -dy);
                } else { // 处于未定义模式,如果移动距离超过最小滚动值，设定为平移模式
                    // Measured from the down point, not from the last event, so small moves add up
                    // until they reach the slop.
                    float scrollX = mDownX - mX0;
                    float scrollY = mDownY - mY0;
                    float dist = (float) Math.sqrt(scrollX * scrollX + scrollY
                            * scrollY);
                    if (dist >= mScaledTouchSlop) {
                        mMode = Mode.PAN;
                    }
                }
                // Updated after every move so the next pan step uses only the newest movement.
                mX = mX0;
                mY = mY0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                float dx = mX0 - mX1;
                float dy = mY0 - mY1;
                mLastDis = (float) Math.sqrt(dx * dx + dy * dy); // 计算两指之间距离
                mLastCenterX = (mX0 + mX1) / 2;
                mLastCenterY = (mY0 + mY1) / 2;
                break;
            case MotionEvent.ACTION_UP:
                if (mMode == Mode.PAN) { // 平移模式（拉动）
                    // The velocity is in pixels per second, capped at the system's maximum fling
                    // speed. It is then scaled by the view size and negated, the same way as pan.
                    mVelocityTracker.computeCurrentVelocity(1000,
                            mScaledMaximumFlingVelocity);
                    mZoomControl.startFling(
                            -mVelocityTracker.getXVelocity() / v.getWidth(),
                            -mVelocityTracker.getYVelocity() / v.getHeight());
                } else {
                    // Gestures that were not a pan still call startFling, with zero velocity.
                    mZoomControl.startFling(0, 0);
                }
            // ACTION_UP has no break, so it falls through here to release the tracker and reset
            // the mode.
            case MotionEvent.ACTION_CANCEL:
            default:
                // The tracker is released at the end of each gesture or pointer change, and a new
                // one is obtained on the next event.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mMode = Mode.UNDEFINED;
                break;
        }
        // Returning true for every event, including down, keeps the rest of the gesture coming to
        // this listener.
        return true; // indicate event was handled
    }
}
