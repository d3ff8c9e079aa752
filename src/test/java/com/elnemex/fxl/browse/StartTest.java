/*
 * Walks the app's start path, from SplashActivity to GuideActivity2 on first run and on to
 * MainActivity, using Robolectric shadows to answer permission requests and read started intents.
 * waitOpened() polls opened() because the splash moves on after a delay. The first test refuses
 * the permissions, swipes past the guide's last page and cycles the bottom bar. It then starts the
 * splash again with location granted, so the guide is skipped and a start image is shown. The
 * second test presses back during the wait, and clicks a start image whose slider has no target.
 */
package com.elnemex.fxl.browse;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.daimajia.slider.library.SliderLayout;
import com.elnemex.fxl.R;
import com.elnemex.fxl.model.IndexSlider;
import com.elnemex.fxl.ui.GuideActivity2;
import com.elnemex.fxl.ui.SplashActivity;
import com.elnemex.fxl.ui.event.EventDetailActivity;
import com.elnemex.fxl.ui.main.MainActivity;
import com.elnemex.fxl.ui.view.HttpImageView;
import com.elnemex.fxl.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends EventListBase {

    /**
     * With both location permissions granted up front, the later splashes request nothing, which
     * the check on the second start relies on.
     */
    static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    static Intent waitOpened(SplashActivity s) {
        // A one-element array lets the lambda store the intent it found, since a lambda can only
        // capture effectively final locals.
        Intent[] i = new Intent[1];
        waitUntil(() -> (i[0] = opened(s)) != null);
        return i[0];
    }

    @Test
    public void firstRunGuideThenStartImageAndTabs() {
        // first run: the splash asks for its permissions; refused, it goes on to the guide
        SplashActivity splash = start(SplashActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        int[] refused = new int[asked.requestedPermissions.length];
        // -1 is PackageManager.PERMISSION_DENIED; filling every slot refuses each requested
        // permission.
        Arrays.fill(refused, -1);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        // The guide is started from the intent the splash produced, so it gets whatever extras the
        // splash set.
        GuideActivity2 guide = start(GuideActivity2.class, assertOpened(GuideActivity2.class, waitOpened(splash)));

        // swiping on past the guide's last page opens the main screen
        View slider = guide.findViewById(R.id.slider);
        ((SliderLayout) slider).setCurrentPosition(3, false);
        idle(100);
        // A fling from x 300 to x 50 within 50 ms on page index 3 is a left swipe past the guide's
        // last page.
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 300, 0));
        assertOpened(MainActivity.class, next(guide));

        // four tabs, switched by the bottom bar
        MainActivity main = start(MainActivity.class);
        ViewPager vp = (ViewPager) main.findViewById(R.id.vp);
        assertEquals(4, vp.getAdapter().getCount());
        int[] bar = {R.id.tv_cal, R.id.tv_disc, R.id.tv_mine, R.id.tv_index};
        for (int k = 0; k < 4; k++) {
            main.findViewById(bar[k]).performClick();
            // The bar array is ordered so that tap k shows page k + 1, wrapping around: tv_cal
            // gives 1 and tv_index (k = 3) gives (3 + 1) % 4 = 0.
            assertEquals((k + 1) % 4, vp.getCurrentItem());
            assertTrue(main.findViewById(bar[k]).isSelected());
        }

        // the next start skips the guide and shows the server's start image; a tap opens its event
        grantLocation();
        SplashActivity again = start(SplashActivity.class);
        assertNull(shadowOf(again).getLastRequestedPermission());
        HttpImageView image = (HttpImageView) again.findViewById(R.id.hiv);
        // This waits until rl_front is shown and the image has loaded before tapping it.
        waitUntil(() -> again.findViewById(R.id.rl_front).getVisibility() == View.VISIBLE && image.isLoaded());
        image.performClick();
        assertEquals("e4", assertOpened(EventDetailActivity.class, next(again)).getStringExtra("eventId"));
        // The tap starts two screens in order: the event's detail first, then MainActivity.
        assertOpened(MainActivity.class, next(again));

        // left alone, it counts down to the main screen
        SplashActivity third = start(SplashActivity.class);
        waitUntil(() -> third.findViewById(R.id.rl_front).getVisibility() == View.VISIBLE);
        // Without a tap, waitOpened() polls until the countdown starts MainActivity.
        assertOpened(MainActivity.class, waitOpened(third));
    }

    @Test
    public void backDuringTheWaitAndAnImageWithoutTarget() throws Exception {
        grantLocation();
        // guide_activity is set before any splash starts here, so this splash does not take the
        // first-run route to the guide.
        SharedPreferencesUtil.setString("guide_activity", "false");
        // back while the splash waits: the main screen, and nothing more once the splash is gone
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        c.get().onBackPressed();
        assertOpened(MainActivity.class, next(c.get()));
        c.pause().stop().destroy();
        // The 6000 ms idle outlasts the splash's wait; null shows that the destroyed splash starts
        // no second MainActivity.
        idle(6000);
        assertNull(next(c.get()));

        // a start image whose target is empty still opens the app
        SplashActivity s = start(SplashActivity.class);
        waitUntil(() -> s.findViewById(R.id.rl_front).getVisibility() == View.VISIBLE);
        Fragment f = s.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        Field slider = f.getClass().getDeclaredField("slider");
        slider.setAccessible(true);
        // Reflection swaps the fragment's private slider for an empty IndexSlider, so the click
        // has no target.
        slider.set(f, new IndexSlider());
        s.findViewById(R.id.hiv).performClick();
        assertOpened(MainActivity.class, next(s));
        // Exactly one screen is started: MainActivity, and no detail screen.
        assertNull(next(s));
    }
}
