/*
 * Tests of the not-pay detail screen: paying again, cancelling, and the pay link. A pay extra of 1
 * starts WeChat at once. Both tests clear a field after the app has handed off to WeChat and check
 * that it is back after WeChat answers. A plain answer keeps the screen open. A successful answer
 * closes it and opens the detail with justPay.
 */
package com.elnemex.fxl.orders;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.elnemex.fxl.R;
import com.elnemex.fxl.ui.dingdan.DingdanDetailActivity;
import com.elnemex.fxl.ui.dingdan.DingdanDetailNotpayActivity;
import com.elnemex.fxl.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UnpaidOrderTest extends OrderSteps {

    @Test
    public void payAgainThenCancel() {
        login(PHONE);
        Activity n = open(DingdanDetailNotpayActivity.class, order("e1", "s2", "p3", 2, null, null, false));
        View v = n.getWindow().getDecorView();
        // Two at 99 each gives 198.
        waitUntil(() -> text(n, R.id.tv_total).equals("198元"));
        assertEquals("待支付", text(n, R.id.tv_zt));
        type(v, R.id.et_remark, "两位小朋友");
        n.findViewById(R.id.tv_ok).performClick();
        Intent wx = opened(WXPayEntryActivity.class);
        // The remark is cleared after pay was pressed. After the plain answer, it shows the text
        // it had when pay was pressed, and the screen stays open.
        type(v, R.id.et_remark, "");
        start(WXPayEntryActivity.class, wx);
        waitUntil(() -> text(n, R.id.et_remark).equals("两位小朋友"));
        assertFalse(n.isFinishing());

        n.findViewById(R.id.tv_cancle).performClick();
        assertEquals("确定取消订单?", dialogText(R.id.tv_title));
        // Confirming the cancel opens the detail, which shows the order as 已取消.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Intent shown = opened(DingdanDetailActivity.class);
        assertEquals("取消成功", toast());
        assertTrue(n.isFinishing());
        Activity d = start(DingdanDetailActivity.class, shown);
        waitUntil(() -> text(d, R.id.tv_zt).equals("已取消"));
    }

    @Test
    public void payLinkPaysOnceAndKeepsTheInsuredPersons() {
        login(PHONE);
        String id = order("e4", "s6", "p7", 1, null,
                new ArrayList<>(Arrays.asList("张三@110105199003071239", "张小三@110105201005124568")), false);
        // pay 1 starts WeChat without a tap, and the rows keep the two insured persons.
        Activity n = start(DingdanDetailNotpayActivity.class, intent(DingdanDetailNotpayActivity.class, id).putExtra("pay", 1));
        Intent wx = opened(WXPayEntryActivity.class);
        LinearLayout rows = n.findViewById(R.id.ll_ins);
        assertEquals("张小三", text(rows.getChildAt(1), R.id.et_per_name));
        // The cleared name is back after the answer, and there are still two rows, not four.
        type(rows.getChildAt(1), R.id.et_per_name, "");
        start(WXPayEntryActivity.class, wx);
        waitUntil(() -> text(rows.getChildAt(1), R.id.et_per_name).equals("张小三"));
        assertEquals(2, rows.getChildCount());

        type(rows.getChildAt(0), R.id.et_per_name, "");
        // With the first name empty, payment is blocked before WeChat is asked.
        n.findViewById(R.id.tv_ok).performClick();
        assertEquals("请输入姓名", toast());

        type(rows.getChildAt(0), R.id.et_per_name, "张三");
        n.findViewById(R.id.tv_ok).performClick();
        start(WXPayEntryActivity.class, paidAnswer(opened(WXPayEntryActivity.class)));
        Intent paid = opened(DingdanDetailActivity.class);
        assertEquals(id, paid.getStringExtra("orderId"));
        assertTrue(paid.getBooleanExtra("justPay", false) && n.isFinishing());
    }
}
