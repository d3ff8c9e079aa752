/*
 * Hosts the favourites screen: the activity only embeds FavListFragment, which pages between the
 * event and merchant favourite lists in a ViewPager under two header tabs. The current page index
 * is kept in mCurrentPageIndex, and the header highlight follows it whether the change comes from
 * a header click or a swipe.
 */
package com.elnemex.fxl.ui.fav;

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

public class FavListActivity extends ActivityBase {


    /**
     * Launches the favourites screen from any context.
     */
    public static void start(Context context)
    {
        Intent starter = new Intent(context, FavListActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the earlier one, and adding another would stack a duplicate.
        if (savedInstanceState==null)
            setSingleFragment(new FavListFragment());
    }


    public static class FavListFragment extends FragmentBase
    {

        /**
         * Pages in ViewPager order: index 0 is the event list and index 1 the merchant list,
         * matching the header indices used by setSelectView.
         */
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        int mCurrentPageIndex;

        @ViewInject(R.id.vp)
        ViewPager vp;

        @ViewInject(R.id.ll_event)
        LinearLayout ll_event;
        @ViewInject(R.id.ll_mer)
        LinearLayout ll_mer;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.fragment_fav);
            ViewUtils.inject(this, rootView);
            fragments.add(new EventFavListFragment());
            fragments.add(new MerchantFavListFragment());

            if (savedInstanceState==null)
                mCurrentPageIndex = 0;

            setViewPager();

            return rootView;
        }

        public void setViewPager()
        {
            vp.setCurrentItem(mCurrentPageIndex);
            setSelectView(mCurrentPageIndex);
            // With a limit of 4 and only two pages, neither page is destroyed while switching, so
            // each list keeps its loaded data.
            vp.setOffscreenPageLimit(4);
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
                    mCurrentPageIndex=position;
                    // Only position 1 highlights the merchant header; any other position falls
                    // back to the event header.
                    if (position > 0 && position < 2)
                        setSelectView(position);
                    else setSelectView(0);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        private void setSelectView(int index) {
            switch (index)
            {
                case 1:
                    setSelectedHead(ll_mer,true);
                    setSelectedHead(ll_event,false);
                    break;
                default:
                    setSelectedHead(ll_mer,false);
                    setSelectedHead(ll_event,true);
                    break;
            }
        }
        /**
         * Selection is set on each direct child rather than on the layout itself, so only the
         * children's selected state changes.
         */
        public void setSelectedHead(LinearLayout view,boolean select)
        {
            for (int i = 0; i < view.getChildCount(); i++) {
                view.getChildAt(i).setSelected(select);
            }
        }
        @OnClick(R.id.ll_mer)
        public void onMerClicked(View v)
        {
            setSelectedPage(1);
        }

        @OnClick(R.id.ll_event)
        public void onEveClicked(View v)
        {
            setSelectedPage(0);
        }

        /**
         * The header highlight and the index are updated before the animated page change; the
         * resulting onPageSelected call then sets the same state again.
         */
        private void setSelectedPage(int index)
        {
            setSelectView(index);
            mCurrentPageIndex = index;
            vp.setCurrentItem(index,true);
        }

        /**
         * Only binds the back button click to the base class handler.
         */
        @Override
        @OnClick(R.id.ll_back)
        public void onBackClicked(View sender) {
            super.onBackClicked(sender);
        }
    }

}
