/*
 * Extends the pull-to-zoom scroll view so callers can follow scrolling. The root scroll view it
 * creates passes each scroll change on to one registered listener. getTotalHeight reads the height
 * of the scroll content.
 */
package com.ecloud.pulltozoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * PullToZoomScrollViewEx that reports its scroll position and the height of its content.
 */
public class PullToZoomDetailScrollViewEx extends PullToZoomScrollViewEx {

    /**
     * Receives the new and old horizontal (l) and vertical (t) scroll offsets, with this outer
     * view as who rather than the inner ScrollView.
     */
    public interface OnScrollChangeListener {
        void onScrollChanged(PullToZoomDetailScrollViewEx who, int l, int t, int oldl, int oldt);
    }

    private OnScrollChangeListener mOnScrollChangeListener;

    public PullToZoomDetailScrollViewEx(Context context) {
        super(context);
    }

    public PullToZoomDetailScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        mOnScrollChangeListener = listener;
    }

    /**
     * Height of the first child of the pull root view; a ScrollView holds its whole content in
     * that one child. It is 0 until that child has been laid out.
     */
    public int getTotalHeight() {
        return getPullRootView().getChildAt(0).getHeight();
    }

    @Override
    protected ScrollView createRootView(Context context, AttributeSet attrs) {
        // The anonymous subclass hooks onScrollChanged. Calling super first lets the scroll view
        // finish its own handling before the listener sees the offsets.
        ScrollView scrollView = new InternalScrollView(context, attrs) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                // With no listener set, forwarding is skipped; passing null to
                // setOnScrollChangeListener stops it again.
                if (mOnScrollChangeListener != null) {
                    mOnScrollChangeListener.onScrollChanged(PullToZoomDetailScrollViewEx.this, l, t, oldl, oldt);
                }
            }
        };
        scrollView.setId(R.id.scrollview);
        return scrollView;
    }
}
