/*
 * Drives an event's consult screen against the stub server. It reads questions with and without a
 * merchant reply, refuses asking while logged out or with an empty box, posts a question, pages
 * past six, and covers the empty and unknown-event cases. openConsults passes the event id under
 * "mEventId", and ask types, sends and waits for the reloaded list. Questions posted earlier in a
 * test raise the counts checked later in that same test.
 */
package com.elnemex.fxl.event;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.ui.event.EventDetailRecActivity;
import com.elnemex.fxl.ui.login.LoginSnsPhoneActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ConsultTest extends EventTestBase {

    static EventDetailRecActivity openConsults(String eventId) {
        // The key here is "mEventId", not the "eventId" that openEvent uses.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EventDetailRecActivity.class).putExtra("mEventId", eventId);
        return start(EventDetailRecActivity.class, i);
    }

    /** Asks and waits until the reloaded list starts with the question (row 0 is the question box). */
    static void ask(EventDetailRecActivity a, String question) {
        ((EditText) a.findViewById(R.id.et_content)).setText(question);
        a.findViewById(R.id.tv_next).performClick();
        ListView list = a.findViewById(R.id.listView);
        // Row 0 is the question box, so the newest question is waited for in row 1.
        waitUntil(() -> question.equals(text(row(list, 1), R.id.tv_content)));
    }

    @Test
    public void askAndReadConsults() {
        // The event page is opened first so the test can later see it reload its consults after
        // one is posted.
        ListView onEvent = openEvent("e1").findViewById(R.id.lv_rec);
        EventDetailRecActivity a = openConsults("e1");
        ListView list = a.findViewById(R.id.listView);
        // items leaves out the header rows, so e1 starts at four consults while row positions
        // still count the question box as row 0.
        waitUntil(() -> items(list) == 4);
        // the merchant's reply shows under a question only once given
        assertEquals("附近有公共停车场。", text(row(list, 2), R.id.tv_content_re));
        // Row 3 has no reply yet, so its reply block is hidden rather than left empty.
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.ll_com_re).getVisibility());

        EditText box = a.findViewById(R.id.et_content);
        box.setText("周日有课吗？");
        a.findViewById(R.id.tv_next).performClick();
        // While logged out, tapping send opens the login screen instead of posting.
        assertEquals(LoginSnsPhoneActivity.class.getName(), next(a).getComponent().getClassName());
        login("13800000001");
        box.setText("");
        a.findViewById(R.id.tv_next).performClick();
        // After login, an empty box is refused with a toast before anything is sent.
        assertEquals("请输入咨询内容", ShadowToast.getTextOfLatestToast());

        box.setText("周日有课吗？");
        a.findViewById(R.id.tv_next).performClick();
        // The send button stops taking clicks while the post is under way, so a second tap cannot
        // post twice.
        assertFalse(a.findViewById(R.id.tv_next).isClickable());
        waitUntil(() -> items(list) == 5);
        assertEquals("咨询已提交，商家会尽快回复", ShadowToast.getTextOfLatestToast());
        // A successful post empties the box, and the new question heads the list without a reply.
        assertEquals("", box.getText().toString());
        assertEquals("周日有课吗？", text(row(list, 1), R.id.tv_content));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.ll_com_re).getVisibility());
        // the event's page reloads its consults
        waitUntil(() -> "周日有课吗？".equals(text(row(onEvent, 0), R.id.tv_content)));

        // seven consults: opened again, a page of six, then the last one
        ask(a, "需要自带围裙吗？");
        ask(a, "可以开发票吗？");
        // Two more asks leave e1 with seven consults; a fresh screen shows a first page of six,
        // and pullUp fetches the seventh at row 7.
        EventDetailRecActivity again = openConsults("e1");
        ListView pages = again.findViewById(R.id.listView);
        waitUntil(() -> items(pages) == 6);
        pullUp(again);
        waitUntil(() -> items(pages) == 7);
        assertEquals("一个大人带两个孩子怎么买？", text(row(pages, 7), R.id.tv_content));
    }

    @Test
    public void noConsultsYetAndUnknownEvent() {
        // e9 has no consults, so the placeholder shows.
        EventDetailRecActivity none = openConsults("e9");
        waitUntil(() -> none.findViewById(R.id.ll_none_data).getVisibility() == View.VISIBLE);
        login("13800000001");
        // For the unknown e99 the server's refusal arrives as a toast, and the list stays empty.
        EventDetailRecActivity unknown = openConsults("e99");
        ((EditText) unknown.findViewById(R.id.et_content)).setText("还有名额吗？");
        unknown.findViewById(R.id.tv_next).performClick();
        waitUntil(() -> "咨询对象不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, items(unknown.findViewById(R.id.listView)));
    }
}
