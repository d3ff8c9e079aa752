package com.elnemex.fxl.orders;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.server.StubServer;
import com.elnemex.fxl.ui.coupon.CouponListSelActivity;
import com.elnemex.fxl.ui.dingdan.DingdanBaomingActivity;
import com.elnemex.fxl.ui.dingdan.DingdanDetailActivity;
import com.elnemex.fxl.ui.dingdan.DingdanDetailNotpayActivity;
import com.elnemex.fxl.ui.dingdan.DingdanQuerenActivity;
import com.elnemex.fxl.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignUpPayTest extends OrderSteps {

    static Activity signUp(String eventId) {
        Activity a = start(DingdanBaomingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DingdanBaomingActivity.class).putExtra("eventId", eventId));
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
        assertEquals("周末陶艺手作课", text(baoming, R.id.title));
        assertEquals("99.0", text(baoming, R.id.tv_total));
        GridView specs = baoming.findViewById(R.id.gv_gg);
        assertEquals(2, specs.getAdapter().getCount());
        specs.performItemClick(null, 1, 0);
        assertEquals("所选的规格已经售完了", toast());
        baoming.findViewById(R.id.iv_jia).performClick();
        assertEquals("198.0", text(baoming, R.id.tv_total));
        baoming.findViewById(R.id.tv_next).performClick();

        Activity queren = start(DingdanQuerenActivity.class, opened(DingdanQuerenActivity.class));
        assertTrue(text(queren, R.id.tv_cc).endsWith("上午 10:00-12:00"));
        assertEquals("1大1小", text(queren, R.id.tv_gg));
        assertEquals("¥198", text(queren, R.id.tv_last));
        ((TextView) queren.findViewById(R.id.et_phone)).setText("1380000");
        queren.findViewById(R.id.ll_next).performClick();
        assertEquals("请输入正确的手机号", toast());
        ((TextView) queren.findViewById(R.id.et_phone)).setText(PHONE);

        queren.findViewById(R.id.tv_coupon).performClick();
        Intent ask = opened(CouponListSelActivity.class);
        Activity sel = start(CouponListSelActivity.class, ask);
        ListView coupons = sel.findViewById(R.id.listView);
        waitUntil(() -> coupons.getChildCount() == 2);
        assertEquals("新人立减10元", ((TextView) coupons.getChildAt(1).findViewById(R.id.tv_type)).getText().toString());
        coupons.performItemClick(coupons.getChildAt(1), 1, 1);
        shadowOf(queren).receiveResult(ask, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
        assertEquals("10元", text(queren, R.id.tv_coupon));
        assertEquals("¥188", text(queren, R.id.tv_last));

        queren.findViewById(R.id.ll_next).performClick();
        start(WXPayEntryActivity.class, opened(WXPayEntryActivity.class));
        Activity unpaid = start(DingdanDetailNotpayActivity.class, opened(DingdanDetailNotpayActivity.class));
        waitUntil(() -> text(unpaid, R.id.tv_total).equals("188元"));
        assertEquals("待支付", text(unpaid, R.id.tv_zt));
        assertEquals("10元", text(unpaid, R.id.tv_coupon));
        assertEquals("99元 X 2", text(unpaid, R.id.tv_price_num));
        assertTrue(baoming.isFinishing());
    }

    @Test
    public void freeOrderIsPaidAtOnceAndAPaidAnswerOpensTheDetail() {
        login(PHONE);
        Activity free = confirm("e7");
        free.findViewById(R.id.ll_next).performClick();
        Intent detail = opened(DingdanDetailActivity.class);
        assertEquals("购买成功", toast());
        assertTrue(detail.getBooleanExtra("justPay", false));
        Activity paid = start(DingdanDetailActivity.class, detail);
        waitUntil(() -> text(paid, R.id.tv_zt).equals("待使用"));

        WXAPIFactory.payErrCode = 0;
        try {
            Activity queren = confirm("e3");
            queren.findViewById(R.id.ll_next).performClick();
            start(WXPayEntryActivity.class, opened(WXPayEntryActivity.class));
            detail = opened(DingdanDetailActivity.class);
            assertTrue(detail.getBooleanExtra("justPay", false));
            StubServer.payOrder(detail.getStringExtra("orderId"));
            Activity shown = start(DingdanDetailActivity.class, detail);
            waitUntil(() -> text(shown, R.id.tv_zt).equals("待使用"));
            assertEquals("小小科学家实验室", text(shown, R.id.tv_title));
            assertTrue(queren.isFinishing());
        } finally {
            WXAPIFactory.payErrCode = -2;
        }
    }

    @Test
    public void soldOutChoicesAreNotOffered() {
        login(PHONE);
        order("e1", "s1", "p1", 20, null, null, false);
        Activity b = signUp("e1");
        waitUntil(() -> text(b, R.id.tv_total).equals("99.0"));
        assertEquals(1, ((GridView) b.findViewById(R.id.gv_gg)).getAdapter().getCount());
        b.findViewById(R.id.iv_jian).performClick();
        assertEquals("这已经最小了", toast());

        Activity full = signUp("e2");
        ((GridView) full.findViewById(R.id.gv_cc)).performItemClick(null, 1, 1);
        full.findViewById(R.id.iv_jia).performClick();
        assertEquals("已经不能再加了", toast());
        full.findViewById(R.id.tv_next).performClick();
        assertEquals("请先选择场次和套餐", toast());
    }

    static void person(LinearLayout rows, int i, String name, String id) {
        ((TextView) rows.getChildAt(i).findViewById(R.id.et_per_name)).setText(name);
        ((TextView) rows.getChildAt(i).findViewById(R.id.et_per_id)).setText(id);
    }

    @Test
    public void contactsAndInsuredPersonsAreChecked() {
        login(PHONE);
        Activity q = confirm("e4");
        LinearLayout rows = q.findViewById(R.id.ll_ins);
        assertEquals(2, rows.getChildCount());
        View next = q.findViewById(R.id.ll_next);
        String[][] cases = {{"", "", "请输入姓名"}, {"张", "", "姓名长度应该为2到12位"}, {"张三", "", "请输入身份证号"},
                {"张三", "110105199003071230", "身份证无效，不是合法的身份证号码"}, {"张三", "1101051990", "身份证号码应为15位或18位"}};
        for (String[] c : cases) {
            person(rows, 0, c[0], c[1]);
            next.performClick();
            assertEquals(c[2], toast());
        }
        person(rows, 0, "张三", "110105199003071239");
        next.performClick();
        assertEquals("请输入姓名", toast());
        person(rows, 1, "张小三", "110105201005124568");
        next.performClick();
        opened(WXPayEntryActivity.class);

        Activity mailed = confirm("e6");
        mailed.findViewById(R.id.ll_next).performClick();
        assertEquals("请输入姓名和地址信息", toast());
    }
}
