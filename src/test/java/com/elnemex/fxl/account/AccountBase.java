package com.elnemex.fxl.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.elnemex.fxl.AppTestBase;
import com.elnemex.fxl.R;
import com.elnemex.fxl.ui.login.LoginSnsPhoneActivity;
import com.elnemex.fxl.ui.main.MainActivity;
import com.elnemex.fxl.ui.main.MineFragment;

import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the account tests share: following the screens the app opens, and reading and driving their views. */
abstract class AccountBase extends AppTestBase {

    /** Waits for the screen the given one opens, checks its class and starts it. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = next(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** The fragment's view with this id (an activity holds one fragment; MainActivity's Mine tab is picked). */
    static <T extends View> T view(FragmentActivity a, int id) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (!(a instanceof MainActivity) || f instanceof MineFragment) return f.getView().findViewById(id);
        }
        throw new AssertionError("no fragment");
    }

    static String text(FragmentActivity a, int id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    static void type(FragmentActivity a, int id, String text) {
        ((TextView) view(a, id)).setText(text);
    }

    /** Clicks after forgetting earlier toasts, so waitToast sees only what the click shows. */
    static void click(FragmentActivity a, int id) {
        ShadowToast.reset();
        view(a, id).performClick();
        idle(100);
    }

    static void waitToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs in with the sign-in stand-in's WeChat account, which has no phone at first, from the login screen. */
    static void wechatLogin() {
        LoginSnsPhoneActivity login = start(LoginSnsPhoneActivity.class);
        click(login, R.id.tv_wx_login);
        waitUntil(login::isFinishing);
    }

    /** The app's start on its Mine tab. */
    static MainActivity mineTab() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tv_mine).performClick();
        idle(200);
        return main;
    }
}
