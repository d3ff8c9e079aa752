package com.elnemex.fxl.browse;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.elnemex.fxl.AppTestBase;
import com.elnemex.fxl.R;
import com.elnemex.fxl.model.IndexSlider;
import com.elnemex.fxl.ui.GuideActivity2;
import com.elnemex.fxl.ui.SplashActivity;
import com.elnemex.fxl.ui.event.EventDetailActivity;
import com.elnemex.fxl.ui.event.EventNearbyFragment;
import com.elnemex.fxl.ui.main.FoundFragment;
import com.elnemex.fxl.ui.main.IndexActivity;
import com.elnemex.fxl.ui.main.MainActivity;
import com.elnemex.fxl.ui.main.MineFragment;
import com.elnemex.fxl.ui.view.HttpImageView;
import com.elnemex.fxl.ui.view.MSliderLayout;
import com.elnemex.fxl.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    static Intent waitNext(Activity a) {
        Intent[] i = new Intent[1];
        // the permission request is an activity start too: skipped
        waitUntil(() -> (i[0] = next(a)) != null && i[0].getComponent() != null);
        return i[0];
    }

    static void assertOpens(Class<?> type, Intent i) {
        assertEquals(type.getName(), i.getComponent().getClassName());
    }

    static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Test
    public void firstRunGuideThenStartImageAndTabs() {
        // first run: the splash asks for its permissions; the user refuses and it goes on to the guide
        SplashActivity splash = start(SplashActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        int[] refused = new int[asked.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        Intent guide = waitNext(splash);
        assertOpens(GuideActivity2.class, guide);

        // the guide: swiping on past its last page stores the flag and opens the main screen
        GuideActivity2 g = start(GuideActivity2.class, guide);
        MSliderLayout slider = (MSliderLayout) g.findViewById(R.id.slider);
        slider.setCurrentPosition(3, false);
        idle(100);
        swipeLeft(slider);
        assertOpens(MainActivity.class, next(g));
        assertTrue(g.isFinishing());

        // the main screen: four tabs, switched by the bottom bar
        MainActivity main = start(MainActivity.class);
        ViewPager vp = (ViewPager) main.findViewById(R.id.vp);
        assertEquals(4, vp.getAdapter().getCount());
        Class<?>[] tabs = {IndexActivity.IndexFragment.class, EventNearbyFragment.class, FoundFragment.class, MineFragment.class};
        int[] bar = {R.id.tv_cal, R.id.tv_disc, R.id.tv_mine, R.id.tv_index};
        for (int k = 0; k < 4; k++) {
            Fragment f = (Fragment) vp.getAdapter().instantiateItem(vp, k);
            assertEquals(tabs[k], f.getClass());
            main.findViewById(bar[k]).performClick();
            assertEquals((k + 1) % 4, vp.getCurrentItem());
            assertTrue(main.findViewById(bar[k]).isSelected());
        }

        // the next start skips the guide and shows the server's start image; a tap opens its event
        grant();
        SplashActivity again = start(SplashActivity.class);
        assertNull(shadowOf(again).getLastRequestedPermission());
        View front = again.findViewById(R.id.rl_front);
        waitUntil(() -> front.getVisibility() == View.VISIBLE);
        HttpImageView image = (HttpImageView) again.findViewById(R.id.hiv);
        waitUntil(image::isLoaded);
        image.performClick();
        Intent target = next(again);
        assertOpens(EventDetailActivity.class, target);
        assertEquals("e4", target.getStringExtra("eventId"));
        assertOpens(MainActivity.class, next(again));
        assertTrue(again.isFinishing());

        // left alone, the start image counts down to the main screen
        SplashActivity third = start(SplashActivity.class);
        waitUntil(() -> third.findViewById(R.id.rl_front).getVisibility() == View.VISIBLE);
        assertOpens(MainActivity.class, waitNext(third));
        assertTrue(third.isFinishing());
    }

    @Test
    public void backDuringTheWaitAndAnImageWithoutTarget() throws Exception {
        grant();
        SharedPreferencesUtil.setString("guide_activity", "false");
        // back while the splash waits: the main screen once, and the pending switch dies with the splash
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        c.get().onBackPressed();
        assertOpens(MainActivity.class, next(c.get()));
        c.pause().stop().destroy();
        idle(2500);
        assertNull(next(c.get()));

        // a start image whose target is empty still opens the app
        SplashActivity s = start(SplashActivity.class);
        waitUntil(() -> s.findViewById(R.id.rl_front).getVisibility() == View.VISIBLE);
        Fragment f = s.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        IndexSlider none = new IndexSlider();
        none.imageUrl = "x";
        none.urlType = 1;
        none.entityId = "";
        java.lang.reflect.Field slider = f.getClass().getDeclaredField("slider");
        slider.setAccessible(true);
        slider.set(f, none);
        s.findViewById(R.id.hiv).performClick();
        assertOpens(MainActivity.class, next(s));
        assertNull(next(s));
        assertTrue(s.isFinishing());
    }

    static void swipeLeft(View v) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() * 0.8f, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, v.getWidth() * 0.5f, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, v.getWidth() * 0.2f, y, 0));
    }
}
