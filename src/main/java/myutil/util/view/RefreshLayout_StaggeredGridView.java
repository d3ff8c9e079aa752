/*
 * Gives a StaggeredGridView the same footer-based load-more handling as the ListView variant. Here
 * the footer is simply shown while loading and hidden otherwise, with no text or spinner to
 * update. enableFooter attaches the footer only when the grid has none.
 */
package myutil.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import myutil.com.etsy.android.grid.StaggeredGridView;

public class RefreshLayout_StaggeredGridView extends RefreshLayoutT<StaggeredGridView> {

    public RefreshLayout_StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void stopRefreshingOrLoading(){
        setRefreshing(false);
        setLoading(false);
    }


    public void addFooter(){
        if (mListView == null) {
            getListView();
        }
        // The footer starts out GONE and is attached on every API level, and setLoading then
        // toggles it. mListView must be available after getListView.
        mListViewFooter.setVisibility(View.GONE);
        mListView.addFooterView(mListViewFooter, null, false);
    }

    public void removeFooter(){
        if(null == mListViewFooter || mListViewFooter == null){
            return;
        }
        mListView.removeFooterView(mListViewFooter);
    }

    public void enableFooter(boolean enable){
        if(enable){//开启footer
            // Any footer already on the grid stops this one from being added.
            if(mListView.getFooterViewsCount() == 0){//没有footer就添加
                addFooter();
            }
        }else{
            removeFooter();
        }
    }

    public void setHasMore(boolean hasMore){
        enableFooter(hasMore);
    }


    public RefreshLayout_StaggeredGridView(Context context) {
        // Passes a null AttributeSet to the two-argument super constructor.
        super(context, null);
    }

    @Override
    public void setLoading(boolean loading) {
        isLoading = loading;

        if (isLoading) {
            mListViewFooter.setVisibility(View.VISIBLE);
        } else {
            mListViewFooter.setVisibility(View.GONE);
            mYDown = 0;
            mLastY = 0;
        }
    }

    /**
     * Does the same as stopRefreshingOrLoading.
     */
    public void stopRefreshingLoading(){
        setRefreshing(false);
        setLoading(false);
    }

}
