/*
 * Tests of the order list screen, with its five tabs held in a ViewPager, and of the old-orders
 * list. The test first places orders in every state through OrderSteps. It then checks the rows,
 * the go-to button label and the screen each tab opens. It also checks that the unpaid tab pages
 * its data. pullUp, row and tap drive a ListView the way a finger would. row first scrolls a
 * position into view, because a ListView only has child views for its visible rows.
 */
package com.elnemex.fxl.orders;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.server.StubServer;
import com.elnemex.fxl.ui.comment.CreateCommentActivity;
import com.elnemex.fxl.ui.dingdan.DingdanDetailActivity;
import com.elnemex.fxl.ui.dingdan.DingdanDetailNotpayActivity;
import com.elnemex.fxl.ui.dingdan.DingdanListActivity;
import com.elnemex.fxl.ui.dingdan.DingdanListOldActivity;
import com.elnemex.fxl.ui.event.EventDetailActivity;
import com.elnemex.fxl.ui.login.LoginSnsPhoneActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OrderListTest extends OrderSteps {

    /** Scrolls to the end of the list and drags up, as a user asks for the next page. */
    static void pullUp(ListView list) {
        // Selecting the last position and idling lays the list out at its end before the drag
        // starts.
        list.setSelection(list.getCount() - 1);
        idle(100);
        // The drag goes to the list's parent layout, where the pull gesture is handled.
        View layout = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        // The touch goes down at y 400, moves to y 200 and lifts after 100 ms, which makes a
        // 200-pixel upward drag.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200, 0));
    }

    static View row(ListView list, int i) {
        list.setSelection(i);
        idle(100);
        // Children are numbered from the first visible row. For example, position 6 with position
        // 4 first visible is child 2.
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    static void tap(ListView list, int i, int button) {
        View row = row(list, i);
        // Passing 0 for button clicks the whole row; any other value is a view id inside the row.
        if (button == 0) list.performItemClick(row, i, i);
        else row.findViewById(button).performClick();
    }

    @Test
    public void fiveTabsAndTheOldListPageByPage() {
        // Without a login, the list sends the user to the phone login screen.
        list(DingdanListActivity.class, 0);
        opened(LoginSnsPhoneActivity.class);

        login(PHONE);
        // The setup makes seven unpaid e1 orders, one free e7 order to use, one free e7 order
        // verified for review, and one e3 order that is cancelled.
        for (int i = 0; i < 7; i++) order("e1", "s2", "p3", 1, null, null, false);
        order("e7", "s9", "p12", 1, null, null, false);
        StubServer.verifyOrder(order("e7", "s9", "p12", 1, null, null, false));
        String cancelled = order("e3", "s5", "p6", 1, null, null, false);
        cancel(cancelled);

        // Status 10 opens the list on tab 1, the unpaid tab.
        Activity a = list(DingdanListActivity.class, 10);
        LinearLayout nav = a.findViewById(R.id.ll_nav);
        assertTrue(nav.getChildAt(1).isSelected() && !nav.getChildAt(0).isSelected());
        ListView unpaid = page(a, 1);
        // The first page holds six of the seven unpaid orders. Pulling up loads the seventh.
        waitUntil(() -> unpaid.getCount() == 6);
        pullUp(unpaid);
        waitUntil(() -> unpaid.getCount() == 7);
        assertEquals("去支付", text(row(unpaid, 6), R.id.tv_goto));
        tap(unpaid, 6, R.id.tv_goto);
        // The go-to-pay button opens the not-pay screen with pay 1, while a plain row tap passes
        // 0.
        assertEquals(1, opened(DingdanDetailNotpayActivity.class).getIntExtra("pay", 0));
        tap(unpaid, 6, 0);
        assertEquals(0, opened(DingdanDetailNotpayActivity.class).getIntExtra("pay", 0));

        nav.getChildAt(0).performClick();
        assertEquals(0, ((ViewPager) a.findViewById(R.id.vp)).getCurrentItem());
        ListView all = page(a, 0);
        // The all tab also shows only its first page of six.
        waitUntil(() -> all.getCount() == 6);

        nav.getChildAt(2).performClick();
        ListView toUse = page(a, 2);
        waitUntil(() -> toUse.getChildCount() == 1);
        assertEquals("查看电子票", text(toUse.getChildAt(0), R.id.tv_goto));
        tap(toUse, 0, R.id.tv_goto);
        // The go-to button on a to-use order opens the detail with the card extra.
        assertTrue(opened(DingdanDetailActivity.class).getBooleanExtra("card", false));

        ((ViewPager) a.findViewById(R.id.vp)).setCurrentItem(3);
        // Swiping the pager directly also moves the selection in the nav bar.
        assertTrue(nav.getChildAt(3).isSelected());
        ListView toReview = page(a, 3);
        waitUntil(() -> toReview.getChildCount() == 1);
        tap(toReview, 0, R.id.tv_goto);
        assertEquals("亲子瑜伽体验课", opened(CreateCommentActivity.class).getStringExtra("title"));
        // The done tab is empty. Its none-data view lies two levels above the list.
        assertEquals(0, page(a, 4).getCount());
        assertEquals(View.VISIBLE, ((View) page(a, 4).getParent().getParent()).findViewById(R.id.ll_none_data).getVisibility());

        // Status 100 opens the old-orders list, and the cancelled order appears there.
        Activity old = list(DingdanListOldActivity.class, 100);
        ListView olds = old.findViewById(R.id.listView);
        waitUntil(() -> olds.getChildCount() == 1);
        assertEquals("已取消", text(olds.getChildAt(0), R.id.tv_zt));
        // On an old order, the go-to button opens the event and a row tap opens the order detail.
        tap(olds, 0, R.id.tv_goto);
        assertEquals("e3", opened(EventDetailActivity.class).getStringExtra("eventId"));
        tap(olds, 0, 0);
        assertEquals(cancelled, opened(DingdanDetailActivity.class).getStringExtra("orderId"));
    }
}
