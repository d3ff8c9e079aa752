/*
 * Shows a screen with the app's version. The activity sets its default layout and, on first
 * creation only, places one fragment. That fragment inflates its layout, binds its views and fills
 * the version text from MyApplication.getVersion.
 */
package com.elnemex.fxl.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.ActivityBase;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.base.MyApplication;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * About the app: shows the installed version.
 */
public class AboutActivity extends ActivityBase {

    /**
     * Starts the screen with an empty Intent; it needs no arguments.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, AboutActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            setSingleFragment(new AboutFragment());
        }
    }

    public static class AboutFragment extends FragmentBase {

        @ViewInject(R.id.tv_version)
        TextView tv_version;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.fragment_about);
            // ViewUtils.inject binds the @ViewInject field and the @OnClick method from rootView.
            // It must follow setRootView; tv_version is null before it runs.
            ViewUtils.inject(this, rootView);
            // The version text is read once, when the view is created.
            tv_version.setText(MyApplication.getVersion(getActivity()));
            return rootView;
        }

        /**
         * The annotation, bound by ViewUtils.inject, routes taps on btn_back here; the override
         * exists to carry it and defers to the base class.
         */
        @OnClick(R.id.btn_back)
        @Override
        public void onBackClicked(View sender) {
            super.onBackClicked(sender);
        }
    }
}
