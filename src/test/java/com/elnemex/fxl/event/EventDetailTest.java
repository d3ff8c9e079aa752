/*
 * Checks the event detail screen against the stub server's events. For e1 it covers what the
 * screen shows and what is reachable from it: favouring, recommending, sharing, dialling, map,
 * merchant, comments, consults and buying. It also covers coupon claims and the ended, phone-less,
 * broken-image and unknown events. opened taps a view and returns the class of the activity that
 * tap started, read through next. Login is needed partway through, and favourite, recommend and
 * coupon state carry forward within a test.
 */
package com.elnemex.fxl.event;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.daimajia.slider.library.SliderLayout;
import com.elnemex.fxl.R;
import com.elnemex.fxl.model.ShopInsider;
import com.elnemex.fxl.ui.dingdan.DingdanBaomingActivity;
import com.elnemex.fxl.ui.event.EventDetailActivity;
import com.elnemex.fxl.ui.event.EventDetailCommActivity;
import com.elnemex.fxl.ui.event.EventDetailRecActivity;
import com.elnemex.fxl.ui.login.LoginSnsPhoneActivity;
import com.elnemex.fxl.ui.map.MapUserActivity;
import com.elnemex.fxl.ui.merchant.MerDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EventDetailTest extends EventTestBase {

    static String opened(EventDetailActivity a, int id) {
        a.findViewById(id).performClick();
        // next returns the intent the tap started, so this only works for views that start an
        // activity.
        return next(a).getComponent().getClassName();
    }

    @Test
    public void viewEventAndActOnIt() {
        EventDetailActivity a = openEvent("e1");
        assertEquals("周末陶艺手作课", text(a, R.id.tv_title));
        assertEquals("¥99", text(a, R.id.tv_price));
        assertEquals("¥128", text(a, R.id.tv_or_price));
        assertEquals("泥巴工坊亲子空间", text(a, R.id.tv_mer));
        assertEquals("立即购买", text(a, R.id.tv_buy));
        // The slider shows one indicator dot per image, and e1 has two images.
        assertEquals(2, ((SliderLayout) a.findViewById(R.id.slider)).getPagerIndicator().getChildCount());
        // time, place, age, prices (one row per spec) and notes
        ListView infos = a.findViewById(R.id.lv_infos);
        assertEquals(5, infos.getCount());
        assertEquals("费用说明", text(row(infos, 3), R.id.tv_title));
        // The prices row, row 3, holds one child per spec, two for e1.
        assertEquals(2, ((android.view.ViewGroup) row(infos, 3).findViewById(R.id.ll_container)).getChildCount());
        // 5 comments and 4 consults: three of each and a footer to the rest
        ListView com = a.findViewById(R.id.lv_com), rec = a.findViewById(R.id.lv_rec);
        // Each preview shows three rows plus a footer, so both lists count 4 even though e1 has
        // five comments and four consults.
        assertEquals(4, com.getCount());
        assertEquals("豆豆妈", text(row(com, 0), R.id.tv_name));
        assertEquals("查看更多评论", text(row(com, 3), R.id.tv));
        assertEquals(4, rec.getCount());
        assertEquals("查看更多咨询", text(row(rec, 3), R.id.tv));
        assertEquals("满50元可使用", text(a, R.id.tv_coup1));

        // logged out, favouring opens the login
        assertEquals(LoginSnsPhoneActivity.class.getName(), opened(a, R.id.mtvwt));
        login("13800000001");
        // Once logged in, the same view toggles the favourite, and its icon glyph switches only
        // after the server's toast confirms.
        a.findViewById(R.id.mtvwt).performClick();
        waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("\ue609", text(a, R.id.mtvwt));
        a.findViewById(R.id.mtvwt).performClick();
        waitUntil(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("\ue60a", text(a, R.id.mtvwt));

        a.findViewById(R.id.tv_tuijian).performClick();
        // One tap raises the recommend count to 129; a second tap is refused with a toast.
        waitUntil(() -> "129人推荐".equals(text(a, R.id.tv_tuijian)));
        a.findViewById(R.id.tv_tuijian).performClick();
        assertEquals("您已经赞过了", ShadowToast.getTextOfLatestToast());

        // installWeChat registers the share target's package, so sharing offers it; the share
        // panel sits in its own window, which shown finds.
        installWeChat();
        a.findViewById(R.id.tv_share).performClick();
        waitUntil(() -> shown(R.id.ll_share_to_friend) != null);
        shown(R.id.ll_share_to_friend).performClick();
        waitUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

        a.findViewById(R.id.tv_phone).performClick();
        // Dialling asks for confirmation first, and OK fires ACTION_DIAL, not a call, with the
        // number as a tel: URI.
        assertEquals("您确定要拨打电话：010-65550101吗？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_title));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Intent dial = next(a);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-65550101", dial.getDataString());

        a.findViewById(R.id.ll_place).performClick();
        Intent map = next(a);
        assertEquals(MapUserActivity.class.getName(), map.getComponent().getClassName());
        // The map screen gets the whole shop as a serializable extra, address included.
        assertEquals("北京市朝阳区三里屯路19号", ((ShopInsider) map.getSerializableExtra("shop")).address);
        a.findViewById(R.id.ll_mer).performClick();
        Intent mer = next(a);
        assertEquals(MerDetailActivity.class.getName(), mer.getComponent().getClassName());
        assertEquals("m1", mer.getStringExtra("merchantId"));
        // Row 3 of the comment preview is the footer, and it opens the full list.
        row(com, 3).performClick();
        assertEquals(EventDetailCommActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals(EventDetailRecActivity.class.getName(), opened(a, R.id.tv_consult));
        assertEquals(DingdanBaomingActivity.class.getName(), opened(a, R.id.tv_buy));
    }

    @Test
    public void couponClaims() {
        EventDetailActivity a = openEvent("e1");
        a.findViewById(R.id.ll_cou).performClick();
        // The coupons appear in a popup window, so the list is found through shown rather than the
        // activity.
        ListView coupons = (ListView) shown(R.id.listView);
        // one coupon for this event only, two for all; the last is all given out
        assertEquals(3, coupons.getCount());
        // The tag shows on row 2, the coupon that is all given out.
        assertEquals(View.VISIBLE, row(coupons, 2).findViewById(R.id.iv_tag).getVisibility());
        // Position 0 is claimed with a null view while logged out, which opens the login screen.
        coupons.performItemClick(null, 0, 0);
        assertEquals(LoginSnsPhoneActivity.class.getName(), next(a).getComponent().getClassName());
        login("13800000001");
        // an exhausted coupon is not asked for: the list stays
        coupons.performItemClick(null, 2, 0);
        // The wait gives any request time to land before checking that the list is still showing.
        idle(300);
        assertTrue(coupons.isShown());
        coupons.performItemClick(null, 0, 0);
        // A successful claim closes the popup; when it is reopened, the tag marks row 0 as well,
        // and row 1 still has none.
        waitUntil(() -> !coupons.isShown());
        a.findViewById(R.id.ll_cou).performClick();
        assertEquals(View.VISIBLE, row(coupons, 0).findViewById(R.id.iv_tag).getVisibility());
        assertEquals(View.GONE, row(coupons, 1).findViewById(R.id.iv_tag).getVisibility());
    }

    @Test
    public void otherEventsAndUnknownOne() {
        // an ended event cannot be bought; it has no comments yet
        EventDetailActivity ended = openEvent("e10");
        // The ended e10 replaces the buy label, and its empty comment section shows the
        // placeholder.
        assertEquals("活动已结束", text(ended, R.id.tv_buy));
        waitUntil(() -> ended.findViewById(R.id.ll_none_com).getVisibility() == View.VISIBLE);
        // a merchant without a phone: the service number is dialled
        EventDetailActivity noPhone = openEvent("e9");
        noPhone.findViewById(R.id.tv_phone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // e9's merchant has no phone, so confirming dials the service number instead.
        assertEquals("tel:010-55550100", next(noPhone).getDataString());
        // an image without a URL is left out, the ones after it stay
        assertEquals(3, ((SliderLayout) openEvent("e4").findViewById(R.id.slider)).getPagerIndicator().getChildCount());
        EventDetailActivity unknown = openEvent("e99");
        // openEvent stops waiting when the screen is finishing, which is how the unknown e99 ends,
        // with a toast.
        assertTrue(unknown.isFinishing());
        assertEquals("活动不存在", ShadowToast.getTextOfLatestToast());
    }
}
