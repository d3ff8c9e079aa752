/*
 * Hosts a test screen for the custom views. start launches the activity, and onCreate sets the
 * layout and translucent window flags. The nested fragment inflates the same layout and feeds a
 * sample price string to MTextViewForPrice.
 */
package com.elnemex.fxl.ui.view.mView;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.ActivityBase;
import com.elnemex.fxl.base.FragmentBase;
import com.lidroid.xutils.ViewUtils;

public class ViewTestActivity extends ActivityBase {

    /**
     * Start activity
     *
     * @param context 上下文
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, ViewTestActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void setSingleFragment(Fragment f) {
        // This uses add rather than replace, so each call stacks another fragment in the
        // container. The state-loss commit does not throw after state is saved, but the change can
        // be lost on restore.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, f).commitAllowingStateLoss();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_view_test);
        // Translucent status bar (and navigation bar, except on EVA-AL devices)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !Build.DISPLAY.contains("EVA-AL")) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else if (Build.DISPLAY.contains("EVA-AL")) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static class ViewTestFragment extends FragmentBase {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.fragment_view_test);
            // Injection runs after setRootView so that annotated views resolve against rootView.
            ViewUtils.inject(this, rootView);

            ((MTextViewForPrice) rootView.findViewById(R.id.tv_price)).setText("总计¥199.00元");

            return rootView;
        }
    }
}
