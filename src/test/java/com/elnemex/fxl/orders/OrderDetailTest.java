/*
 * Tests of the order detail screen as an order moves through its states. A paid order shows a
 * share-coupon dialog, a ticket card with a manual code and QR, and a refund prompt. A free order
 * shows a ticket number and refuses refunds, and after StubServer.verifyOrder it offers a review.
 * An unpaid order is forwarded to the not-pay screen, and an unknown id closes the screen. Orders
 * are placed through OrderSteps.order, and the screen's fragment fields are reached by reflection
 * with getField, so they depend on those field names.
 */
package com.elnemex.fxl.orders;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.Event;
import com.elnemex.fxl.model.OrderDTO;
import com.elnemex.fxl.server.StubServer;
import com.elnemex.fxl.ui.comment.CreateCommentActivity;
import com.elnemex.fxl.ui.dingdan.DingdanCancelActivity;
import com.elnemex.fxl.ui.dingdan.DingdanDetailActivity;
import com.elnemex.fxl.ui.dingdan.DingdanDetailNotpayActivity;
import com.elnemex.fxl.ui.event.EventDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

public class OrderDetailTest extends OrderSteps {

    @Test
    public void paidOrderShowsItsTicketAndOffersACouponToShare() {
        login(PHONE);
        // paid is true, so PaymentNotice marks the order paid and the detail shows 待使用.
        String id = order("e1", "s1", "p1", 2, null, null, true);
        // justPay makes the screen open the share-coupon dialog, so the wait covers both the
        // status and the dialog.
        Activity d = start(DingdanDetailActivity.class, intent(DingdanDetailActivity.class, id).putExtra("justPay", true));
        waitUntil(() -> text(d, R.id.tv_zt).equals("待使用") && ShadowDialog.getLatestDialog() != null);
        // Count 2 at 99 each.
        assertEquals("99元 X 2", text(d, R.id.tv_price_num));
        assertEquals("下单成功！分享给好友，一起领取陶艺课优惠券", dialogText(R.id.tv_red));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_next).performClick();
        // The share dialog and its friend row are private fields read by reflection.
        View friends = getField(getField(fragment(d), "weixinShareDialog"), "ll_share_to_friend");
        friends.performClick();
        // No WeChat package is installed, so the first share attempt only toasts.
        assertEquals("未安装微信", toast());
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering a package under WeChat's name with the shadow package manager lets the
        // second click go on to a share.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        friends.performClick();
        waitUntil(() -> "分享成功".equals(toast()));

        // On a paid order, tv_ok opens the ticket card popup.
        d.findViewById(R.id.tv_ok).performClick();
        View card = getField(fragment(d), "cardPopView");
        // A paid ticket shows an eight-digit manual code and a QR image.
        assertTrue(text(card, R.id.tv_card_id).matches("手动核销码：\\d{8}"));
        assertNotNull(((ImageView) card.findViewById(R.id.iv_card_qr)).getDrawable());

        // On a paid order, tv_cancle asks to confirm a refund. Confirming opens the cancel screen
        // with the order itself as a serialised extra.
        d.findViewById(R.id.tv_cancle).performClick();
        assertEquals("确定申请退款?", dialogText(R.id.tv_title));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(id, ((OrderDTO) opened(DingdanCancelActivity.class).getSerializableExtra("order")).getOrderId());
    }

    @Test
    public void detailFollowsTheOrderStatus() {
        login(PHONE);
        // Passing false for paid still gives 待使用 below, because this free order counts as paid at
        // once.
        String free = order("e7", "s9", "p12", 1, null, null, false);
        // The card extra opens the ticket card without a tap.
        Activity d = start(DingdanDetailActivity.class, intent(DingdanDetailActivity.class, free).putExtra("card", true));
        waitUntil(() -> text(d, R.id.tv_zt).equals("待使用"));
        View card = getField(fragment(d), "cardPopView");
        // This ticket shows a ticket number and the person row without a QR, unlike the paid
        // ticket above.
        assertTrue(text(card, R.id.tv_card_id).startsWith("票号:"));
        assertEquals(View.VISIBLE, card.findViewById(R.id.ll_man).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.iv_card_qr).getVisibility());
        d.findViewById(R.id.tv_cancle).performClick();
        // A refund here is refused with the special-goods message.
        assertTrue(dialogText(R.id.tv_title).startsWith("您购买的为特殊商品，购买后不能退换。"));

        // Verifying the order moves it to 待评价. The screen is started again to load the new state.
        StubServer.verifyOrder(free);
        Activity done = open(DingdanDetailActivity.class, free);
        waitUntil(() -> text(done, R.id.tv_zt).equals("待评价"));
        // In the to-review state the two buttons change roles: tv_ok opens the comment screen and
        // tv_cancle opens the event.
        done.findViewById(R.id.tv_ok).performClick();
        assertEquals(free, opened(CreateCommentActivity.class).getStringExtra("orderId"));
        done.findViewById(R.id.tv_cancle).performClick();
        assertEquals("e7", opened(EventDetailActivity.class).getStringExtra("eventId"));

        String unpaid = order("e3", "s5", "p6", 1, null, null, false);
        // An unpaid order is forwarded to the not-pay screen, and the detail screen finishes
        // itself.
        Activity bounced = open(DingdanDetailActivity.class, unpaid);
        assertEquals(unpaid, opened(DingdanDetailNotpayActivity.class).getStringExtra("orderId"));
        assertTrue(bounced.isFinishing());

        // o999 is not known to the server, so the screen toasts and closes.
        Activity missing = open(DingdanDetailActivity.class, "o999");
        waitUntil(() -> "订单不存在".equals(toast()));
        assertTrue(missing.isFinishing());
    }

    /** An order with insured persons lists each once, however often its detail is loaded again. */
    @Test
    public void insuredPersonsListedOnceAfterAReload() {
        login(PHONE);
        // Each insured person is passed as name@id.
        String id = order("e4", "s6", "p7", 1, null,
                new ArrayList<>(Arrays.asList("张三@110105199003071239", "张小三@110105201005124568")), true);
        Activity d = open(DingdanDetailActivity.class, id);
        waitUntil(() -> text(d, R.id.tv_zt).equals("待使用"));
        StubServer.verifyOrder(id);
        // Posting OrderStateChangedEvent makes the open screen reload the verified order without
        // being restarted.
        EventBus.getDefault().post(new Event.OrderStateChangedEvent());
        waitUntil(() -> text(d, R.id.tv_zt).equals("待评价"));
        LinearLayout rows = d.findViewById(R.id.ll_ins);
        // Two rows remain after the second load, not four, so the reload replaces the rows instead
        // of adding to them.
        assertEquals(2, rows.getChildCount());
        assertEquals("张小三", text(rows.getChildAt(1), R.id.et_per_name));
    }
}
