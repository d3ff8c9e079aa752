package com.elnemex.fxl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.base.MyApplication;
import com.elnemex.fxl.model.UserDTO;
import com.elnemex.fxl.protocol.MyProtocol;
import com.elnemex.fxl.server.StubServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.base.RpcParams;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the screen tests share: the backend stand-in on the manifest's port, started before the application is
 * created and reset before each test, and waiting for its answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(StubServer.PORT);
    }

    /**
     * Under native graphics the host looks up its java.nio classes on the first decode, and aborts the JVM when
     * two of the app's threads do that first decode at once: one bitmap copy on the main thread does it before
     * any screen is shown (the host loads its native graphics only once the application is set up).
     */
    public static void loadBitmapClasses() {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
    }

    /** Frees the port: a class under other graphics runs in another sandbox. */
    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void resetState() throws Exception {
        loadBitmapClasses();
        StubServer.reset();
        // the app's static state outlives a test in Robolectric's sandbox: begin as a fresh start would
        MyApplication.initStatic();
        FragmentBase.isGettingTicket = false;
    }

    /** Runs the main looper (AsyncHttpClient answers on its own threads) until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            idle(20);
        }
    }

    /** Runs the main looper for about this long. */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Screens left open would stay subscribed to the EventBus and answer the next test's events. */
    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        opened.clear();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        T activity = c.get();
        idle(200);
        return activity;
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The next activity the given one started, or null. */
    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The activity's fragment of this type, or one its fragments hold. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        List<Fragment> all = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            Fragment f = all.get(i);
            if (type.isInstance(f)) return type.cast(f);
            List<Fragment> held = f != null && f.isAdded() ? f.getChildFragmentManager().getFragments() : null;
            if (held != null) all.addAll(held);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The list's own rows, without its headers and footers (the load-more footer). */
    public static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in with an SMS code through the app's own calls and keeps the user as the login screen does. */
    public static UserDTO login(String phone) {
        Rpc rpc = new Rpc(RuntimeEnvironment.getApplication());
        AtomicReference<Object> sent = new AtomicReference<>();
        MyProtocol.startSendLoginPwd(rpc, phone, new RpcParams(), sent::set);
        waitUntil(() -> sent.get() != null);
        AtomicReference<UserDTO> user = new AtomicReference<>();
        MyProtocol.startPhoneLogin(rpc, phone, StubServer.lastCode(phone), new RpcParams(), (rr, u) -> user.set(u));
        waitUntil(() -> user.get() != null);
        FragmentBase.setUser(user.get());
        return user.get();
    }
}
