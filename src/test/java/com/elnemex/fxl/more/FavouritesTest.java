/*
 * Drives the favourites screen against the stub server. The favourite helper creates favourites
 * through the same protocol calls the detail screens use, and it reads the ticket from
 * FragmentBase.mUser, so each test logs in before calling it. The screen is then reached from the
 * mine tab, and both of its tabs are checked row by row and page by page. The second test checks
 * two cases: a refresh reloads from the first page, and a refresh rejected after the server reset
 * keeps the loaded rows while sending the user to log in.
 */
package com.elnemex.fxl.more;

import android.content.Intent;
import android.widget.ListView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.protocol.MyProtocol;
import com.elnemex.fxl.server.StubServer;
import com.elnemex.fxl.ui.event.EventDetailActivity;
import com.elnemex.fxl.ui.fav.EventFavListFragment;
import com.elnemex.fxl.ui.fav.FavListActivity;
import com.elnemex.fxl.ui.fav.MerchantFavListFragment;
import com.elnemex.fxl.ui.login.LoginSnsPhoneActivity;
import com.elnemex.fxl.ui.main.MainActivity;
import com.elnemex.fxl.ui.main.MineFragment;
import com.elnemex.fxl.ui.merchant.MerDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import renneren.com.o2o.base.Rpc;

import static org.junit.Assert.assertEquals;

public class FavouritesTest extends MoreTestBase {

    /** Favourites as the detail screens' heart buttons make them, oldest first. */
    static void favourite(String... ids) {
        Rpc rpc = new Rpc(RuntimeEnvironment.getApplication());
        // A single counter serves all ids. It is reset after each reply, so every wait sees only
        // the reply to its own request.
        AtomicInteger done = new AtomicInteger();
        for (String id : ids) {
            MyProtocol.FaveriteEventListener l = (rr, fav) -> done.incrementAndGet();
            // Ids starting with "e" go to the event call, and every other id goes to the merchant
            // call.
            if (id.startsWith("e")) MyProtocol.startFaveriteEvent(rpc, FragmentBase.mUser.getTicket(), id, null, l);
            else MyProtocol.startFavoriteMerchant(rpc, FragmentBase.mUser.getTicket(), id, null, l);
            // Each reply is awaited before the next request is sent, so the server stores
            // favourites in argument order. The list assertions depend on this order: in the first
            // test, e1 is the oldest favourite and shows last on the events tab.
            waitUntil(() -> done.get() == 1);
            done.set(0);
        }
    }

    @Test
    public void bothTabsPageByPageEachRowOpensItsScreen() {
        MainActivity main = start(MainActivity.class);
        MineFragment mine = fragment(main, MineFragment.class);
        // logged out: the entry asks for a login first
        mine.getView().findViewById(R.id.ll_fav).performClick();
        assertEquals(LoginSnsPhoneActivity.class.getName(), next(main).getComponent().getClassName());

        login("13800000001");
        // There are seven events and two merchants. With six rows to a page, the events tab needs
        // a second page, while the merchants fit on one page.
        favourite("e1", "e2", "e3", "e4", "e5", "e6", "e7", "m2", "m1");
        mine.getView().findViewById(R.id.ll_fav).performClick();
        Intent intent = next(main);
        assertEquals(FavListActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is started with the very intent the tap produced, so the extras that intent
        // carries reach the screen.
        FavListActivity fav = start(FavListActivity.class, intent);

        ListView events = list(fragment(fav, EventFavListFragment.class));
        // Only the first page has loaded here: six of the seven favourites, newest first, so row 0
        // is e7.
        waitUntil(() -> rows(events) == 6);
        assertEquals("亲子瑜伽体验课", rowText(events, 0, R.id.title));
        // onLoad fetches the next page and appends the seventh row, which is e1, the oldest
        // favourite. Clicking position 6 then sends e1 as the eventId extra.
        fragment(fav, EventFavListFragment.class).onLoad();
        waitUntil(() -> rows(events) == 7);
        assertEquals("周末陶艺手作课", rowText(events, 6, R.id.title));
        events.performItemClick(null, 6, 0);
        assertEquals("e1", next(fav).getStringExtra("eventId"));

        fav.findViewById(R.id.ll_mer).performClick();
        ListView merchants = list(fragment(fav, MerchantFavListFragment.class));
        waitUntil(() -> rows(merchants) == 2);
        assertEquals("泥巴工坊亲子空间", rowText(merchants, 0, R.id.title));
        // Row 1 is m2, favourited before m1, so it sits below m1 in the newest-first order.
        assertEquals("(4.6分)", rowText(merchants, 1, R.id.tv_stars));
        merchants.performItemClick(null, 1, 0);
        intent = next(fav);
        assertEquals(MerDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("m2", intent.getStringExtra("merchantId"));
    }

    @Test
    public void aRefreshStartsOverAndAFailedOneKeepsTheList() throws Exception {
        login("13800000005");
        // This is the same seven-event setup as the first test, under another phone number.
        favourite("e1", "e2", "e3", "e4", "e5", "e6", "e7");
        FavListActivity fav = start(FavListActivity.class);
        EventFavListFragment tab = fragment(fav, EventFavListFragment.class);
        ListView events = list(tab);
        waitUntil(() -> rows(events) == 6);
        tab.onLoad();
        waitUntil(() -> rows(events) == 7);
        // a second tap on the heart takes the favourite back
        favourite("e7");
        // onRefresh drops both loaded pages and reloads page one. The wait therefore checks two
        // things: the count falls from 7 to 6, and row 0 changes from e7 to e6.
        tab.onRefresh();
        waitUntil(() -> rows(events) == 6 && rowText(events, 0, R.id.title).equals("草莓园采摘一日游"));

        // the login has expired on the server: the list stays, the user is asked to log in again
        StubServer.reset();
        tab.onRefresh();
        waitUntil(() -> FragmentBase.mUser == null);
        assertEquals(LoginSnsPhoneActivity.class.getName(), next(fav).getComponent().getClassName());
        // The six rows loaded before the failed refresh are still in the adapter.
        assertEquals(6, rows(events));
    }
}
