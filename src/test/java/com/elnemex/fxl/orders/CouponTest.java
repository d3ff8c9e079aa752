/*
 * Robolectric tests of the user's own coupon list, the history it links to, and the coupon choice
 * the confirm screen opens. Coupons are claimed and orders placed through the OrderSteps calls
 * before a screen is started, so every count asserted follows from that setup. mine and choose
 * each start a screen and then wait for its data, because the list fills only after the server
 * answers.
 */
package com.elnemex.fxl.orders;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.ui.coupon.CouponHisListActivity;
import com.elnemex.fxl.ui.coupon.CouponListActivity;
import com.elnemex.fxl.ui.coupon.CouponListSelActivity;
import com.elnemex.fxl.ui.view.mView.WebViewActivityWithTitle;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CouponTest extends OrderSteps {

    /**
     * Status 10 opens the usable-coupon list. The non-empty header text is the sign that the data
     * has arrived, and it holds the usable count.
     */
    static Activity mine() {
        Activity a = list(CouponListActivity.class, 10);
        waitUntil(() -> !text(a, R.id.tv_head).isEmpty());
        return a;
    }

    /** The coupon choice the confirm screen opens for this event and total. */
    static ListView choose(String eventId, String total, String chosen) {
        Activity a = start(CouponListSelActivity.class, new Intent(RuntimeEnvironment.getApplication(), CouponListSelActivity.class)
                .putExtra("eventId", eventId).putExtra("total", new BigDecimal(total)).putExtra("couponDeliveryId", chosen));
        ListView list = a.findViewById(R.id.listView);
        // A choice with no fitting coupon adds no rows and shows the none-data view instead, so
        // the wait accepts either outcome.
        waitUntil(() -> list.getChildCount() > 0 || a.findViewById(R.id.ll_none_data).getVisibility() == View.VISIBLE);
        return list;
    }

    @Test
    public void myCouponsAndTheirHistory() {
        login(PHONE);
        claim("cp1");
        String used = claim("cp2");
        claim("cp3");
        order("e1", "s1", "p1", 1, used, null, false);
        Activity mine = mine();
        // Three coupons were claimed and the order used one of them, so the header counts 2.
        assertEquals("2", text(mine, R.id.tv_head));
        ListView list = mine.findViewById(R.id.listView);
        // There are four rows: the two usable coupons at positions 1 and 2, plus rows at 0 and 3.
        // The last row opens the history.
        assertEquals(4, list.getCount());
        assertEquals("露营满500减100", text(list.getChildAt(1), R.id.tv_type));
        assertEquals("新人立减10元", text(list.getChildAt(2), R.id.tv_type));

        list.getChildAt(3).performClick();
        Intent his = opened(CouponHisListActivity.class);
        // The history screen is asked for with status 99.
        assertEquals(99, his.getIntExtra("status", 0));
        Activity history = start(CouponHisListActivity.class, his);
        ListView old = history.findViewById(R.id.listView);
        // Only the coupon used by the order is in the history.
        waitUntil(() -> old.getChildCount() == 1);
        assertEquals("历史优惠券", text(history, R.id.tv_title));
        assertEquals("陶艺课立减20元", text(old.getChildAt(0), R.id.tv_type));
        assertEquals(View.VISIBLE, old.getChildAt(0).findViewById(R.id.iv_tag).getVisibility());
    }

    @Test
    public void onlyCouponsThatFitTheOrderAreOffered() {
        login(PHONE);
        String cash = claim("cp1");
        String camp = claim("cp3");
        // For e3 at a total of 68 with nothing chosen, only the cash coupon is offered. The camp
        // coupon is left out.
        ListView forScience = choose("e3", "68", "");
        assertEquals(1, forScience.getCount());
        assertEquals("新人立减10元", text(forScience.getChildAt(0), R.id.tv_type));
        // For e4 at 599, both coupons fit. The one passed as chosen comes first and is the only
        // one marked.
        ListView forCamp = choose("e4", "599", camp);
        assertEquals(2, forCamp.getCount());
        assertTrue(forCamp.getChildAt(0).findViewById(R.id.iv_sel).isSelected());
        assertTrue(!forCamp.getChildAt(1).findViewById(R.id.iv_sel).isSelected());
        // At a total of 40, nothing is offered even though the cash coupon is passed as chosen,
        // and a toast says so.
        ListView cheap = choose("e3", "40", cash);
        assertEquals(0, cheap.getCount());
        assertEquals("没有可用优惠券", toast());
        // The about link on the choice screen and the one on the own-coupon screen must open the
        // same page data.
        cheap.getRootView().findViewById(R.id.tv_about_coupon).performClick();
        String about = opened(WebViewActivityWithTitle.class).getStringExtra("data");
        mine().findViewById(R.id.tv_about_coupon).performClick();
        assertEquals(about, opened(WebViewActivityWithTitle.class).getStringExtra("data"));

        // Using the cash coupon drops the usable count from 2 to 1. Cancelling the unpaid order
        // gives the coupon back.
        String id = order("e3", "s5", "p6", 1, cash, null, false);
        assertEquals("1", text(mine(), R.id.tv_head));
        cancel(id);
        assertEquals("2", text(mine(), R.id.tv_head));
    }
}
