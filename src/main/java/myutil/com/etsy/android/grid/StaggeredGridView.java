package myutil.com.etsy.android.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Single-column grid: a ListView, which already has the footer methods RefreshLayout_StaggeredGridView uses.
 */
public class StaggeredGridView extends ListView {

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
