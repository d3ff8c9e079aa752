/*
 * Exercises MainActivity's home tab (IndexFragment) and nearby tab through EventListBase's
 * helpers, reading results as adapter-drawn titles. list() finds a tab's ListView and returns only
 * once its first rows are in. The home test drives that list with taps, a drag-up for the next
 * page, a tab-strip click and a forced refresh, and it likes an event that a second MainActivity
 * then shows as liked. The offline test records both tabs' titles, stops StubServer and expects
 * the same titles from a new screen; its finally block restarts the server so later tests can
 * reach it. The last test checks IndexEventCellHolder's tag colour on its own.
 */
package com.elnemex.fxl.browse;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ListView;

import com.daimajia.slider.library.SliderLayout;
import com.elnemex.fxl.R;
import com.elnemex.fxl.model.EventDTO;
import com.elnemex.fxl.server.StubServer;
import com.elnemex.fxl.ui.event.EventChannelListActivity;
import com.elnemex.fxl.ui.event.EventDetailActivity;
import com.elnemex.fxl.ui.event.EventNearbyFragment;
import com.elnemex.fxl.ui.event.IndexEventCellHolder;
import com.elnemex.fxl.ui.main.IndexActivity;
import com.elnemex.fxl.ui.main.MainActivity;
import com.elnemex.fxl.ui.view.HorizontalListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HomeTest extends EventListBase {

    /**
     * Fragments load asynchronously, so this waits for at least one title; callers always get a
     * list that already holds its first page.
     */
    static ListView list(MainActivity main, Class<? extends android.support.v4.app.Fragment> tab) {
        ListView list = (ListView) fragment(main, tab).getView().findViewById(R.id.listView);
        waitUntil(() -> titles(list).size() > 0);
        return list;
    }

    @Test
    public void home() throws Exception {
        MainActivity main = start(MainActivity.class);
        ListView list = list(main, IndexActivity.IndexFragment.class);
        View root = fragment(main, IndexActivity.IndexFragment.class).getView(), swipe = root.findViewById(R.id.swipe_container);
        List<String> firstPage = titles(list);
        assertEquals(6, firstPage.size());
        assertEquals("免费活动", text(root, R.id.tv_channel_8));
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_ad).getVisibility());
        HorizontalListView tabs = (HorizontalListView) root.findViewById(R.id.ll_header).findViewById(R.id.hlv);
        // The header's age strip has four tabs, and the first is selected before any click.
        assertEquals(4, tabs.getChildCount());
        assertEquals("0-3岁", text(tabs.getChildAt(1), R.id.tv_tag));
        assertTrue(tabs.getChildAt(0).findViewById(R.id.tv_tag).isSelected());

        // a tap on the tab strip's row in the list opens nothing
        list.performItemClick(list.getChildAt(1), 1, 1);
        // opened() skips intents without a component, such as permission requests; null means the
        // header row's click started no screen.
        assertNull(opened(main));

        // load more, then another tab's events
        dragUp(swipe, list);
        waitUntil(() -> titles(list).size() == 9);
        tabs.performItemClick(tabs.getChildAt(1), 1, 1);
        // Switching tab replaces the nine loaded rows with that tab's four events rather than
        // appending to them.
        waitUntil(() -> titles(list).size() == 4);
        assertEquals("亲子瑜伽体验课", titles(list).get(3));
        assertTrue(tabs.getChildAt(1).findViewById(R.id.tv_tag).isSelected());

        // pull to refresh: the first tab again (refreshes are throttled to one a second)
        Thread.sleep(1000);
        pullToRefresh(swipe);
        // Equality with the saved first page shows that the refresh went back to the first tab and
        // its first page of six.
        waitUntil(() -> titles(list).equals(firstPage));

        // like an event once; the server knows the logged-out phone again (its cookie) on a new home page
        View row = row(list, 0);
        // The count moves from 128 to 129 after one like.
        assertEquals("128", text(row, R.id.tv_good));
        row.findViewById(R.id.ll_right).performClick();
        waitUntil(() -> text(row, R.id.tv_good).equals("129"));
        // A new MainActivity loads the list again, so the 129 and the selected iv_zan must come
        // from the server, not from the old row.
        View again = row(list(start(MainActivity.class), IndexActivity.IndexFragment.class), 0);
        assertEquals("129", text(again, R.id.tv_good));
        assertTrue(again.findViewById(R.id.iv_zan).isSelected());
        again.findViewById(R.id.ll_right).performClick();
        assertEquals("你已经赞过了", ShadowToast.getTextOfLatestToast());

        // open an event, a banner and a channel
        list.performItemClick(row(list, 1), list.getHeaderViewsCount() + 1, 0);
        assertEquals("e2", assertOpened(EventDetailActivity.class, opened(main)).getStringExtra("eventId"));
        SliderLayout slider = (SliderLayout) root.findViewById(R.id.slider);
        // Jumping without animation puts the first banner in front, so the click lands on the
        // banner that targets e1.
        slider.setCurrentPosition(0, false);
        slider.getCurrentSlider().getView().performClick();
        assertEquals("e1", assertOpened(EventDetailActivity.class, opened(main)).getStringExtra("eventId"));
        root.findViewById(R.id.ll_channel_2).performClick();
        // A channel tile passes the channelId and title extras, the same two that
        // ChannelTest.channel() sets.
        android.content.Intent channel = assertOpened(EventChannelListActivity.class, opened(main));
        assertEquals("ch2", channel.getStringExtra("channelId"));
        assertEquals("户外探索", channel.getStringExtra("title"));
    }

    @Test
    public void offlineShowsTheListsKept() throws Exception {
        MainActivity online = start(MainActivity.class);
        List<String> home = titles(list(online, IndexActivity.IndexFragment.class)), nearby = titles(list(online, EventNearbyFragment.class));
        // After this stop, start() must fill both lists without the network.
        StubServer.stop();
        try {
            MainActivity main = start(MainActivity.class);
            assertEquals(home, titles(list(main, IndexActivity.IndexFragment.class)));
            // The channel names are kept along with the events.
            assertEquals("手工创意", text(fragment(main, IndexActivity.IndexFragment.class).getView(), R.id.tv_channel_1));
            assertEquals(nearby, titles(list(main, EventNearbyFragment.class)));
            assertEquals("网络连接出错", ShadowToast.getTextOfLatestToast());
        } finally {
            // The restart runs even when an assertion fails, so the next tests find the server on
            // StubServer.PORT again.
            StubServer.start(StubServer.PORT);
        }
    }

    @Test
    public void tagColourOfAnyValue() {
        IndexEventCellHolder holder = new IndexEventCellHolder();
        View cell = holder.load(RuntimeEnvironment.getApplication());
        EventDTO e = new EventDTO();
        e.tag = "亲子";
        // This colour has a zero top byte: 0x009688.
        e.tagColor = 0x009688;
        holder.setData(e, null);
        // The holder gives the RGB an alpha of 0x90, so 0x009688 becomes 0x90009688 and is drawn
        // rather than left transparent.
        assertEquals(0x90009688, ((GradientDrawable) cell.findViewById(R.id.tv_tag).getBackground()).getColor().getDefaultColor());
    }
}
