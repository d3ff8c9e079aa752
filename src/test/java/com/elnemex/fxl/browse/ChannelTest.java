/*
 * Drives EventChannelListActivity under Robolectric through the helpers inherited from
 * EventListBase. channel() builds the intent with the title and channelId extras and starts the
 * screen. Each test then waits on the list's titles before acting, because events arrive
 * asynchronously. The first test checks the sort tab's toggle, then chains a sort, an age filter
 * and a category filter, and ends by liking and opening the one event left. The second test checks
 * that paging still works after a re-sort, and what a screen started with no extras shows.
 */
package com.elnemex.fxl.browse;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.ui.event.EventChannelListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class ChannelTest extends EventListBase {

    /**
     * Either extra may be null; the second test passes two nulls to reach the screen's no-channel
     * case.
     */
    static EventChannelListActivity channel(String title, String channelId) {
        return start(EventChannelListActivity.class, new Intent(RuntimeEnvironment.getApplication(), EventChannelListActivity.class)
                .putExtra("title", title).putExtra("channelId", channelId));
    }

    @Test
    public void channel() {
        EventChannelListActivity a = channel("室内乐园", "ch9");
        View root = a.getWindow().getDecorView();
        ListView list = (ListView) a.findViewById(R.id.listView);
        // Reading titles at once would see an empty list; channel ch9 settles at five events.
        waitUntil(() -> titles(list).size() == 5);
        assertEquals("室内乐园", text(root, R.id.tv_title_select));
        assertEquals("周末陶艺手作课", titles(list).get(0));

        // a second tap on the open sort tab only closes its panel
        a.findViewById(R.id.ll_order).performClick();
        // options() idles briefly and then reads the five sort names from the first child of
        // ll_filter.
        assertEquals(5, options(root).size());
        a.findViewById(R.id.ll_order).performClick();
        // The 400 ms idle gives the panel time to close before its visibility is read.
        idle(400);
        assertEquals(View.GONE, a.findViewById(R.id.ll_filter).getVisibility());
        assertEquals(5, titles(list).size());

        // by price, then an age, then a category
        a.findViewById(R.id.ll_order).performClick();
        choose(root, "价格最低");
        // Sorting keeps all five events and only reorders them, so the wait is on the first title,
        // not on the size.
        waitUntil(() -> titles(list).get(0).equals("亲子瑜伽体验课"));
        assertEquals("博物馆奇妙夜", titles(list).get(4));
        assertEquals("价格\u2191", text(root, R.id.tv_order));
        a.findViewById(R.id.ll_filt).performClick();
        assertEquals(Arrays.asList("0-3岁", "3-6岁", "6-12岁", "12岁以上"), options(root));
        choose(root, "0-3岁");
        // Filters stack: the age leaves three of the five events, and the category then leaves
        // one.
        waitUntil(() -> titles(list).size() == 3);
        assertEquals("0-3岁", text(root, R.id.tv_filt));
        a.findViewById(R.id.ll_mer).performClick();
        choose(root, "艺术表演");
        waitUntil(() -> titles(list).size() == 1);
        assertEquals("艺术表演", text(root, R.id.tv_mer));

        // With a single row left, row 0 is that event, and its eventId comes from the detail
        // intent.
        assertEquals("e5", likeOnceThenOpen(a, list));
    }

    @Test
    public void loadMoreAfterANewOrderAndTheFallbackChannel() {
        // all 9 loaded, then sorted anew: the new order's second page loads too
        EventChannelListActivity a = channel("精选", "ch12");
        View swipe = a.findViewById(R.id.swipe_container);
        ListView list = (ListView) a.findViewById(R.id.listView);
        // This channel's first page holds six of its nine events; dragUp loads the other three.
        waitUntil(() -> titles(list).size() == 6);
        dragUp(swipe, list);
        waitUntil(() -> titles(list).size() == 9);
        a.findViewById(R.id.ll_order).performClick();
        choose(a.getWindow().getDecorView(), "价格最高");
        // A re-sort resets to a first page of six, so the size alone could still match the old
        // list until the new first title appears.
        waitUntil(() -> titles(list).size() == 6 && titles(list).get(0).equals("郊野露营两日营"));
        dragUp(swipe, list);
        waitUntil(() -> titles(list).size() == 9);
        assertEquals("亲子瑜伽体验课", titles(list).get(8));

        // no channel: the nearby one, named so, without the sort tab
        EventChannelListActivity near = channel(null, null);
        // This screen has its own list, separate from the first screen's.
        waitUntil(() -> titles((ListView) near.findViewById(R.id.listView)).size() == 6);
        assertEquals("附近", text(near.getWindow().getDecorView(), R.id.tv_title_select));
        assertEquals(View.GONE, near.findViewById(R.id.ll_order).getVisibility());
    }
}
