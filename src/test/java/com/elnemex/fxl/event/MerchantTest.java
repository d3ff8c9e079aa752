/*
 * Checks the merchant screen: its header, its ongoing and ended event tabs, opening an event,
 * favouring after login, and sharing. It also covers the missing share app, a merchant with no
 * ended events, and an unknown merchant. Everything sits in one list: header reads row 0, tab
 * drives the strip in row 1, and events begin at row 2. openMerchant waits until the header has a
 * title or the screen is finishing.
 */
package com.elnemex.fxl.event;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.ui.event.EventDetailActivity;
import com.elnemex.fxl.ui.login.LoginSnsPhoneActivity;
import com.elnemex.fxl.ui.merchant.MerDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MerchantTest extends EventTestBase {

    static MerDetailActivity openMerchant(String merchantId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MerDetailActivity.class).putExtra("merchantId", merchantId);
        MerDetailActivity a = start(MerDetailActivity.class, i);
        // The finishing check lets the unknown-merchant case return instead of waiting forever for
        // a title.
        waitUntil(() -> a.isFinishing() || !text(header(a), R.id.tv_title).isEmpty());
        return a;
    }

    /** The merchant's own header, the first row of its list. */
    static View header(MerDetailActivity a) {
        return row(a.findViewById(R.id.listView), 0);
    }

    static void tab(MerDetailActivity a, int position) {
        // The tab strip is in the list's second row; position 0 shows ongoing events and 1 shows
        // ended ones, with the position also passed as the id.
        View strip = row(a.findViewById(R.id.listView), 1).findViewById(R.id.hlv);
        ((AdapterView<?>) strip).performItemClick(null, position, position);
    }

    @Test
    public void viewFavouriteShareAndOpenEvent() {
        MerDetailActivity a = openMerchant("m1");
        ListView list = a.findViewById(R.id.listView);
        assertEquals("泥巴工坊亲子空间", text(header(a), R.id.tv_title));
        assertEquals("专注亲子手作十年的创意空间。", text(header(a), R.id.tv_content));
        assertEquals("收藏商家", text(header(a), R.id.tv_fav));
        // two ongoing events, one ended
        assertEquals(2, items(list));
        assertEquals("周末陶艺手作课", text(row(list, 2), R.id.tv_title));
        assertEquals("原价：¥128", text(row(list, 2), R.id.tv_or_price));
        // The ended tab holds one event, e10, and tapping it passes that id on.
        tab(a, 1);
        assertEquals(1, items(list));
        assertEquals("春日风筝节", text(row(list, 2), R.id.tv_title));
        list.performItemClick(row(list, 2), 2, 2);
        Intent event = next(a);
        assertEquals(EventDetailActivity.class.getName(), event.getComponent().getClassName());
        assertEquals("e10", event.getStringExtra("eventId"));

        // While logged out, favouring opens the login screen; after login, the label flips once
        // the server confirms.
        header(a).findViewById(R.id.tv_fav).performClick();
        assertEquals(LoginSnsPhoneActivity.class.getName(), next(a).getComponent().getClassName());
        login("13800000001");
        header(a).findViewById(R.id.tv_fav).performClick();
        waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("取消收藏", text(header(a), R.id.tv_fav));
        // kept by the server: opened again, it shows favoured
        assertEquals("取消收藏", text(header(openMerchant("m1")), R.id.tv_fav));

        installWeChat();
        // rl_right opens the share panel in its own window.
        a.findViewById(R.id.rl_right).performClick();
        waitUntil(() -> shown(R.id.ll_share_to_moments) != null);
        shown(R.id.ll_share_to_moments).performClick();
        waitUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void noWeChatNoEndedEventsUnknownMerchant() {
        MerDetailActivity a = openMerchant("m3");
        // m3 has no ended events, so the ended tab is empty.
        tab(a, 1);
        assertEquals(0, items(a.findViewById(R.id.listView)));
        // This test never calls installWeChat, so picking a share target is refused with a toast.
        a.findViewById(R.id.rl_right).performClick();
        waitUntil(() -> shown(R.id.ll_share_to_friend) != null);
        shown(R.id.ll_share_to_friend).performClick();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        MerDetailActivity unknown = openMerchant("m99");
        // An unknown merchant closes its screen with a toast.
        assertTrue(unknown.isFinishing());
        assertEquals("商家不存在", ShadowToast.getTextOfLatestToast());
    }
}
