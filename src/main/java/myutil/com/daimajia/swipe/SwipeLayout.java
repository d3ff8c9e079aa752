/*
 * setDrag names the bottom view and the edge it sits at; until then no drag is captured.
 * ViewDragHelper moves only the last child, the surface, within the bottom view's width toward
 * that edge, and on release settles it open or shut. onLayout places the bottom view flush at the
 * edge and re-applies the stored surface offset, and computeScroll runs each settle frame.
 */
package myutil.com.daimajia.swipe;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A row whose top (last) child can be dragged sideways to reveal the bottom view lying under it at
 * the drag edge; released past half of it, the row stays open.
 */
public class SwipeLayout extends FrameLayout {

    /**
     * LayDown: the bottom view lies still under the sliding surface.
     */
    public enum ShowMode {
        LayDown
    }

    public enum DragEdge {
        Left, Right
    }

    private final ViewDragHelper mDragHelper;
    /**
     * Right edge: the surface moves left to uncover a view at the right side.
     */
    private DragEdge mDragEdge = DragEdge.Right;
    private View mBottomView;
    /**
     * The surface's last left offset, kept so that a relayout, which puts the surface back at 0,
     * does not close an open row.
     */
    private int mSurfaceLeft;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Nothing is captured before setDrag, and only the top child can be dragged; the
                // bottom view stays put.
                return mBottomView != null && child == getSurfaceView();
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return mBottomView.getWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                int w = mBottomView.getWidth();
                // For the right edge with a bottom view 240 px wide, left -300 is held at -240 and
                // any positive left at 0; the left edge mirrors this to 0..240.
                return mDragEdge == DragEdge.Right ? Math.max(-w, Math.min(0, left)) : Math.max(0, Math.min(w, left));
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                // Stops an enclosing list from intercepting once the row is being dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                mSurfaceLeft = left;
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                int w = mBottomView.getWidth();
                // With w 240 the row opens past 120 px: released at -130 it settles at -240, at
                // -100 back at 0.
                boolean open = Math.abs(releasedChild.getLeft()) > w / 2;
                mDragHelper.settleCapturedViewAt(open ? (mDragEdge == DragEdge.Right ? -w : w) : 0, 0);
                invalidate();
            }
        });
    }

    public void setShowMode(ShowMode mode) {
    }

    public void setDrag(DragEdge edge, int bottomViewId) {
        mDragEdge = edge;
        // Looked up among this layout's descendants, so call it after the children exist.
        mBottomView = findViewById(bottomViewId);
    }

    private View getSurfaceView() {
        // In a FrameLayout the last child draws on top, so it is the surface.
        return getChildAt(getChildCount() - 1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mBottomView != null) {
            int w = mBottomView.getMeasuredWidth();
            // For the right edge the bottom view ends at the row's right side: a row 720 wide and
            // w 240 give 480..720.
            int l = mDragEdge == DragEdge.Right ? getWidth() - w : 0;
            mBottomView.layout(l, 0, l + w, getHeight());
            // super.onLayout has just put the surface at its default place, so the saved offset
            // moves it back where the drag left it.
            getSurfaceView().offsetLeftAndRight(mSurfaceLeft);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragHelper.processTouchEvent(event);
        // Consuming every event keeps the helper receiving the whole gesture.
        return true;
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
