package com.elnemex.fxl.browse;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.ui.event.EventChannelListActivity;
import com.elnemex.fxl.ui.event.EventDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ChannelTest extends EventListBase {

    static EventChannelListActivity channel(String title, String channelId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EventChannelListActivity.class)
                .putExtra("title", title).putExtra("channelId", channelId);
        return start(EventChannelListActivity.class, i);
    }

    @Test
    public void channel() {
        EventChannelListActivity a = channel("室内乐园", "ch9");
        View root = a.getWindow().getDecorView();
        ListView list = (ListView) a.findViewById(R.id.listView);
        waitUntil(() -> titles(list).size() == 5);
        assertEquals("室内乐园", text(root, R.id.tv_title_select));
        assertEquals(Arrays.asList("周末陶艺手作课", "小小科学家实验室", "儿童绘本剧场", "亲子瑜伽体验课", "博物馆奇妙夜"), titles(list));

        // opening the sort panel and tapping its header again closes it, nothing changed
        a.findViewById(R.id.ll_order).performClick();
        assertEquals(Arrays.asList("默认排序", "距离排序", "最新上架", "价格最低", "价格最高"), options(root));
        a.findViewById(R.id.ll_order).performClick();
        idle(400);
        assertEquals(View.GONE, a.findViewById(R.id.ll_filter).getVisibility());
        assertEquals(5, titles(list).size());

        // sorted by price, then an age, then a category
        a.findViewById(R.id.ll_order).performClick();
        choose(root, "价格最低");
        waitUntil(() -> titles(list).get(0).equals("亲子瑜伽体验课"));
        assertEquals(Arrays.asList("亲子瑜伽体验课", "小小科学家实验室", "儿童绘本剧场", "周末陶艺手作课", "博物馆奇妙夜"), titles(list));
        assertEquals("价格\u2191", text(root, R.id.tv_order));
        a.findViewById(R.id.ll_filt).performClick();
        assertEquals(Arrays.asList("0-3岁", "3-6岁", "6-12岁", "12岁以上"), options(root));
        choose(root, "0-3岁");
        waitUntil(() -> titles(list).size() == 3);
        assertEquals(Arrays.asList("亲子瑜伽体验课", "儿童绘本剧场", "周末陶艺手作课"), titles(list));
        assertEquals("0-3岁", text(root, R.id.tv_filt));
        a.findViewById(R.id.ll_mer).performClick();
        choose(root, "艺术表演");
        waitUntil(() -> titles(list).size() == 1);
        assertEquals("儿童绘本剧场", titles(list).get(0));
        assertEquals("艺术表演", text(root, R.id.tv_mer));

        // like it once, then open it
        View row = row(list, 0);
        row.findViewById(R.id.ll_right).performClick();
        waitUntil(() -> row.findViewById(R.id.iv_zan).isSelected());
        row.findViewById(R.id.ll_right).performClick();
        assertEquals("你已经赞过了", ShadowToast.getTextOfLatestToast());
        list.performItemClick(row, list.getHeaderViewsCount(), 0);
        Intent detail = opened(a);
        assertOpened(EventDetailActivity.class, detail);
        assertEquals("e5", detail.getStringExtra("eventId"));
    }
}
