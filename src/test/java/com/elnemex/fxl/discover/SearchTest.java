package com.elnemex.fxl.discover;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.SearchHistory;
import com.elnemex.fxl.ui.event.EventDetailActivity;
import com.elnemex.fxl.ui.search.SearchActivity;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SearchTest extends DiscoverBase {

    SearchActivity a;
    ListView results;

    @Before
    public void open() {
        SearchHistory.need_load = true; // the history list is static: read it again from the fresh preferences
        a = start(SearchActivity.class);
        results = (ListView) a.findViewById(R.id.listView);
    }

    void type(String key) {
        EditText et = (EditText) a.findViewById(R.id.et_title);
        et.setText(key);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Waits for this many results and gives the title of each. */
    String titles(int n) {
        waitUntil(() -> results.isShown() && rows(results) == n);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(text(row(results, i), R.id.tv_title)).append(' ');
        return b.toString().trim();
    }

    /** Search by hot word and by history (kept, and cleared); an empty typed keyword is refused and not searched. */
    @Test
    public void searchByHotWordAndHistory() {
        ListView history = (ListView) a.findViewById(R.id.lv_search);
        ViewGroup hot = (ViewGroup) history.findViewById(R.id.fl);
        waitUntil(() -> hot.getChildCount() == 6);
        type("");
        assertEquals("请填写搜索内容", toast());
        assertEquals(0, rows(history));
        assertFalse(results.isShown());

        hot.getChildAt(2).performClick();
        assertEquals("小小科学家实验室 博物馆奇妙夜", titles(2));
        results.performItemClick(row(results, 1), results.getHeaderViewsCount() + 1, 0);
        assertEquals("e8", next(a).getStringExtra("eventId"));
        hot.getChildAt(1).performClick();
        assertEquals("郊野露营两日营", titles(1));

        a.findViewById(R.id.et_title).performClick();
        assertEquals(2, rows(history));
        assertEquals("科学", text(row(history, 1), R.id.tv_text));
        history.performItemClick(row(history, 1), history.getHeaderViewsCount() + 1, 0);
        assertEquals("小小科学家实验室 博物馆奇妙夜", titles(2));

        a.findViewById(R.id.et_title).performClick();
        history.findViewById(R.id.tv_clear).performClick();
        assertEquals(0, rows(history));
        assertEquals(View.GONE, history.findViewById(R.id.tv_his_header).getVisibility());
    }

    /**
     * A typed keyword; the age, sort and category filters narrow and order its results, each labelling its own tab.
     * Another keyword is searched without them, and a row it reuses shows no tag of the event it showed before.
     */
    @Test
    public void typedKeywordAndFilters() {
        type("亲子");
        assertEquals("周末陶艺手作课 森林公园亲子徒步 亲子瑜伽体验课", titles(3));
        View tagged = row(results, 0);
        View screen = a.findViewById(android.R.id.content);
        pick(R.id.tv_filt, 0);
        assertEquals("周末陶艺手作课 亲子瑜伽体验课", titles(2));
        assertEquals("0-3岁", text(screen, R.id.tv_filt));
        assertEquals("排序", text(screen, R.id.tv_order));

        pick(R.id.tv_order, 3);
        waitUntil(() -> text(row(results, 0), R.id.tv_title).equals("亲子瑜伽体验课"));
        assertEquals("价格最低", text(screen, R.id.tv_order));

        pick(R.id.tv_mer, 0);
        assertEquals("周末陶艺手作课", titles(1));
        assertEquals("手工创意", text(screen, R.id.tv_mer));

        a.findViewById(R.id.et_title).performClick();
        ((ViewGroup) a.findViewById(R.id.lv_search).findViewById(R.id.fl)).getChildAt(2).performClick();
        assertEquals("小小科学家实验室 博物馆奇妙夜", titles(2));
        View reused = results.getAdapter().getView(results.getHeaderViewsCount(), tagged, results);
        assertEquals(View.GONE, reused.findViewById(R.id.tv_tag).getVisibility());
    }

    /** Opens a filter tab and taps the option at this index in its panel, once the server's filters are there. */
    void pick(int tab, int option) {
        a.findViewById(tab).performClick();
        ListView options = (ListView) ((ViewGroup) a.findViewById(R.id.ll_filter)).getChildAt(0);
        waitUntil(() -> options.getAdapter().getCount() > option);
        row(options, option).performClick();
    }
}
