package com.elnemex.fxl;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elnemex.fxl.server.StubServer;
import com.elnemex.fxl.ui.main.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part, as Android would. Starts the backend stand-in, lets Robolectric create the
 * application from the manifest, launches the launcher activity with the MAIN/LAUNCHER intent and follows each
 * activity the app starts until MainActivity, printing its name and saving a screenshot in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart {

    @BeforeClass
    public static void startServer() throws Exception {
        // before the application is created: its onCreate already asks the server
        StubServer.start(StubServer.PORT);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppTestBase.loadBitmapClasses();
        // the user allows what the app asks for
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File dir = new File(System.getProperty("screenshot.dir", "target"), "screens");
        dir.mkdirs();
        for (int step = 0; intent != null && step < 5; step++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("activity: " + type.getName());
            Intent next = null;
            for (int i = 0; i < 400 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(10);
                if (i == 40 && type != MainActivity.class) {
                    save(activity, new File(dir, type.getSimpleName() + ".png"));
                }
                if (type == MainActivity.class) {
                    continue;
                }
                if (i == 300) {
                    // a screen that waits for the user (the first run's guide): a tap on its middle
                    tap(activity.getWindow().getDecorView());
                }
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (type == MainActivity.class) {
                save(activity, new File(dir, type.getSimpleName() + ".png"));
                break;
            }
            intent = next;
        }
        StubServer.stop();
    }

    private static void tap(View root) {
        long now = SystemClock.uptimeMillis();
        float x = root.getWidth() / 2f, y = root.getHeight() / 2f;
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
