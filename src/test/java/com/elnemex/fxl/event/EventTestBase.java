package com.elnemex.fxl.event;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.elnemex.fxl.AppTestBase;
import com.elnemex.fxl.R;
import com.elnemex.fxl.ui.event.EventDetailActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What the event, comment, consult, merchant and map tests share. */
abstract class EventTestBase extends AppTestBase {

    static EventDetailActivity openEvent(String eventId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class).putExtra("eventId", eventId);
        EventDetailActivity a = start(EventDetailActivity.class, i);
        waitUntil(() -> a.isFinishing() || ((ListView) a.findViewById(R.id.lv_infos)).getCount() > 0);
        return a;
    }

    /** The view with this id in the topmost window (activity, dialog or popup) that has one. */
    static View shown(int id) {
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        for (int k = roots.size() - 1; k >= 0; k--) {
            View v = roots.get(k).isShown() ? roots.get(k).findViewById(id) : null;
            if (v != null) return v;
        }
        return null;
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** A row as the list's adapter draws it. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Scrolls to the end of the list and pulls up, as a user asks for the next page. */
    static void pullUp(Activity a) {
        ListView list = a.findViewById(R.id.listView);
        list.setSelection(list.getCount() - 1);
        idle(100);
        View refresh = a.findViewById(R.id.swipe_container);
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200, 0));
    }

    /** Items in a list, without its header and footer rows. */
    static int items(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    static void installWeChat() {
        PackageInfo p = new PackageInfo();
        p.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }
}
