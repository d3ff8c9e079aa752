/*
 * getActivityInfo throws for a component missing from the manifest, so the opening loop fails the
 * test for any undeclared screen. Each later step starts one screen through start, presses one
 * control, and reads the intent it fired through opened. The login screen is also rebuilt with
 * recreate, and a result is delivered to the new instance, to show that a result arriving after
 * the rebuild is handled without error.
 */
package com.elnemex.fxl.more;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.model.IndexSlider;
import com.elnemex.fxl.server.StubServer;
import com.elnemex.fxl.ui.GuideActivity;
import com.elnemex.fxl.ui.login.LoginActivity;
import com.elnemex.fxl.ui.login.LoginSnsPhoneActivity;
import com.elnemex.fxl.ui.main.IndexActivity;
import com.elnemex.fxl.ui.main.MainActivity;
import com.elnemex.fxl.ui.mine.ResetPassActivity;
import com.elnemex.fxl.ui.search.SearchActivity;
import com.elnemex.fxl.ui.view.mView.MTextViewForPrice;
import com.elnemex.fxl.ui.view.mView.ViewTestActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screens nothing in the app starts: each is declared and opens from an intent with its views bound. */
public class UnwiredScreensTest extends MoreTestBase {

    /**
     * Returns the class name of the intent the activity started. It throws a NullPointerException
     * if next finds none.
     */
    static String opened(Activity from) {
        return next(from).getComponent().getClassName();
    }

    @Test
    public void eachOpensFromAnIntentWithItsViewsBound() throws Exception {
        for (Class<?> type : new Class<?>[]{LoginActivity.class, ResetPassActivity.class, GuideActivity.class, IndexActivity.class,
                ViewTestActivity.class}) {
            // The returned info is discarded: only the checked NameNotFoundException matters, and
            // it is why the test declares throws Exception.
            RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), type), 0);
        }

        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.tv_regist).performClick();
        assertEquals(LoginSnsPhoneActivity.class.getName(), opened(login));
        // turned, so made anew: a sign-in result still goes to the login form shown
        ActivityController<LoginActivity> turned = Robolectric.buildActivity(LoginActivity.class).setup().recreate();
        shadowOf(turned.get()).callOnActivityResult(1, Activity.RESULT_OK, null);
        // Ends the rebuilt activity's lifecycle before the later steps run.
        turned.pause().stop().destroy();

        login("13800000008");
        ResetPassActivity reset = start(ResetPassActivity.class);
        // The phone field is filled from the logged-in user, 13800000008.
        assertEquals("13800000008", ((TextView) reset.findViewById(R.id.et_phone)).getText().toString());
        ((TextView) reset.findViewById(R.id.et_pass)).setText("secret12");
        reset.findViewById(R.id.tv_login).performClick();
        // With a password entered but no code, submitting ends in this toast.
        assertEquals("验证码不能为空", toast());

        IndexSlider image = new IndexSlider();
        // The image is served by the stub server on the loopback address, so the guide's image
        // load stays local.
        image.imageUrl = "http://127.0.0.1:" + StubServer.PORT + "/m/img/orange.png";
        // The guide reads its slider from the info extra. The IndexSlider passed in is built
        // locally with only imageUrl set.
        GuideActivity guide = start(GuideActivity.class, new Intent().putExtra("info", image));
        guide.findViewById(R.id.ll_next).performClick();
        assertEquals(MainActivity.class.getName(), opened(guide));

        IndexActivity index = start(IndexActivity.class);
        fragment(index, IndexActivity.IndexFragment.class).getView().findViewById(R.id.btn_left).performClick();
        assertEquals(SearchActivity.class.getName(), opened(index));

        // The test screen's tv_price view inflates as the custom MTextViewForPrice class.
        assertTrue(start(ViewTestActivity.class).findViewById(R.id.tv_price) instanceof MTextViewForPrice);
    }
}
