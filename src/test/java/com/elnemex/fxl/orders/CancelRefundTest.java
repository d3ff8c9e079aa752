/*
 * Exercises cancelling unpaid orders and refunding paid ones through the order screens, with
 * OrderSteps helpers that place orders, open lists and their tabs, and pick up started intents.
 * Both tests reach the cancel screen from a list row's button and alert, which cancelFromRow
 * wraps. The refund in the first test comes instead from the detail screen's button and dialog.
 * The tests check toasts, the order's new status text, the main screen's badges and the old-orders
 * list. They also check two refusals from the server: a refund of the e7 order, and a second
 * cancel of an order already cancelled.
 */
package com.elnemex.fxl.orders;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.ui.dingdan.DingdanCancelActivity;
import com.elnemex.fxl.ui.dingdan.DingdanDetailActivity;
import com.elnemex.fxl.ui.dingdan.DingdanListActivity;
import com.elnemex.fxl.ui.dingdan.DingdanListOldActivity;
import com.elnemex.fxl.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CancelRefundTest extends OrderSteps {

    /** Taps a row's cancel button and confirms; returns the cancel screen it asks for. */
    static Intent cancelFromRow(ListView rows, int i) {
        // getChildAt reaches only rows that are laid out, so callers wait on getChildCount first.
        rows.getChildAt(i).findViewById(R.id.tv_cancel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return opened(DingdanCancelActivity.class);
    }

    @Test
    public void refundAPaidOrderAndCancelAnUnpaidOne() {
        login(PHONE);
        // This order has two participants. Judging by the badges, the final true leaves it paid
        // and ready to use, while the false order below waits for payment.
        String paid = order("e4", "s6", "p7", 1, null,
                new ArrayList<>(Arrays.asList("张三@110105199003071239", "张小三@110105201005124568")), true);
        order("e3", "s5", "p6", 1, null, null, false);
        Activity main = start(MainActivity.class);
        // The badges confirm one unpaid order and one order to use before any cancelling.
        waitUntil(() -> text(main, R.id.tv_num_topay).equals("1") && text(main, R.id.tv_num_touse).equals("1"));

        Activity d = open(DingdanDetailActivity.class, paid);
        waitUntil(() -> text(d, R.id.tv_zt).equals("待使用"));
        // The detail's cancel button opens a custom dialog. Its ok view leads to the cancel
        // screen, whose intent is started below.
        d.findViewById(R.id.tv_cancle).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Activity refund = start(DingdanCancelActivity.class, opened(DingdanCancelActivity.class));
        assertEquals("活动退款", text(refund, R.id.tv_title));
        refund.findViewById(R.id.rl_reason3).performClick();
        // Choosing the third reason selects it and leaves the first unselected.
        assertTrue(refund.findViewById(R.id.img_reason3).isSelected() && !refund.findViewById(R.id.img_reason1).isSelected());
        refund.findViewById(R.id.tv_next).performClick();
        // Waits for both the toast and the detail screen, still open behind, to show the refunding
        // status.
        waitUntil(() -> "已提交退款申请，请耐心等候".equals(toast()) && text(d, R.id.tv_zt).equals("退款中"));
        assertTrue(refund.isFinishing());
        // While the refund is in progress, the detail hides its bottom bar, and ll_ins still holds
        // two children.
        assertEquals(View.GONE, d.findViewById(R.id.ll_bottom).getVisibility());
        assertEquals(2, ((LinearLayout) d.findViewById(R.id.ll_ins)).getChildCount());

        Activity unpaidList = list(DingdanListActivity.class, 10);
        // page picks a tab of the list: index 1 holds unpaid orders and index 2 orders to use. The
        // second test shows this holds whatever status the list opened with.
        ListView rows = page(unpaidList, 1);
        waitUntil(() -> rows.getChildCount() == 1);
        Activity cancel = start(DingdanCancelActivity.class, cancelFromRow(rows, 0));
        assertEquals("取消订单", text(cancel, R.id.tv_title));
        cancel.findViewById(R.id.tv_next).performClick();
        // The cancelled order leaves the unpaid tab, so the adapter count drops to zero.
        waitUntil(() -> "取消成功".equals(toast()) && rows.getCount() == 0);
        // Both main badges hide once no order is counted in them.
        waitUntil(() -> main.findViewById(R.id.tv_num_topay).getVisibility() == View.GONE
                && main.findViewById(R.id.tv_num_touse).getVisibility() == View.GONE);

        // Status 100 opens the old-orders list. Both orders are there, with the cancelled one
        // first and the refunding one second.
        Activity old = list(DingdanListOldActivity.class, 100);
        ListView olds = old.findViewById(R.id.listView);
        waitUntil(() -> olds.getChildCount() == 2);
        assertEquals("已取消", text(olds.getChildAt(0), R.id.tv_zt));
        assertEquals("退款中", text(olds.getChildAt(1), R.id.tv_zt));
    }

    @Test
    public void refundAndCancelRules() {
        login(PHONE);
        // Both orders use the same last argument, yet one lands in the to-use tab and the other in
        // the unpaid tab.
        order("e7", "s9", "p12", 1, null, null, false);
        order("e3", "s5", "p6", 1, null, null, false);
        Activity toUse = list(DingdanListActivity.class, 20);
        ListView rows = page(toUse, 2);
        waitUntil(() -> rows.getChildCount() == 1);
        Activity special = start(DingdanCancelActivity.class, cancelFromRow(rows, 0));
        special.findViewById(R.id.tv_next).performClick();
        waitUntil(() -> "特殊商品，购买后不能退换".equals(toast()));

        ListView unpaidRows = page(toUse, 1);
        waitUntil(() -> unpaidRows.getChildCount() == 1);
        // Two cancel intents are captured for the same row before either is submitted. The second
        // submit meets an order whose status has already changed and gets a different toast.
        Intent first = cancelFromRow(unpaidRows, 0), second = cancelFromRow(unpaidRows, 0);
        start(DingdanCancelActivity.class, first).findViewById(R.id.tv_next).performClick();
        waitUntil(() -> "取消成功".equals(toast()));
        start(DingdanCancelActivity.class, second).findViewById(R.id.tv_next).performClick();
        waitUntil(() -> "订单状态已变更".equals(toast()));
    }
}
