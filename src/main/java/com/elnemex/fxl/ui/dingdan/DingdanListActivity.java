/*
 * Presents the user's orders as five swipeable tabs, one DingdanListFragment per status filter (0,
 * 10, 20, 60 and 70), held in a ViewPager. The children of ll_nav act as tab buttons. The opening
 * tab is chosen from the status extra. Both swiping the pager and tapping a nav child update
 * mCurrentPageIndex and the selected nav child, so the two stay in step.
 */
package com.elnemex.fxl.ui.dingdan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.ActivityBase;
import com.elnemex.fxl.base.FragmentBase;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class DingdanListActivity extends ActivityBase {

    /**
     * status picks the opening tab, and any value other than 10, 20, 60 or 70 opens the first tab.
     * title is stored as an extra and read by the fragment.
     */
    public static void start(Context context, int status, String title) {
        Intent starter = new Intent(context, DingdanListActivity.class);
        starter.putExtra("status", status);
        starter.putExtra("title", title);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        // Added only on first creation, since a restored fragment manager already holds the
        // fragment.
        if (savedInstanceState == null) {
            setSingleFragment(new DingdanListHomeFragment());
        }
    }


    public static class DingdanListHomeFragment extends FragmentBase {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.fragment_dingdan_home);
            ViewUtils.inject(this, rootView);
            title = getActivity().getIntent().getStringExtra("title");
            status = getActivity().getIntent().getIntExtra("status", 0);
            init();
            return rootView;
        }

        @ViewInject(R.id.vp)
        ViewPager vp;

        @ViewInject(R.id.ll_nav)
        LinearLayout ll_nav;

        ArrayList<Fragment> fragments = new ArrayList<>();

        int status;

        String title;

        int mCurrentPageIndex = 0;

        /**
         * The order of the addFragment calls fixes which status each page shows: positions 0 to 4
         * carry 0, 10, 20, 60 and 70, and the switch below must match that order. For example,
         * status 60 gives index 3.
         */
        private void init() {
            addFragment(0);
            addFragment(10);
            addFragment(20);
            addFragment(60);
            addFragment(70);

            switch (status){
                case 10:
                    mCurrentPageIndex = 1;
                    break;
                case 20:
                    mCurrentPageIndex = 2;
                    break;
                case 60:
                    mCurrentPageIndex = 3;
                    break;
                case 70:
                    mCurrentPageIndex = 4;
                    break;
                default:
                    mCurrentPageIndex = 0;
                    break;
            }

            // With only five pages, a limit of 5 keeps every page alive once created, so switching
            // tabs does not tear down a list's view.
            vp.setOffscreenPageLimit(5);
            // Returns the prebuilt fragments by position. It uses the child fragment manager
            // because the pages live inside this fragment.
            vp.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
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
                    // Positions 1 to 4 select the matching nav child and everything else selects
                    // child 0. With five pages, only position 0 takes the else branch.
                    if (position > 0 && position < 5) {
                        setSelectView(position);
                    } else {
                        setSelectView(0);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Relies on the ll_nav children being in the same order as the pages, since child n
            // jumps to page n.
            for (int i = 0; i < ll_nav.getChildCount(); i++) {
                final int n = i;
                ll_nav.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSelectView(n);
                        mCurrentPageIndex = n;
                        vp.setCurrentItem(n, true);
                    }
                });
            }

            // The pager starts on page 0, so moving to page 0 may not trigger onPageSelected. The
            // explicit setSelectView makes sure the nav highlight is set for every starting index.
            vp.setCurrentItem(mCurrentPageIndex);
            setSelectView(mCurrentPageIndex);

        }

        private void setSelectView(int position) {
            unSelectAll();
            ll_nav.getChildAt(position).setSelected(true);
        }

        private void unSelectAll() {
            for (int i = 0; i < ll_nav.getChildCount(); i++) {
                ll_nav.getChildAt(i).setSelected(false);
            }
        }

        /**
         * Each page gets its status filter in its arguments, which DingdanListFragment reads in
         * onCreateView.
         */
        private void addFragment(int status) {
            Bundle b = new Bundle();
            b.putInt("status", status);
            DingdanListFragment fr = new DingdanListFragment();
            fr.setArguments(b);
            fragments.add(fr);
        }

        @Override
        @OnClick({R.id.tv_back})
        public void onBackClicked(View sender) {
            super.onBackClicked(sender);
        }
    }
}
