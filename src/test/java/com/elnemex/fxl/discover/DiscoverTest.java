/*
 * Taps tv_disc so that MainActivity shows FoundFragment, then checks its article list. It covers a
 * first page of six and the fields each row draws, including the tag colour. A second page is
 * loaded by calling found.onLoad() directly, a like is given from a row, and an item click opens
 * an article.
 */
package com.elnemex.fxl.discover;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.ui.found.FoundDetailActivity;
import com.elnemex.fxl.ui.main.FoundFragment;
import com.elnemex.fxl.ui.main.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DiscoverTest extends DiscoverBase {

    /** The Discover tab: articles page by page, a like given once, a tap opens the article. */
    @Test
    public void browseLikeAndOpenArticles() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tv_disc).performClick();
        FoundFragment found = fragment(main, FoundFragment.class);
        ListView list = (ListView) found.getView().findViewById(R.id.listView);
        waitUntil(() -> rows(list) == 6);
        assertEquals("北京十个适合亲子的好去处。", text(row(list, 0), R.id.tv_content));
        assertEquals("攻略", text(row(list, 0), R.id.tv_tag));
        assertEquals("2", text(row(list, 0), R.id.tv_com));
        // a colour with leading zero digits (0x00897b) is drawn, not refused
        assertEquals(0x9000897b, ((TextView) row(list, 4).findViewById(R.id.tv_tag)).getCurrentTextColor());

        // onLoad() asks for the next page directly, with no gesture, and the list grows from six
        // to eight rows.
        found.onLoad();
        waitUntil(() -> rows(list) == 8);
        assertEquals("出发前要准备的七件事。", text(row(list, 7), R.id.tv_content));

        TextView love = (TextView) row(list, 0).findViewById(R.id.tv_love);
        assertEquals("35", love.getText().toString());
        love.performClick();
        // The like is confirmed asynchronously, so the count is awaited going from 35 to 36.
        waitUntil(() -> love.getText().toString().equals("36"));
        assertTrue(love.isSelected());
        love.performClick();
        assertEquals("你已经赞过了", toast());

        // The position counts header rows, so article index 1 is passed as headers + 1; that row
        // is a2.
        list.performItemClick(row(list, 1), list.getHeaderViewsCount() + 1, 0);
        Intent open = next(main);
        assertEquals(FoundDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("a2", open.getStringExtra("articleId"));
    }
}
