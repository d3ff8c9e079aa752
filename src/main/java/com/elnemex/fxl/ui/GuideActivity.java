/*
 * Shows a launch image for the IndexSlider passed in the intent extra "info" and opens
 * MainActivity after a three-second countdown, or at once when the skip view or back is pressed. A
 * tap on the image sends the "L1_Star" analytics event, hands navigation to the slider's own
 * onClicked action and closes this screen. The countdown field is shared by the create, click and
 * destroy paths: each navigation away cancels it so its onFinish does not start MainActivity a
 * second time.
 */
package com.elnemex.fxl.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.ActivityBase;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.model.IndexSlider;
import com.elnemex.fxl.protocol.MyProtocol;
import com.elnemex.fxl.ui.main.MainActivity;
import com.elnemex.fxl.ui.view.HttpImageView;
import com.elnemex.fxl.umhelper.UMAnaUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import renneren.com.o2o.base.Rpc;

public class GuideActivity extends ActivityBase
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        // Adds the fragment only on a fresh start; after recreation the fragment manager restores
        // the fragment itself, so adding again would stack a duplicate.
        if (savedInstanceState == null)
        {
            setSingleFragment(new GuideFragment());
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back does not simply leave the screen: it opens MainActivity first, so the user still
        // lands in the app.
        MainActivity.start(GuideActivity.this);
        finish();
    }

    public static class GuideFragment extends FragmentBase
    {

        @ViewInject(R.id.hiv)
        HttpImageView hiv;
        TimeCount timeCount;
        IndexSlider info;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.activity_guide);
            // Callers must put a serializable IndexSlider under "info", because setUrl below reads
            // info.imageUrl with no null check.
            info = (IndexSlider) getActivity().getIntent().getSerializableExtra("info");
            // Injection binds hiv and the click handlers to the inflated views, so it must run
            // before hiv.setUrl.
            ViewUtils.inject(GuideFragment.this, rootView);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                getActivity().getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            hiv.setUrl(info.imageUrl);
            // 3000 ms in total with 1000 ms ticks; onTick does nothing, so the only effect is that
            // onFinish calls goMainActivity about three seconds later.
            timeCount = new TimeCount(3000, 1000);
            timeCount.start();

            return rootView;
        }

        /**
         * Shows a waiting indicator, then asks MyProtocol for the start image with the arguments 1
         * and null. On success with a non-null slider, it replaces info, shows the new image and
         * starts a fresh three-second countdown; on a failed call or a null slider, it goes
         * straight to MainActivity.
         */
        private void startGet()
        {

            showWaiting();
            MyProtocol.startGetStartImage(rpc,1,null, new MyProtocol.GetStartImageListener()
            {
                @Override
                public void onGetStartImage(Rpc.RpcResult rr, IndexSlider oinfo)
                {
                    hideWaiting();
                    if (rr.isSucceed())
                    {
                        info = oinfo;
                        if (null != info)
                        {
                            hiv.setUrl(info.imageUrl);
                            timeCount = new TimeCount(3000, 1000);
                            timeCount.start();
                        } else
                        {
                            goMainActivity();
                        }
                    } else
                    {
                        goMainActivity();
                    }
                }
            });
        }

        private void goMainActivity()
        {
            MainActivity.start(getActivity());
            getActivity().finish();
        }

        @OnClick(R.id.hiv)
        public void onHivClicked(View view)
        {
            // A tap does nothing while info is null. Otherwise the countdown is cancelled, so that
            // its onFinish cannot open MainActivity on top of the screen that info.onClicked
            // opened.
            if (info != null)
            {
                UMAnaUtil.onEvent(getActivity(), "L1_Star");
                info.onClicked(getActivity());

                if (timeCount != null)
                {
                    timeCount.cancel();
                }

                // Only finishes here instead of calling goMainActivity, because info.onClicked has
                // already chosen where the user goes.
                getActivity().finish();
            }
        }

        @OnClick(R.id.ll_next)
        public void onNextClicked(View view)
        {
            goMainActivity();
        }

        @Override
        public void onDestroy()
        {
            // Cancelling stops a countdown still running after the fragment is destroyed from
            // calling goMainActivity, which uses getActivity().
            if (timeCount != null)
            {
                timeCount.cancel();
            }
            super.onDestroy();
        }

        /**
         * An inner, non-static class, so that onFinish can call the fragment's goMainActivity
         * directly.
         */
        class TimeCount extends CountDownTimer
        {
            public TimeCount(long millisInFuture, long countDownInterval)
            {
                super(millisInFuture, countDownInterval); // 设置倒计时的总时间和计时单位时间
            }

            @Override
            public void onTick(long millisUntilFinished)
            {

            }

            @Override
            public void onFinish()
            {// 时间走完的处理
                goMainActivity();
            }
        }

    }
}
