package com.elnemex.fxl.browse;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.elnemex.fxl.AppTestBase;
import com.elnemex.fxl.R;
import com.elnemex.fxl.base.MyApplication;
import com.elnemex.fxl.ui.event.EventDetailActivity;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** What the start, home, channel and nearby tests share: screens opened, and event lists read, pulled and filtered. */
abstract class EventListBase extends AppTestBase {

    /** As after the splash: the location stand-in's fix is known, and sent to the server. */
    @Before
    public void located() {
        MyApplication.alocation = new BDLocation();
        MyApplication app = MyApplication.app(RuntimeEnvironment.getApplication());
        app.getLoc();
        waitUntil(() -> app.getLoc() != null);
    }

    /** The next screen this activity opened, past its permission requests; null when none. */
    static Intent opened(Activity a) {
        Intent i;
        while ((i = next(a)) != null && i.getComponent() == null) ;
        return i;
    }

    static Intent assertOpened(Class<?> type, Intent i) {
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    static List<String> texts(ListView list, int id, int from, int to) {
        List<String> out = new ArrayList<>();
        for (int p = from; p < to; p++) out.add(text(list.getAdapter().getView(p, null, list), id));
        return out;
    }

    static List<String> titles(ListView list) {
        return texts(list, R.id.tv_title, list.getHeaderViewsCount(), list.getCount() - list.getFooterViewsCount());
    }

    /** The names in the open filter panel. */
    static List<String> options(View root) {
        idle(100);
        ListView panel = (ListView) ((ViewGroup) root.findViewById(R.id.ll_filter)).getChildAt(0);
        return texts(panel, R.id.tv_text, 0, panel.getCount());
    }

    static void choose(View root, String name) {
        int k = options(root).indexOf(name);
        ((ViewGroup) ((ViewGroup) root.findViewById(R.id.ll_filter)).getChildAt(0)).getChildAt(k).performClick();
    }

    /** The shown row of the event at this index. */
    static View row(ListView list, int index) {
        int p = list.getHeaderViewsCount() + index;
        list.setSelection(p);
        idle(100);
        return list.getChildAt(p - list.getFirstVisiblePosition());
    }

    /** Likes the first row's event once (a second tap is refused), then opens it; returns the id opened. */
    static String likeOnceThenOpen(Activity a, ListView list) {
        View row = row(list, 0);
        row.findViewById(R.id.ll_right).performClick();
        waitUntil(() -> row.findViewById(R.id.iv_zan).isSelected());
        row.findViewById(R.id.ll_right).performClick();
        assertEquals("你已经赞过了", toast());
        list.performItemClick(row, list.getHeaderViewsCount(), 0);
        return assertOpened(EventDetailActivity.class, opened(a)).getStringExtra("eventId");
    }

    /** A drag up at the list's end: loads more. */
    static void dragUp(View layout, ListView list) {
        // a footer can't be selected: the last row, then a scroll past it
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        idle(100);
        list.scrollListBy(list.getHeight());
        idle(100);
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f, y = layout.getHeight() * 0.8f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, 20, 0));
        idle(100);
    }

    /** A pull to refresh: what the spinner calls when it settles (its animation needs drawing, which Robolectric skips). */
    static void pullToRefresh(View layout) throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
        idle(100);
    }
}
