/*
 * Base activity that keeps each live instance in the shared ActivityHelper registry, from onCreate
 * until onDestroy. It drives a swipe-back helper in two steps: the helper is created in onCreate
 * and finished in onPostCreate. From API 19 on it also makes the system bars translucent. A
 * waiting overlay is shown as its own window through the WindowManager, with isWaiting making
 * showWaiting and hideWaiting behave as a pair. Back on the last activity of a task opens
 * MainActivity instead of leaving the task.
 */
package com.elnemex.fxl.base;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.elnemex.fxl.R;
import com.elnemex.fxl.ui.ActivityHelper;
import com.elnemex.fxl.ui.main.MainActivity;
import com.elnemex.fxl.ui.view.swipeback.SwipeBackActivityBase;
import com.elnemex.fxl.ui.view.swipeback.SwipeBackActivityHelper;
import com.elnemex.fxl.ui.view.swipeback.SwipeBackLayout;
import com.elnemex.fxl.ui.view.swipeback.Utils;
import com.elnemex.fxl.util.Util;
import com.umeng.message.PushAgent;

import renneren.com.o2o.base.O2oActivityBase;

public class ActivityBase extends O2oActivityBase implements SwipeBackActivityBase {

    /**
     * Each activity has its own overlay view. hideWaiting nulls it, so the next showWaiting
     * inflates it again.
     */
    View waitView;
    /**
     * Set before the window is added, so a second showWaiting call returns early instead of adding
     * the same view twice; reset when adding fails.
     */
    boolean isWaiting=false;
    /**
     * Created in onCreate, so getSwipeBackLayout returns null before that and onPostCreate skips
     * the helper.
     */
    private SwipeBackActivityHelper mHelper;

    //android4.4沉浸式状态栏+全屏
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);
        // Paired with removeActivity in onDestroy, so the registry holds only activities not yet
        // destroyed.
        ActivityHelper.getActivityHelper().addActivity(this);
        mHelper = new SwipeBackActivityHelper(this);
        mHelper.onActivityCreate();
        PushAgent.getInstance(this).onAppStart();
        // The translucent window flags exist only from KitKat (API 19) on, so older devices keep
        // the default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The navigation bar is made translucent only when Util.navigationBarExist returns
            // false; the status bar is made translucent in both cases.
            if (!Util.navigationBarExist(this))
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        ActivityHelper.getActivityHelper().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void setContentViewDefault() {

    }

    @Override
    protected void showWaiting() {
        showWaiting(true);
    }

    /**
     * Both modes make a wrap-content, translucent, non-touchable window that keeps the screen on,
     * so touches reach the activity below. isBlur true adds FLAG_FULLSCREEN; false adds
     * FLAG_NOT_FOCUSABLE instead, so only the false mode leaves key focus with the activity.
     */
    protected final void showWaiting(boolean isBlur) {
        if (isWaiting) return;
        isWaiting = true;
        try {
            WindowManager.LayoutParams lp;
            if(isBlur){
                 lp = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        PixelFormat.TRANSLUCENT);
            }else {
                 lp = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                        PixelFormat.TRANSLUCENT);
            }

            WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // An existing view is reused; it is non-null here only if an earlier hideWaiting did
            // not get as far as removing it.
            if (waitView == null) {
                waitView = View.inflate(this, R.layout.waiting_new, null);
            }
            // Any failure here, such as addView rejecting a view that is already attached, lands
            // in the catch below.
            mWindowManager.addView(waitView, lp);
        } catch (Throwable e) {
            // Clearing the flag lets a later showWaiting try again instead of being blocked for
            // good.
            isWaiting = false;
            Log.e("e", "[showWaiting]");
        }
    }

    @Override
    protected final void hideWaiting() {
        // Cleared before the removal is tried, so a failed removeView still lets the next
        // showWaiting run.
        isWaiting = false;
        try {
            if (waitView != null) {
                WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                mWindowManager.removeView(waitView);
                // Nulled only after removeView succeeds; if it throws, the view is kept and the
                // next showWaiting reuses it.
                waitView = null;
            }
        } catch (Throwable e) {
            Log.e("e", "[hideWaiting]", e);
        }
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        if (mHelper == null)
            return null;
        return mHelper.getSwipeBackLayout();
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        // The window is converted through Utils first, and only then does the swipe-back layout
        // scroll the activity off screen.
        Utils.convertActivityToTranslucent(this);
        getSwipeBackLayout().scrollToFinishActivity();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mHelper != null)
            mHelper.onPostCreate();
    }

    @Override
    public void onBackPressed() {
        // As the task root, plain back would leave the task. This opens MainActivity and finishes
        // this activity instead.
        if (isTaskRoot()) {
            MainActivity.start(this);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
