/*
 * Shows a paged, pull-to-refresh list of the user's coupons for one status. CouponListActivity's
 * footer opens it with status 99. start puts status and title into the Intent, and the fragment
 * reads them back from the activity's Intent. It sets up the refresh layout and the adapter, then
 * asks for the first page. Each startGet sends MyProtocol a request at an offset from
 * prepareOffset. The callback replaces the list on refresh or appends on load-more, keeps the
 * returned pager, and tells the refresh layout when no pages remain. Rows are drawn by
 * CouponCellHolder.
 */
package com.elnemex.fxl.ui.coupon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.ActivityBase;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.model.Coupon;
import com.elnemex.fxl.model.PageDTO;
import com.elnemex.fxl.protocol.MyProtocol;
import com.elnemex.fxl.ui.view.adapter.FxlBaseAdapter;
import com.elnemex.fxl.util.ArrayUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import renneren.com.o2o.base.Rpc;

public class CouponHisListActivity extends ActivityBase {

    /**
     * The fragment reads the extras "status" and "title"; status falls back to 99 when it is
     * absent.
     */
    public static void start(Context context,int status,String title) {
        Intent starter = new Intent(context, CouponHisListActivity.class);
        starter.putExtra("status",status);
        starter.putExtra("title",title);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        // A fragment is added only on first creation; on recreation the framework restores the
        // fragment that is already attached, so adding here again would stack a second copy.
        if (savedInstanceState == null) {
            setSingleFragment(new CouponListFragment());
        }
    }

    public static class CouponListFragment extends FragmentBase implements RefreshLayoutT.OnLoadListener, PullRefreshLayout.OnRefreshListener {

        BaseAdapter adapter ;
        /**
         * Backing list for the adapter. Only the RPC callback changes it: it is cleared on refresh
         * and appended to on load-more.
         */
        ArrayList<Coupon> coupons = new ArrayList<>() ;
        /**
         * The last pager from the server, null before the first response. prepareOffset reads it
         * to find the next offset, and a null or last page stops load-more.
         */
        PageDTO page ;

        @ViewInject(R.id.swipe_container)
        RefreshLayout_ListView  swipe_container;
        @ViewInject(R.id.listView)
        ListView listView;
        @ViewInject(R.id.tv_title)
        TextView tv_title;

        int status;
        String title;
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.fragment_single_list);
            // The extras come from the hosting activity's Intent, not from fragment arguments.
            this.title = getActivity().getIntent().getStringExtra("title");
            this.status = getActivity().getIntent().getIntExtra("status",99);
            // Must come before the listener setup below, which uses the injected swipe_container,
            // listView and tv_title.
            ViewUtils.inject(this, rootView);
            swipe_container.setOnRefreshListener(this);
            swipe_container.setOnLoadListener(this);
            // Connects load-more to this list, so scrolling to its end calls onLoad.
            swipe_container.setListView(listView);
            tv_title.setText(title);
            initList();
            startGet(Rpc.RequestMode.Refresh);
            return rootView;
        }
        private void  initList(){
            adapter = new FxlBaseAdapter() {
                @Override
                public int getCount() {
                    return ArrayUtil.sizeOf(coupons);
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Reuses rows: a new holder is created and stored in the tag only for a fresh
                    // view, otherwise the tagged holder is fetched, and setData then overwrites
                    // every field.
                    CouponCellHolder holder ;
                    if(convertView == null){
                        holder = new CouponCellHolder();
                        convertView = holder.load(getActivity());
                        convertView.setTag(holder);
                    }else {
                        holder = (CouponCellHolder) convertView.getTag();
                    }
                    holder.setData(coupons.get(position));

                    return convertView ;
                }
            };
            listView.setAdapter(adapter);
        }

        private void startGet(final Rpc.RequestMode mode) {
            // The offset is taken from the current page before the request is sent, so each
            // load-more asks for the rows after those already shown.
            final int off = prepareOffset(page, mode);
            showWaiting();
            MyProtocol.startGetUserCouponList(rpc,mUser.getTicket(),status,0,off,null,new MyProtocol.GetUserCouponListListener(){
                @Override
                public void onGetUserCouponList(Rpc.RpcResult rr, ArrayList<Coupon> result,PageDTO pager) {
                    hideWaiting();
                    // Both spinners are stopped on success and on failure, so the layout can
                    // accept the next pull or scroll.
                    swipe_container.stopRefreshingLoading();
                    if (rr.isSucceed()) {
                        // Refresh replaces the list and LoadMore appends to it. For example, with
                        // 20 rows shown, a load-more returning 20 more leaves 40 rows.
                        if (Rpc.RequestMode.Refresh == mode) {
                            coupons.clear();
                        }
                        if(result!=null){
                            coupons.addAll(result);
                        }
                        // Replaced even when null. A null pager counts as the last page, so no
                        // further load-more is offered.
                        page =  pager;
                        adapter.notifyDataSetChanged();
                        if (page == null || page.isLastPage()) {
                            swipe_container.completeLoadAll();
                        }
                    }else{
                        // On failure neither coupons nor page changes, so the next load-more asks
                        // for the same offset again.
                        showError(rr);
                    }

                }
            });
        }


        @Override
        public void onLoad() {
            startGet(Rpc.RequestMode.LoadMore);
        }

        @Override
        public void onRefresh() {
            startGet(Rpc.RequestMode.Refresh);
        }

        @OnClick(R.id.btn_back)
        @Override
        public void onBackClicked(View sender) {
            super.onBackClicked(sender);
        }
    }
 
}
