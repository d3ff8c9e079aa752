/*
 * Checks the message list against the stub server, which leaves a push message for the user
 * whenever an order is placed. The order helper places orders through the same pay call the order
 * form uses. The messages helper reads the server's list back, flattening its per-date groups, so
 * a test can see read state that the screen changes. Both helpers use the shared Rpc and the
 * ticket in FragmentBase.mUser, so a login must come first. The tests cover the login gate, each
 * row's title, text and visible views, where a tap leads, and that a user sees only their own
 * messages.
 */
package com.elnemex.fxl.more;

import android.content.Intent;
import android.widget.ListView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.model.PushMessage;
import com.elnemex.fxl.model.PushMessageDate;
import com.elnemex.fxl.protocol.MyProtocol;
import com.elnemex.fxl.ui.dingdan.DingdanListActivity;
import com.elnemex.fxl.ui.login.LoginSnsPhoneActivity;
import com.elnemex.fxl.ui.main.IndexActivity;
import com.elnemex.fxl.ui.main.MainActivity;
import com.elnemex.fxl.ui.message.MessageListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import renneren.com.o2o.base.Rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MessagesTest extends MoreTestBase {

    /**
     * One Rpc, bound to the test application, carries every call this test instance makes.
     */
    final Rpc rpc = new Rpc(RuntimeEnvironment.getApplication());

    /** An order as the order form sends it; the server leaves a push message for it. */
    void order(String eventId, String sessionId, String specId) {
        AtomicReference<String> id = new AtomicReference<>();
        // Only the event, session and spec ids vary between orders, with a count of 1. The order
        // id in the reply only signals that the call has finished.
        MyProtocol.startPayOrder(rpc, FragmentBase.mUser.getTicket(), null, null, null, "ch02", null, sessionId, specId, eventId, 1,
                null, "", "2", "1", null, (rr, pay, orderId, zero) -> id.set(orderId));
        waitUntil(() -> id.get() != null);
    }

    /** The user's messages as the server lists them, newest first. */
    ArrayList<PushMessage> messages() {
        AtomicReference<ArrayList<PushMessage>> all = new AtomicReference<>();
        // The groups are flattened in the order the server returns them, so index 0 is the newest
        // message. This holds as long as the groups arrive newest first.
        MyProtocol.startGetPushMessageList(rpc, FragmentBase.mUser.getTicket(), null, (rr, dates) -> {
            ArrayList<PushMessage> list = new ArrayList<>();
            for (PushMessageDate d : dates) list.addAll(d.pushList);
            all.set(list);
        });
        // The reference stays null until the reply arrives, so the wait also blocks on an empty
        // list, which the last assertion of the second test needs.
        waitUntil(() -> all.get() != null);
        return all.get();
    }

    @Test
    public void messagesOfOrderEventsEachOpensItsOrders() {
        MainActivity main = start(MainActivity.class);
        IndexActivity.IndexFragment index = fragment(main, IndexActivity.IndexFragment.class);
        // logged out: the message button asks for a login first
        index.getView().findViewById(R.id.btn_right).performClick();
        assertEquals(LoginSnsPhoneActivity.class.getName(), next(main).getComponent().getClassName());

        login("13800000002");
        // In newest-first order, row 0 is the e2 order's message and row 1 is the e1 order's
        // message.
        order("e1", "s1", "p1");
        order("e2", "s3", "p4");
        index.getView().findViewById(R.id.btn_right).performClick();
        Intent intent = next(main);
        assertEquals(MessageListActivity.class.getName(), intent.getComponent().getClassName());
        MessageListActivity screen = start(MessageListActivity.class, intent);

        ListView list = list(fragment(screen, MessageListActivity.MessageListFragment.class));
        waitUntil(() -> rows(list) == 2);
        assertEquals("报名成功", rowText(list, 0, R.id.tv_title));
        assertEquals("您已成功报名：森林公园亲子徒步", rowText(list, 0, R.id.tv_content));
        // The hiv view is visible in row 0 and hidden in row 1. shown checks the view and every
        // parent of it up to the row.
        assertTrue(shown(list.getAdapter().getView(0, null, list), R.id.hiv));
        assertEquals("订单待支付", rowText(list, 1, R.id.tv_title));
        assertTrue(rowText(list, 1, R.id.tv_content).endsWith("尚未支付"));
        assertFalse(shown(list.getAdapter().getView(1, null, list), R.id.hiv));
        list.performItemClick(null, 0, 0);
        intent = next(screen);
        assertEquals(DingdanListActivity.class.getName(), intent.getComponent().getClassName());
        // The first message opens the order list with status 20, and the second opens it with
        // status 10 and a title. These are the same statuses CancelRefundTest uses to open the
        // to-use and unpaid order lists.
        assertEquals(20, intent.getIntExtra("status", 0));
        list.performItemClick(null, 1, 0);
        intent = next(screen);
        assertEquals(10, intent.getIntExtra("status", 0));
        assertEquals("待支付", intent.getStringExtra("title"));
    }

    @Test
    public void aTapMarksOnlyThatMessageReadAndAMessageWithoutTargetOpensNothing() {
        login("13800000003");
        order("e1", "s1", "p1");
        order("e3", "s5", "p6");
        MessageListActivity screen = start(MessageListActivity.class);
        ListView list = list(fragment(screen, MessageListActivity.MessageListFragment.class));
        waitUntil(() -> rows(list) == 2);
        // Row 1 is the e1 order's message, as in the first test, so the tap opens status 10.
        list.performItemClick(null, 1, 0);
        assertEquals(10, next(screen).getIntExtra("status", 0));
        // The read flag changes on the server after the tap, so the test polls the server's list
        // until message 1 is read, then confirms that message 0 is still unread.
        waitUntil(() -> !messages().get(1).unread);
        assertEquals(true, messages().get(0).unread);

        // This is a local copy. Clearing its target type and unread flag changes nothing on the
        // server, and clicking the copy starts no intent, which the null from next confirms.
        PushMessage none = messages().get(0);
        none.targetType = null;
        none.unread = false;
        none.onClick(rpc, FragmentBase.mUser.getTicket(), screen);
        assertNull(next(screen));

        // another user's messages are not listed
        login("13800000004");
        // Logging in with another phone replaces mUser, so messages() now uses the new user's
        // ticket. The wait inside it ends with an empty list.
        assertEquals(0, messages().size());
    }
}
