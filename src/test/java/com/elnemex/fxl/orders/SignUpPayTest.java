/*
 * Tests of the sign-up and confirm screens up to the WeChat pay entry. They cover spec and count
 * choice, phone and insured-person checks, coupon choice, free orders, and sold-out choices.
 * Robolectric records the activities the app asks for instead of starting them, so each next
 * screen is started by hand from the intent opened returns. signUp waits for the event to load.
 * confirm goes on to the confirm screen with the default choices. A plain WeChat answer leaves the
 * order unpaid, and paidAnswer marks it successful. Even then, a paid detail needs
 * PaymentNotice.payOrder.
 */
package com.elnemex.fxl.orders;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.server.PaymentNotice;
import com.elnemex.fxl.ui.coupon.CouponListSelActivity;
import com.elnemex.fxl.ui.dingdan.DingdanBaomingActivity;
import com.elnemex.fxl.ui.dingdan.DingdanDetailActivity;
import com.elnemex.fxl.ui.dingdan.DingdanDetailNotpayActivity;
import com.elnemex.fxl.ui.dingdan.DingdanQuerenActivity;
import com.elnemex.fxl.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignUpPayTest extends OrderSteps {

    static Activity signUp(String eventId) {
        Activity a = start(DingdanBaomingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DingdanBaomingActivity.class).putExtra("eventId", eventId));
        // The title fills only after the event has loaded.
        waitUntil(() -> !text(a, R.id.title).isEmpty());
        return a;
    }

    static Activity confirm(String eventId) {
        signUp(eventId).findViewById(R.id.tv_next).performClick();
        return start(DingdanQuerenActivity.class, opened(DingdanQuerenActivity.class));
    }

    @Test
    public void signUpPickCouponAndPayLeavesOrderUnpaid() {
        login(PHONE);
        claim("cp1");
        claim("cp2");
        Activity baoming = signUp("e1");
        // The default is one of the first spec at 99.
        assertEquals("99.0", text(baoming, R.id.tv_total));
        GridView specs = baoming.findViewById(R.id.gv_gg);
        assertEquals(2, specs.getAdapter().getCount());
        // The second spec is sold out, so choosing it only toasts.
        specs.performItemClick(null, 1, 0);
        assertEquals("所选的规格已经售完了", toast());
        // The plus button takes the count to 2, so the total is 2 × 99 = 198.
        baoming.findViewById(R.id.iv_jia).performClick();
        assertEquals("198.0", text(baoming, R.id.tv_total));
        baoming.findViewById(R.id.tv_next).performClick();

        Activity queren = start(DingdanQuerenActivity.class, opened(DingdanQuerenActivity.class));
        assertTrue(text(queren, R.id.tv_cc).endsWith("上午 10:00-12:00"));
        assertEquals("¥198", text(queren, R.id.tv_last));
        View q = queren.getWindow().getDecorView();
        // A seven-digit phone number is rejected before anything is sent.
        type(q, R.id.et_phone, "1380000");
        queren.findViewById(R.id.ll_next).performClick();
        assertEquals("请输入正确的手机号", toast());
        type(q, R.id.et_phone, PHONE);

        queren.findViewById(R.id.tv_coupon).performClick();
        Intent ask = opened(CouponListSelActivity.class);
        Activity sel = start(CouponListSelActivity.class, ask);
        ListView coupons = sel.findViewById(R.id.listView);
        // Both claimed coupons fit this order.
        waitUntil(() -> coupons.getChildCount() == 2);
        assertEquals("陶艺课立减20元", text(coupons.getChildAt(0), R.id.tv_type));
        coupons.performItemClick(coupons.getChildAt(0), 0, 0);
        // The choice screen's result is handed back to the confirm screen, as the system would do.
        shadowOf(queren).receiveResult(ask, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
        assertEquals("20元", text(queren, R.id.tv_coupon));
        // 198 - 20 = 178.
        assertEquals("¥178", text(queren, R.id.tv_last));

        queren.findViewById(R.id.ll_next).performClick();
        // The plain WeChat answer does not pay. The app then opens the not-pay detail, whose total
        // is 178.
        start(WXPayEntryActivity.class, opened(WXPayEntryActivity.class));
        Activity unpaid = start(DingdanDetailNotpayActivity.class, opened(DingdanDetailNotpayActivity.class));
        waitUntil(() -> text(unpaid, R.id.tv_total).equals("178元"));
        assertEquals("待支付", text(unpaid, R.id.tv_zt));
        // The sign-up screen has closed, so going back does not reach it.
        assertTrue(baoming.isFinishing());
    }

    @Test
    public void freeOrderIsPaidAtOnceAndAPaidAnswerOpensTheDetail() {
        login(PHONE);
        // e7 is free, so confirming skips WeChat and opens the detail with a success toast.
        confirm("e7").findViewById(R.id.ll_next).performClick();
        Intent detail = opened(DingdanDetailActivity.class);
        assertEquals("购买成功", toast());
        Activity free = start(DingdanDetailActivity.class, detail);
        waitUntil(() -> text(free, R.id.tv_zt).equals("待使用"));

        Activity queren = confirm("e3");
        queren.findViewById(R.id.ll_next).performClick();
        // A successful answer opens the detail with justPay and closes the confirm screen.
        start(WXPayEntryActivity.class, paidAnswer(opened(WXPayEntryActivity.class)));
        detail = opened(DingdanDetailActivity.class);
        assertTrue(detail.getBooleanExtra("justPay", false) && queren.isFinishing());
        // The server still counts the order as unpaid until the payment notice arrives, so the
        // notice is sent before the detail loads.
        PaymentNotice.payOrder(detail.getStringExtra("orderId"));
        Activity paid = start(DingdanDetailActivity.class, detail);
        waitUntil(() -> text(paid, R.id.tv_zt).equals("待使用"));
        assertEquals("小小科学家实验室", text(paid, R.id.tv_title));
    }

    @Test
    public void soldOutChoicesAreNotOffered() {
        login(PHONE);
        // After 20 of p1 are ordered, the sign-up grid offers only one spec instead of two.
        order("e1", "s1", "p1", 20, null, null, false);
        Activity b = signUp("e1");
        waitUntil(() -> text(b, R.id.tv_total).equals("99.0"));
        assertEquals(1, ((GridView) b.findViewById(R.id.gv_gg)).getAdapter().getCount());
        // The count is already 1, so minus is refused.
        b.findViewById(R.id.iv_jian).performClick();
        assertEquals("这已经最小了", toast());

        Activity full = signUp("e2");
        ((GridView) full.findViewById(R.id.gv_cc)).performItemClick(null, 1, 1);
        full.findViewById(R.id.iv_jia).performClick();
        assertEquals("已经不能再加了", toast());
        full.findViewById(R.id.tv_next).performClick();
        assertEquals("请先选择场次和套餐", toast());
    }

    @Test
    public void contactsAndInsuredPersonsAreChecked() {
        login(PHONE);
        Activity q = confirm("e4");
        View first = ((LinearLayout) q.findViewById(R.id.ll_ins)).getChildAt(0);
        // Each row holds a name, an id and the expected toast. The last row fills the first person
        // correctly, so its toast refers to the empty second person.
        String[][] cases = {{"", "", "请输入姓名"}, {"张", "", "姓名长度应该为2到12位"}, {"张三", "", "请输入身份证号"},
                {"张三", "110105199003071230", "身份证无效，不是合法的身份证号码"}, {"张三", "110105199003071239", "请输入姓名"}};
        for (String[] c : cases) {
            type(first, R.id.et_per_name, c[0]);
            type(first, R.id.et_per_id, c[1]);
            q.findViewById(R.id.ll_next).performClick();
            assertEquals(c[2], toast());
        }
        View second = ((LinearLayout) q.findViewById(R.id.ll_ins)).getChildAt(1);
        type(second, R.id.et_per_name, "张小三");
        type(second, R.id.et_per_id, "110105201005124568");
        q.findViewById(R.id.ll_next).performClick();
        // With both persons valid, the order goes on to WeChat.
        opened(WXPayEntryActivity.class);

        confirm("e6").findViewById(R.id.ll_next).performClick();
        // e6 asks for a name and an address instead.
        assertEquals("请输入姓名和地址信息", toast());
    }
}
