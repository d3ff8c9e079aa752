package com.elnemex.fxl.browse;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnemex.fxl.AppTestBase;
import com.elnemex.fxl.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** What the home, channel and nearby tests share: their event lists, pulled, scrolled and read as the user sees them. */
abstract class EventListBase extends AppTestBase {

    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** The next screen this activity opened, past its permission requests; null when none. */
    static Intent opened(Activity a) {
        Intent i;
        while ((i = next(a)) != null && i.getComponent() == null) ;
        return i;
    }

    static void assertOpened(Class<?> type, Intent i) {
        assertEquals(type.getName(), i.getComponent().getClassName());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The event rows' titles, as the list draws them. */
    static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int p = list.getHeaderViewsCount(); p < list.getCount() - list.getFooterViewsCount(); p++) {
            out.add(text(list.getAdapter().getView(p, null, list), R.id.tv_title));
        }
        return out;
    }

    /** The names in the open filter panel. */
    static List<String> options(View root) {
        idle(100);
        ListView panel = (ListView) ((ViewGroup) root.findViewById(R.id.ll_filter)).getChildAt(0);
        List<String> out = new ArrayList<>();
        for (int k = 0; k < panel.getChildCount(); k++) out.add(text(panel.getChildAt(k), R.id.tv_text));
        return out;
    }

    /** A tap on this name in the open filter panel. */
    static void choose(View root, String name) {
        ListView panel = (ListView) ((ViewGroup) root.findViewById(R.id.ll_filter)).getChildAt(0);
        panel.getChildAt(options(root).indexOf(name)).performClick();
    }

    /** The shown row of the event at this index, scrolled into view. */
    static View row(ListView list, int index) {
        int p = list.getHeaderViewsCount() + index;
        list.setSelection(p);
        idle(100);
        return list.getChildAt(p - list.getFirstVisiblePosition());
    }

    /** A drag up at the list's end: loads more. */
    static void dragUp(View layout, ListView list) {
        list.setSelection(list.getCount() - 1);
        idle(100);
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f, from = layout.getHeight() * 0.8f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, from / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, 20, 0));
        idle(100);
    }

    /** A pull to refresh: what the spinner calls once it settles (its animation needs drawing, which Robolectric skips). */
    static void pullToRefresh(View layout) throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
        idle(100);
    }
}
