/*
 * Runs the launch sequence. SplashFragment asks for location permission when needed and, in every
 * branch, calls goNext, which after 2000 ms posts a message to a weakly bound handler. Meanwhile
 * it initialises the app's services and fetches a start image, storing the slider only on success.
 * The handler opens GuideActivity2 until the "guide_activity" key holds "false". Otherwise it
 * shows the fetched image with a three-second countdown when one arrived in time, or goes straight
 * to MainActivity. With an image, the user reaches MainActivity about 2 + 3 = 5 seconds after
 * start unless they tap.
 */
package com.elnemex.fxl.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.ActivityBase;
import com.elnemex.fxl.base.Config;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.base.MyApplication;
import com.elnemex.fxl.model.IndexSlider;
import com.elnemex.fxl.protocol.MyProtocol;
import com.elnemex.fxl.ui.main.MainActivity;
import com.elnemex.fxl.ui.view.HttpImageView;
import com.elnemex.fxl.umhelper.UMAnaUtil;
import com.elnemex.fxl.util.SharedPreferencesUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.util.StringUtil;

/**
 * 启动页
 */
public class SplashActivity extends ActivityBase
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        if (savedInstanceState == null)
        {
            setSingleFragment(new SplashFragment());
        }

    }

    public static class SplashFragment extends FragmentBase
    {

        /**
         * Must match the key GuideActivity2 writes; otherwise the guide would show on every
         * launch.
         */
        private static final String KEY_GUIDE_ACTIVITY = "guide_activity";
        @ViewInject(R.id.rl_front)
        View rl_front;
        @ViewInject(R.id.hiv)
        HttpImageView hiv;
        TimeCount timeCount;

        /**
         * Written by the start-image callback and read 2000 ms later by the handler; if the
         * request has not succeeded by then, the splash goes to MainActivity without showing an
         * image.
         */
        IndexSlider slider;
        private static final int SWITCH_MAINACTIVITY = 1000;
        private static final int SWITCH_GUIDACTIVITY = 1001;
        /**
         * Created at field initialisation on the thread building the fragment, so the delayed
         * switch messages run on that thread's looper.
         */
        public Handler mHandler = new MHandler(this);

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.activity_splash);
            ViewUtils.inject(SplashFragment.this, rootView);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                getActivity().getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            // If either location check returns true, asks for Config.DANGER_PERMISSIONS with a
            // rationale. Both the success and the failure callback call goNext, so a denied
            // request still lets the launch continue, just without getLoc.
            if (checkPermision(Manifest.permission.ACCESS_COARSE_LOCATION) || checkPermision(Manifest.permission.ACCESS_FINE_LOCATION))
            {
                // The listener is created only once, so a listener that is already set is reused
                // instead of being replaced.
                if (null == requestPermissionListener)
                {
                    requestPermissionListener = new RequestPermissionListener()
                    {
                        @Override
                        public void onRequestPermissionSuccess()
                        {
                            app().getLoc();
                            goNext();
                        }

                        @Override
                        public void onRequestPermissionFailed()
                        {
                            goNext();
                        }
                    };
                }
                requestPermission("放学君需要获取定位信息以提供更好的服务", Config.DANGER_PERMISSIONS);
            } else
            {
                app().getLoc();
                goNext();
            }

            // These run right after goNext in every branch where it is called directly; goNext
            // only schedules a message 2000 ms ahead, so this initialisation still happens before
            // any screen switch.
            MyApplication.initWx();
            MyApplication.initWxApi();

            // Only a successful result is kept; a failure leaves slider null, and the handler's
            // main case then skips the image.
            MyProtocol.startGetStartImage(rpc,1,null, new MyProtocol.GetStartImageListener()
            {
                @Override
                public void onGetStartImage(Rpc.RpcResult rr, IndexSlider info)
                {
                    if (rr.isSucceed())
                    {
                        slider = info;
                    }
                }
            });

            // Turns off the analytics library's automatic per-activity duration tracking for this
            // app.
            MobclickAgent.openActivityDurationTrack(false);

            MyApplication.initImageLoader(getActivity());
            MyApplication.initStatic();
            MyProtocol.initStatic(getActivity());

            return rootView;
        }

        /**
         * Cancels the countdown first, so its onFinish cannot start MainActivity a second time
         * after the skip view was pressed.
         */
        private void goMainActivity()
        {
            if (timeCount != null)
            {
                timeCount.cancel();
            }
            MainActivity.start(SplashFragment.this.getActivity());
            SplashFragment.this.getActivity().finish();
        }

        /**
         * Needs a non-null slider, which the handler checks together with a non-empty imageUrl. It
         * reveals rl_front and starts a 3000 ms countdown whose onFinish calls goMainActivity.
         */
        private void setImage()
        {
            hiv.setUrl(slider.imageUrl);
            rl_front.setVisibility(View.VISIBLE);
            timeCount = new TimeCount(3000, 1000);
            timeCount.start();
        }

        @OnClick(R.id.hiv)
        public void onHivClicked(View view)
        {
            if (slider != null)
            {
                UMAnaUtil.onEvent(getActivity(), "L1_Star");
                // MainActivity first, under the target, so a slider without a target still opens the app
                MainActivity.start(getActivity());
                //onClicked里面有需要的页面跳转动作
                slider.onClicked(getActivity());
                //跳转出去的时候要停止这个倒计时和关闭整个页面
                if (timeCount != null)
                {
                    timeCount.cancel();
                }

                getActivity().finish();
            }
        }

        @OnClick(R.id.ll_next)
        public void onNextClicked(View view)
        {
            goMainActivity();
        }

        private void goNext()
        {
            // Example: on a first install nothing is stored under the key, so this returns true
            // and GuideActivity2 opens after 2000 ms. Once the guide has stored "false", later
            // launches take the SWITCH_MAINACTIVITY path.
            boolean mFirst = isFirstEnter(this.getActivity(),
                    this.getActivity().getClass().getName());
            if (mFirst)
            {
                mHandler.sendEmptyMessageDelayed(SWITCH_GUIDACTIVITY, 2000);
            } else
            {
                mHandler.sendEmptyMessageDelayed(SWITCH_MAINACTIVITY, 2000);
            }
        }


        private boolean isFirstEnter(Context context, String className)
        {
            // The class name is only checked for null or empty; the result itself rests on the
            // stored key.
            if (context == null || className == null
                    || "".equalsIgnoreCase(className))
                return false;
            if (SharedPreferencesUtil.getString(KEY_GUIDE_ACTIVITY).equalsIgnoreCase("false"))
            {
                return false;
            }
            return true;
        }

        @Override
        public void onDestroy()
        {
            // Stops the countdown and the pending switch so neither runs after the fragment is destroyed.
            if (timeCount != null)
            {
                timeCount.cancel();
            }
            // Passing null removes every pending message, including a switch queued 2000 ms
            // earlier that would otherwise run without the fragment.
            mHandler.removeCallbacksAndMessages(null);
            super.onDestroy();
        }

        /**
         * Static with only a weak reference, so a message waiting in the queue does not keep the
         * fragment strongly reachable.
         */
        public static class MHandler extends Handler
        {
            WeakReference<Fragment> mFragment;

            MHandler(Fragment fragment)
            {
                mFragment = new WeakReference<>(fragment);
            }

            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case SWITCH_MAINACTIVITY:
                    {
                        // The cast holds because the only MHandler shown is built with this
                        // SplashFragment.
                        IndexSlider slider = ((SplashFragment) mFragment.get()).slider;
                        //如果从接口中能够获取到数据，则设置图片
                        if (slider != null && !StringUtil.isEmpty(slider.imageUrl))
                        {
                            SplashFragment frag = (SplashFragment) mFragment.get();
                            frag.setImage();
                        } else
                        {
                            // Opens MainActivity with a plain intent instead of goMainActivity; no
                            // countdown has been started on this path, so there is nothing to
                            // cancel.
                            Intent mIntent = new Intent();
                            mIntent.setClass(mFragment.get().getActivity(), MainActivity.class);
                            mFragment.get().getActivity().startActivity(mIntent);
                            mFragment.get().getActivity().finish();

                        }
                        break;

                    }

                    case SWITCH_GUIDACTIVITY:
                    {
                        Intent mIntent = new Intent();
                        // The guide replaces the splash, and GuideActivity2 later opens
                        // MainActivity itself.
                        mIntent.setClass(mFragment.get().getActivity(),GuideActivity2.class);
                        mFragment.get().getActivity().startActivity(mIntent);
                        mFragment.get().getActivity().finish();
                        break;

                    }

                    default:
                    {
                        break;
                    }
                }
                // Passes the message on to Handler after the switch has acted on it.
                super.handleMessage(msg);
            }


        }

        /**
         * Inner class so that onFinish can reach goMainActivity. onTick is empty, so only the end
         * of the 3000 ms matters.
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
