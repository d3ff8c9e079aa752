/*
 * Adapts the generic refresh layout to a ListView with a load-more footer whose spinner and label
 * follow the loading state. setHasMore and enableFooter add the footer when none is attached and
 * remove it otherwise. setLoading swaps the footer's spinner and text, and when loading stops it
 * zeroes mYDown and mLastY. completeLoadAll sets allFlag and leaves the footer showing an
 * end-of-list message without the spinner, and setCanLoadMore clears allFlag again.
 */
package myutil.util.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnemex.fxl.R;

public class RefreshLayout_ListView extends RefreshLayoutT<ListView> {

    public RefreshLayout_ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Looks up mListView first if it is still unset, then gives the footer its idle look. The
     * footer is attached, not selectable, only on API 19 and up, so older devices get no footer.
     */
    public void addFooter(){
        if (mListView == null) {
            getListView();
        }
        setLoading(false);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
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
            // Counts every footer on the list, so any other footer already attached also stops
            // this one from being added.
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


    public RefreshLayout_ListView(Context context) {
        super(context);
    }

    @Override
    public void setLoading(boolean loading) {
        isLoading = loading;

        // Both lookups need mListViewFooter to exist and to contain these ids, so setLoading
        // cannot run before the footer is created.
        ProgressBar pb = (ProgressBar) mListViewFooter
                .findViewById(R.id.pull_to_refresh_load_progress);
        pb.setVisibility(View.VISIBLE);

        TextView tv = (TextView) mListViewFooter.findViewById(R.id.pull_to_refresh_loadmore_text);
        if (isLoading) {
            pb.setVisibility(View.VISIBLE);
            tv.setText("加载中...");
        } else {
            pb.setVisibility(View.INVISIBLE);
            tv.setText("上拉加载更多");
            mYDown = 0;
            mLastY = 0;
        }
    }

    public void setCanLoadMore(){
        // Clears allFlag and puts the footer back to its idle text, which undoes completeLoadAll.
        allFlag = false;

        setLoading(false);
    }

    public void stopRefreshingLoading(){
        setRefreshing(false);
        setLoading(false);
    }

    public void completeLoadAll(){
        setRefreshing(false);
        // This sets the idle text first, and the lines below then replace it with the end-of-list
        // text.
        setLoading(false);

        allFlag = true;
        TextView tv = (TextView) mListViewFooter
                .findViewById(R.id.pull_to_refresh_loadmore_text);

        // The spinner is hidden with GONE rather than the INVISIBLE that setLoading(false) uses,
        // so it takes no space. A later setLoading call sets it back to VISIBLE or INVISIBLE.
        mListViewFooter.findViewById(R.id.pull_to_refresh_load_progress).setVisibility(GONE);
        tv.setText("已经到最后了哦");
    }
    public void setAllFlag(boolean flag){
        allFlag = flag;
    }
}
