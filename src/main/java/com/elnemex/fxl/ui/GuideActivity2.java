/*
 * Shows a four-page swipe guide built from bundled splash images, with auto-cycling turned off.
 * Tapping any page, or the last-page touch listener that MSliderLayout fires, stores "false" under
 * "guide_activity", opens MainActivity and finishes. SplashActivity reads that same key to decide
 * whether to show this guide, so it appears only until one of those actions runs.
 */
package com.elnemex.fxl.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.elnemex.fxl.R;
import com.elnemex.fxl.ui.main.MainActivity;
import com.elnemex.fxl.ui.view.MSliderLayout;
import com.elnemex.fxl.util.SharedPreferencesUtil;

/**
 * 启动页左右滑动
 */
public class GuideActivity2 extends Activity
{

    private static final String KEY_GUIDE_ACTIVITY = "guide_activity";
    boolean mposition = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_guide_new);
        final MSliderLayout slider = (MSliderLayout) findViewById(R.id.slider);
        addSlider(slider, R.mipmap.splash_01, 1);
        addSlider(slider, R.mipmap.splash_02, 2);
        addSlider(slider, R.mipmap.splash_03, 3);
        addSlider(slider, R.mipmap.splash_04, 4);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Pages move only when the user swipes; onDestroy stops the cycle again on its way out.
        slider.stopAutoCycle();

        slider.setLastpageTouchListener(new MSliderLayout.LastpageTouchListener()
        {
            @Override
            public void onLast()
            {
                goNextAct();

            }
        });
    }

    private void setGuided()
    {
        // SplashFragment.isFirstEnter treats "false", compared case-insensitively, as not the
        // first launch, so later starts skip this guide.
        SharedPreferencesUtil.setString(KEY_GUIDE_ACTIVITY, "false");
    }

    /**
     * Each page shows its image scaled to fit and sends a tap to goNextAct, so any page can end
     * the guide; the i argument is not read in this body.
     */
    private BaseSliderView addSlider(final MSliderLayout slider, int splash, int i)
    {
        DefaultSliderView textSliderView = new DefaultSliderView(this);
        textSliderView
                .image(splash)
                .setScaleType(BaseSliderView.ScaleType.Fit);
        slider.addSlider(textSliderView);

        textSliderView
                .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener()
                {
                    @Override
                    public void onSliderClick(BaseSliderView slider)
                    {

                        goNextAct();
                    }
                });
        return textSliderView;
    }

    private void goNextAct()
    {
        setGuided();
        MainActivity.start(GuideActivity2.this);
        finish();
    }

    @Override
    protected void onDestroy()
    {
        // Looks the slider up again by id because onCreate keeps it only in a local variable.
        final MSliderLayout slider = (MSliderLayout) findViewById(R.id.slider);
        slider.stopAutoCycle();
        super.onDestroy();
    }
}
