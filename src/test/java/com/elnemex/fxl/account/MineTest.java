/*
 * Checks the account tab of MainActivity against data the test creates through the app's own
 * protocol calls: buy places orders and receive claims coupons, each waiting on its Rpc callback.
 * The tab must then show the masked phone, the counts in the order badges and the number of usable
 * coupons. Each entry must start the right screen with the expected status and title extras, which
 * entry reads from the next started Intent. After logout the counts and the stored user are
 * cleared, and an order entry leads to the login screen.
 */
package com.elnemex.fxl.account;

import android.content.Intent;
import android.view.View;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.protocol.MyProtocol;
import com.elnemex.fxl.server.StubServer;
import com.elnemex.fxl.ui.coupon.CouponListActivity;
import com.elnemex.fxl.ui.dingdan.DingdanListActivity;
import com.elnemex.fxl.ui.dingdan.DingdanListOldActivity;
import com.elnemex.fxl.ui.fav.FavListActivity;
import com.elnemex.fxl.ui.login.LoginSnsPhoneActivity;
import com.elnemex.fxl.ui.main.MainActivity;
import com.elnemex.fxl.ui.mine.AboutActivity;
import com.elnemex.fxl.ui.mine.MineShareActivity;
import com.elnemex.fxl.ui.mine.UserSettingActivity;
import com.elnemex.fxl.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import renneren.com.o2o.base.Rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class MineTest extends AccountBase {

    @Test
    public void mineTabShowsTheAccountItsCountsAndEntries() {
        login("13600000005");
        // Four orders are placed and the stub verifies one of them; across the three badges the
        // tab must count them as 2, 1 and 1.
        buy("e1", "s1", "p1");
        buy("e1", "s2", "p3");
        StubServer.verifyOrder(buy("e7", "s9", "p12"));
        buy("e7", "s9", "p12");
        receive("cp1");
        receive("cp2");

        MainActivity main = mineTab();
        // The counts load after the tab shows, so the test waits on the coupon line; the two
        // claimed coupons give the 2.
        waitUntil(() -> "2张优惠券可用".equals(text(main, R.id.tv_coupon_num)));
        assertEquals("136****0005", text(main, R.id.tv_name));
        assertEquals(View.VISIBLE, view(main, R.id.iv_pen).getVisibility());
        assertEquals("2", text(main, R.id.tv_num_topay));
        assertEquals("1", text(main, R.id.tv_num_touse));
        assertEquals("1", text(main, R.id.tv_num_tocom));
        // Each order filter carries its own status code: 0 for all orders, then 10, 20, 60 and
        // 100; the coupon list also gets 10.
        entry(main, R.id.ll_dingdan, DingdanListActivity.class, 0, "全部订单");
        entry(main, R.id.ll_dingdan_topay, DingdanListActivity.class, 10, "待支付");
        entry(main, R.id.ll_dingdan_touse, DingdanListActivity.class, 20, "待使用");
        entry(main, R.id.ll_dingdan_tocom, DingdanListActivity.class, 60, "待评价");
        entry(main, R.id.ll_dingdan_tocancel, DingdanListOldActivity.class, 100, "退款/取消");
        entry(main, R.id.ll_yh, CouponListActivity.class, 10, "我的优惠券");
        // These entries carry neither extra, so they are checked against the -1 default and null.
        entry(main, R.id.ll_fav, FavListActivity.class, -1, null);
        entry(main, R.id.ll_invite, MineShareActivity.class, -1, null);
        entry(main, R.id.ll_header, UserSettingActivity.class, -1, null);
        click(main, R.id.about);
        assertEquals("v1.1.3", text(open(main, AboutActivity.class), R.id.tv_version));

        click(main, R.id.tv_logout);
        waitUntil(() -> "立即登录".equals(text(main, R.id.tv_name)));
        // Once logged out, the logout button and the order badge are hidden and the coupon line is
        // emptied.
        assertEquals(View.GONE, view(main, R.id.tv_logout).getVisibility());
        assertEquals(View.GONE, view(main, R.id.tv_num_topay).getVisibility());
        assertEquals("", text(main, R.id.tv_coupon_num));
        assertNull(SharedPreferencesUtil.getUser());
        // logged out, an order list asks to log in first
        entry(main, R.id.ll_dingdan_topay, LoginSnsPhoneActivity.class, -1, null);
    }

    /**
     * Clicks an entry and checks the Intent it starts: the target class, the "status" extra (-1
     * when absent, the default passed to getIntExtra) and the "title" extra (null when absent).
     */
    static void entry(MainActivity main, int id, Class<?> type, int status, String title) {
        click(main, id);
        Intent intent = next(main);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertEquals(status, intent.getIntExtra("status", -1));
        assertEquals(title, intent.getStringExtra("title"));
    }

    /** Orders one ticket through the app's call; a free one is paid at once. */
    static String buy(String event, String session, String spec) {
        // The callback reports completion through this holder: a non-null order id means the call
        // has answered.
        AtomicReference<String> order = new AtomicReference<>();
        // Passes a fresh Rpc on the test application, the current user's ticket and the session,
        // spec and event ids with a quantity of 1; the callback's third argument is the order id.
        MyProtocol.startPayOrder(new Rpc(RuntimeEnvironment.getApplication()), FragmentBase.getTicket(), "", "", "", "",
                null, session, spec, event, 1, "", "", "2", "1", null, (rr, pay, id, zero) -> order.set(id));
        waitUntil(() -> order.get() != null);
        return order.get();
    }

    static void receive(String coupon) {
        // The holder keeps the RpcResult, so the wait below can tell a success from a failure.
        AtomicReference<Rpc.RpcResult> done = new AtomicReference<>();
        MyProtocol.startReceiveCoupon(new Rpc(RuntimeEnvironment.getApplication()), FragmentBase.getTicket(), coupon, 0, null,
                (rr, c) -> done.set(rr));
        // Only a successful claim ends the wait; a failed claim never counts as done.
        waitUntil(() -> done.get() != null && done.get().isSucceed());
    }
}
