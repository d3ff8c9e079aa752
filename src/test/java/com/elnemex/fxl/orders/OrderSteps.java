package com.elnemex.fxl.orders;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnemex.fxl.AppTestBase;
import com.elnemex.fxl.R;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.model.Coupon;
import com.elnemex.fxl.protocol.MyProtocol;
import com.elnemex.fxl.server.PaymentNotice;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import renneren.com.o2o.base.Rpc;

import static org.robolectric.Shadows.shadowOf;

/** What the order tests share: orders and coupons made through the app's own calls, and reading the screens. */
abstract class OrderSteps extends AppTestBase {
    static final String PHONE = "13800000001";

    @SuppressWarnings("unchecked")
    static <F extends Fragment> F fragment(Activity a) {
        return (F) ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(View v, int id, String s) {
        ((TextView) v.findViewById(id)).setText(s);
    }

    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    static Intent intent(Class<?> type, String orderId) {
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("orderId", orderId);
    }

    static <T extends Activity> T open(Class<T> type, String orderId) {
        return start(type, intent(type, orderId));
    }

    static <T extends Activity> T list(Class<T> type, int status) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("status", status).putExtra("title", "订单"));
    }

    /** The list of the order list screen's page i (0 all, 1 unpaid, 2 to use, 3 to review, 4 done). */
    static ListView page(Activity a, int i) {
        return OrderSteps.<Fragment>fragment(a).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":" + i)
                .getView().findViewById(R.id.listView);
    }

    /** Waits until the app asks to open this screen (other screens asked for on the way are passed over). */
    static Intent opened(Class<? extends Activity> type) {
        AtomicReference<Intent> got = new AtomicReference<>();
        waitUntil(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) got.set(i);
            }
            return got.get() != null;
        });
        return got.get();
    }

    /** Claims a coupon as the event page does; returns its delivery id. */
    static String claim(String couponId) {
        AtomicReference<Coupon> got = new AtomicReference<>();
        MyProtocol.startReceiveCoupon(new Rpc(RuntimeEnvironment.getApplication()), FragmentBase.mUser.getTicket(), couponId, 1, null,
                (rr, c) -> got.set(c));
        waitUntil(() -> got.get() != null);
        return got.get().couponDeliveryId;
    }

    /** Places an order as the confirm screen does, left unpaid unless free or WeChat's notice is given; returns its id. */
    static String order(String eventId, String sessionId, String specId, int count, String coupon, ArrayList<String> insured, boolean paid) {
        AtomicReference<String> id = new AtomicReference<>();
        MyProtocol.startPayOrder(new Rpc(RuntimeEnvironment.getApplication()), FragmentBase.mUser.getTicket(), null, PHONE, null, "ch02",
                insured, sessionId, specId, eventId, count, coupon, "", "20", "2", null, (rr, pay, orderId, zero) -> id.set(orderId));
        waitUntil(() -> id.get() != null);
        if (paid) PaymentNotice.payOrder(id.get());
        return id.get();
    }

    /** WeChat's answer, as the WeChat stand-in hands it to the app, turned into "paid": the stand-in itself never pays. */
    static Intent paidAnswer(Intent answer) {
        return answer.putExtra("wx_resp_err_code", 0);
    }

    static void cancel(String orderId) {
        AtomicReference<Rpc.RpcResult> done = new AtomicReference<>();
        MyProtocol.startCancelNotPayOrder(new Rpc(RuntimeEnvironment.getApplication()), FragmentBase.mUser.getTicket(), orderId, "", null, done::set);
        waitUntil(() -> done.get() != null);
    }
}
