package myutil.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

import com.elnemex.fxl.R;

import myutil.com.baoyz.widget.PullRefreshLayout;

/**
 * Pull-to-refresh plus load-more: pulling up at the end of the list calls onLoad, unless it is
 * already loading or everything is loaded (allFlag). Subclasses show the state in mListViewFooter.
 */
public class RefreshLayoutT<T extends AbsListView> extends PullRefreshLayout {

    public interface OnLoadListener {
        void onLoad();
    }

    protected T mListView;
    protected View mListViewFooter;
    protected boolean isLoading;
    protected boolean allFlag;
    protected int mYDown;
    protected int mLastY;
    private final int mTouchSlop;
    private OnLoadListener mOnLoadListener;

    public RefreshLayoutT(Context context) {
        this(context, null);
    }

    public RefreshLayoutT(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mListViewFooter = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_footer, null, false);
    }

    /**
     * Takes the list child when setListView was not called.
     */
    @SuppressWarnings("unchecked")
    protected void getListView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AbsListView) {
                mListView = (T) getChildAt(i);
            }
        }
    }

    public void setListView(T listView) {
        mListView = listView;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    /**
     * Every answer ends the spinner here (stopRefreshingLoading, completeLoadAll): a list that started over, by a pull
     * or a new filter, may load more again until completeLoadAll marks it all loaded.
     */
    @Override
    public void setRefreshing(boolean refreshing) {
        allFlag = false;
        super.setRefreshing(refreshing);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mYDown = (int) event.getRawY();
                mLastY = mYDown;
                break;
            case MotionEvent.ACTION_MOVE:
                mLastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                if (canLoad()) {
                    setLoading(true);
                    mOnLoadListener.onLoad();
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean canLoad() {
        return mOnLoadListener != null && mListView != null && mListView.getAdapter() != null
                && !isLoading && !allFlag && !isRefreshing() && mYDown - mLastY >= mTouchSlop
                && mListView.getLastVisiblePosition() == mListView.getAdapter().getCount() - 1;
    }
}
