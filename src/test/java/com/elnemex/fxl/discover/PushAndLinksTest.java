package com.elnemex.fxl.discover;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.MyApplication;
import com.elnemex.fxl.ui.dingdan.DingdanListActivity;
import com.elnemex.fxl.ui.event.EventDetailActivity;
import com.elnemex.fxl.ui.found.FoundDetailActivity;
import com.elnemex.fxl.ui.main.MainActivity;
import com.elnemex.fxl.ui.view.mView.WebViewWithGoBackActivity;
import com.elnemex.fxl.util.SharedPreferencesUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushAndLinksTest extends DiscoverBase {

    /**
     * Activities started from any context land in the application's shadow, so opened() reads that
     * one queue.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** The next screen the app started, checked to be of this type and in a new task. */
    Intent opened(Class<?> type) {
        Intent i;
        do {
            i = shadowOf(app).getNextStartedActivity();
        } while (i != null && i.getComponent() == null); // skips the permission requests of the tabs
        // When no screen was started, i is null here and the call fails with a
        // NullPointerException rather than an assertion message.
        assertEquals(type.getName(), i.getComponent().getClassName());
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return i;
    }

    /** A fxl:// link reaches MainActivity, which opens the article it names, loaded though no splash ran; an unknown type stays home. */
    @Test
    public void linkOpensItsTarget() {
        // setPackage confines resolution to this app, so the check shows that the manifest routes
        // the link to MainActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fxl://x?target_type=article&target_id=a2")).setPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        start(MainActivity.class, link);
        FoundDetailActivity a = start(FoundDetailActivity.class, opened(FoundDetailActivity.class));
        TextView love = (TextView) a.findViewById(R.id.tv_love);
        // The like count 12 belongs to article a2, so the article loaded even though no splash had
        // run first.
        waitUntil(() -> love.getText().toString().equals("12"));

        start(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("fxl://x?target_type=coupon&target_id=c1")));
        // The unknown type coupon makes MainActivity start another MainActivity.
        opened(MainActivity.class);
    }

    /** Each target type opens its screen with the extras that screen reads. */
    @Test
    public void eachTargetTypeOpensItsScreen() {
        MyApplication.goToActivity(null, null, "EVENT", "e1", MyApplication.From.other);
        assertEquals("e1", opened(EventDetailActivity.class).getStringExtra("eventId"));
        // Each row holds a target type, the status extra expected, and the title expected.
        String[][] orders = {{"order_touse", "20", "待使用"}, {"order_comm", "60", "待评价"}, {"order_notpay", "10", "待支付"}};
        for (String[] o : orders) {
            MyApplication.goToActivity(null, null, o[0], "", MyApplication.From.push);
            Intent i = opened(DingdanListActivity.class);
            // getIntExtra defaults to 0, which matches no expected status, so a missing extra
            // fails.
            assertEquals(Integer.parseInt(o[1]), i.getIntExtra("status", 0));
            assertEquals(o[2], i.getStringExtra("title"));
        }
        MyApplication.goToActivity(null, null, "html", "http://127.0.0.1/m/page/a/a3", MyApplication.From.other);
        Intent web = opened(WebViewWithGoBackActivity.class);
        assertEquals("url", web.getStringExtra("type"));
        assertEquals("http://127.0.0.1/m/page/a/a3", web.getStringExtra("data"));
        // A null target type falls back to MainActivity.
        MyApplication.goToActivity(null, null, null, null, MyApplication.From.push);
        opened(MainActivity.class);
    }

    /** A push given to the app's handler is shown with notification_view and counted; its click opens its target and counts it read, never below 0. */
    @Test
    public void pushIsShownCountedAndOpensItsTarget() throws Exception {
        idle(600); // the app gives its handlers to the push service 500 ms after it starts
        PushAgent agent = PushAgent.getInstance(app);
        UMessage msg = new UMessage(new JSONObject("{\"builder_id\":1,\"title\":\"新文章\",\"text\":\"周末去哪儿\","
                + "\"extra\":{\"target_type\":\"article\",\"target_id\":\"a1\"}}"));
        // Calling the handler directly stands for a push arriving, without the push service.
        agent.getMessageHandler().dealWithNotificationMessage(app, msg);
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(R.layout.notification_view, shown.get(0).contentView.getLayoutId());
        // apply() inflates the RemoteViews, so the title and text can be read as ordinary views.
        View custom = shown.get(0).contentView.apply(app, null);
        assertEquals("新文章", text(custom, R.id.notification_title));
        assertEquals("周末去哪儿", text(custom, R.id.notification_text));
        agent.getMessageHandler().dealWithNotificationMessage(app, new UMessage(new JSONObject("{\"title\":\"活动提醒\"}")));
        // The second message has no extra and is still counted, which brings the total to 2 in
        // both places.
        assertEquals(2, MyApplication.push_num);
        assertEquals(2, SharedPreferencesUtil.getInt("push_num"));

        agent.getNotificationClickHandler().launchApp(app, msg);
        assertEquals("a1", opened(FoundDetailActivity.class).getStringExtra("articleId"));
        agent.getNotificationClickHandler().launchApp(app, new UMessage(new JSONObject("{}")));
        // A message with no target opens MainActivity.
        opened(MainActivity.class);
        agent.getNotificationClickHandler().launchApp(app, msg);
        // Three clicks against a count of 2 leave 0, not -1.
        assertEquals(0, MyApplication.push_num);
        assertEquals(0, SharedPreferencesUtil.getInt("push_num"));
    }
}
