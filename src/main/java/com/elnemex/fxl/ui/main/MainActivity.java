/*
 * Hosts the app's four main screens in a ViewPager that does not swipe, switched only by the four
 * tabs in ll_nav, which are kept highlighted to match the page. On creation it registers for push
 * messages and stores the device token in the static FragmentBase.token. It makes the status and
 * navigation bars translucent where supported, adding a spacer the height of the navigation bar
 * when one exists, and opens a target screen when started from a VIEW intent. Back must be pressed
 * twice within two seconds to exit, and Umeng analytics follow onResume and onPause.
 */
package com.elnemex.fxl.ui.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.base.MyApplication;
import com.elnemex.fxl.ui.event.EventNearbyFragment;
import com.elnemex.fxl.ui.view.ScrollableViewPager;
import com.elnemex.fxl.umhelper.UMAnaUtil;
import com.elnemex.fxl.util.ToastUtil;
import com.elnemex.fxl.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity {
    @ViewInject(R.id.vp)
    ScrollableViewPager vp;
    /**
     * The page order here (index, nearby events, found, mine) must match the order of the ll_nav
     * children and the indices 0 to 3 used by the click handlers.
     */
    ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    int mCurrentPageIndex;
    @ViewInject(R.id.ll_nav)
    LinearLayout ll_nav;
    @ViewInject(R.id.tv_index)
    TextView tv_index;
    @ViewInject(R.id.tv_cal)
    TextView tv_cal;
    @ViewInject(R.id.tv_disc)
    TextView tv_disc;
    @ViewInject(R.id.tv_mine)
    TextView tv_mine;

    public static void start(Context context) {
        Intent starter = new Intent(context, MainActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewUtils.inject(this);
        // Swiping is off, so pages change only through the tabs or setCurrentItem; setNoscroll can
        // switch swiping back on.
        vp.setNoScroll(true);
        fragments.add(new IndexActivity.IndexFragment());
        fragments.add(new EventNearbyFragment());
        fragments.add(new FoundFragment());
        fragments.add(new MineFragment());
        if (savedInstanceState == null)
            mCurrentPageIndex = 0;
        // 友盟推送确保在app启动的时候记录一次deviceToken
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable(new IUmengRegisterCallback() {
            @Override
            public void onRegistered(final String registrationId) {
                //registrationId即为友盟端给单一一台手机设备分配的标识（deviceToken）
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The push registration id is kept in a static field on FragmentBase,
                        // where fragments can read it.
                        FragmentBase.token = registrationId;
                    }
                });
            }
        });
        // The navigation bar spacer starts hidden and is shown below only when a navigation bar is
        // present.
        findViewById(R.id.v_for_huawei).setVisibility(View.GONE);
        // With translucent bars, content draws behind the system bars, which is why the spacer is
        // sized to the navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !Build.DISPLAY.contains("Flyme")) {// flyme 本身就不加占位控件，所以这里也不加透明
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        if (Util.navigationBarExist(this)) {
            View v = findViewById(R.id.v_for_huawei);
            v.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.height = Util.getNavigationBarHeight(MainActivity.this);
            v.setLayoutParams(params);
        }
        setViewPager();
        Intent i_getvalue = getIntent();
        String action = i_getvalue.getAction();
        // For a VIEW intent carrying a URI, the target_type and target_id query parameters are
        // passed to MyApplication.goToActivity with app_web as the source.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = i_getvalue.getData();
            if (uri != null) {
                String target_type = uri.getQueryParameter("target_type");
                String target_id = uri.getQueryParameter("target_id");
                MyApplication.goToActivity(null, this, target_type, target_id, MyApplication.From.app_web);
            }
        }
    }

    public void setViewPager() {
        vp.setCurrentItem(mCurrentPageIndex);
        setSelectView(mCurrentPageIndex);
        // A limit of 4 is above the 3 other pages, so every fragment stays loaded and is not
        // rebuilt when its tab is revisited.
        vp.setOffscreenPageLimit(4);//loaded all page,then avoid refresh
        vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPageIndex = position;
                // Positions 1 to 3 highlight their own tab, and any other position falls back to
                // the first tab.
                if (position > 0 && position < 4) {
                    setSelectView(position);
                } else {
                    setSelectView(0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Each tab handler highlights the clicked view, records the index, moves the pager with
     * animation and logs an analytics event.
     */
    @OnClick(R.id.tv_index)
    public void onIndexClicked(View v) {
        setSelectView(v);
        mCurrentPageIndex = 0;
        vp.setCurrentItem(0, true);
        UMAnaUtil.onEvent(this, "L1_H_H");
    }

    @OnClick(R.id.tv_cal)
    public void onCalClicked(View v) {
        setSelectView(v);
        mCurrentPageIndex = 1;
        vp.setCurrentItem(1, true);
        UMAnaUtil.onEvent(this, "L1_H_Near");
    }

    @OnClick(R.id.tv_disc)
    public void onDiscClicked(View v) {
        setSelectView(v);
        mCurrentPageIndex = 2;
        vp.setCurrentItem(2, true);
        UMAnaUtil.onEvent(this, "L1_H_Find");
    }

    @OnClick(R.id.tv_mine)
    public void onMineClicked(View v) {
        setSelectView(v);
        mCurrentPageIndex = 3;
        vp.setCurrentItem(3, true);
        UMAnaUtil.onEvent(this, "L1_H_Mine");
    }

    private void setSelectView(View v) {
        unSelectAll();
        v.setSelected(true);
    }

    private void setSelectView(int i) {
        unSelectAll();
        // Picks the tab by child index, so it depends on ll_nav holding the four tabs in page
        // order.
        ll_nav.getChildAt(i).setSelected(true);
    }

    private void unSelectAll() {
        tv_index.setSelected(false);
        tv_cal.setSelected(false);
        tv_disc.setSelected(false);
        tv_mine.setSelected(false);
    }

    public void setNoscroll(boolean b) {
        vp.setNoScroll(b);
    }

    /**
     * Time of the last back press that showed the exit hint; starting at 0 means the first press
     * always shows the hint.
     */
    long lasttime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For example, a press at time t stores t, shows the hint and consumes the key; a
            // second press at t+1500 falls through to the default handling, while one at t+2500
            // shows the hint again.
            if (System.currentTimeMillis() - lasttime > 2000) {
                lasttime = System.currentTimeMillis();
                ToastUtil.show(this, "2s内再次点击退出放学了", 2000);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking uses the class name, so each onPageStart here is paired with the onPageEnd
        // in onPause.
        MobclickAgent.onPageStart(this.getClass().getName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
        MobclickAgent.onPause(this);
    }
}
