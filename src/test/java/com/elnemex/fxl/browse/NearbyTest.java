/*
 * Opens the nearby tab by tapping tv_cal in MainActivity's bottom bar, and checks
 * EventNearbyFragment: events ordered by distance, a second page loaded by a drag-up, the age
 * tab's toggle, and then stacked age and category filters. It ends with likeOnceThenOpen on the
 * one event left. Each step waits on the list's titles, because loads finish asynchronously.
 */
package com.elnemex.fxl.browse;

import android.view.View;
import android.widget.ListView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.ui.event.EventNearbyFragment;
import com.elnemex.fxl.ui.main.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class NearbyTest extends EventListBase {

    @Test
    public void nearby() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tv_cal).performClick();
        View root = fragment(main, EventNearbyFragment.class).getView(), swipe = root.findViewById(R.id.swipe_container);
        ListView list = (ListView) root.findViewById(R.id.listView);
        assertEquals("附近", text(root, R.id.tv_title_select));
        // nearest first, with the distances from the location stand-in's place
        waitUntil(() -> titles(list).size() == 6);
        assertEquals("儿童绘本剧场", titles(list).get(0));
        assertEquals("博物馆奇妙夜", titles(list).get(1));
        // tv_length shows the distance in km to one decimal; row() scrolls first, because only
        // drawn rows exist as child views.
        assertEquals("2.9km", text(row(list, 0), R.id.tv_length));
        dragUp(swipe, list);
        waitUntil(() -> titles(list).size() == 9);
        // After the second page the ninth row is the farthest, at 59.1 km.
        assertEquals("59.1km", text(row(list, 8), R.id.tv_length));

        // a second tap on the open age tab only closes its panel
        root.findViewById(R.id.tv_filt).performClick();
        // The age panel lists four options; the category panel at the next tab lists seven.
        assertEquals(4, options(root).size());
        root.findViewById(R.id.tv_filt).performClick();
        idle(400);
        assertEquals(View.GONE, root.findViewById(R.id.ll_filter).getVisibility());
        assertEquals(9, titles(list).size());

        // an age, then a category
        root.findViewById(R.id.tv_filt).performClick();
        choose(root, "0-3岁");
        // The age filter narrows all nine loaded events to four.
        waitUntil(() -> titles(list).size() == 4);
        assertEquals("草莓园采摘一日游", titles(list).get(3));
        assertEquals("0-3岁", text(root, R.id.tv_filt));
        root.findViewById(R.id.tv_mer).performClick();
        assertEquals(7, options(root).size());
        choose(root, "运动健身");
        waitUntil(() -> titles(list).size() == 1);
        assertEquals("运动健身", text(root, R.id.tv_mer));

        // Only one event matches both filters, so the detail screen opened is for e7.
        assertEquals("e7", likeOnceThenOpen(main, list));
    }
}
