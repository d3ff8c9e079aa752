/*
 * Shows a paged list of the current user's orders filtered by the status code in the launching
 * intent, inside one hosted fragment. The fragment reads status and title from the activity's
 * intent and fetches the first page when its view is created. Pull-to-refresh and three EventBus
 * events clear the list and reload it, while reaching the end of the list appends the next page.
 * The offset for each request comes from the pager returned by the previous response. All pages
 * collect in mOrders, which both the adapter and the click handler read. Tapping an order opens
 * one of two detail screens, chosen by the order's status.
 */
package com.elnemex.fxl.ui.dingdan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.ActivityBase;
import com.elnemex.fxl.base.Event;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.model.OrderDTO;
import com.elnemex.fxl.model.PageDTO;
import com.elnemex.fxl.protocol.MyProtocol;
import com.elnemex.fxl.ui.view.adapter.FxlBaseAdapter;
import com.elnemex.fxl.util.ArrayUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import renneren.com.o2o.base.Rpc;

public class DingdanListOldActivity extends ActivityBase {

    /**
     * A missing status extra is read as 0 by the fragment, and the title becomes the header text.
     */
    public static void start(Context context, int status, String title) {
        Intent starter = new Intent(context, DingdanListOldActivity.class);
        starter.putExtra("status", status);
        starter.putExtra("title", title);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        // On recreation savedInstanceState is non-null and the fragment manager restores the
        // fragment that was already added, so a new one is added only on a fresh launch.
        if (savedInstanceState == null) {
            setSingleFragment(new DingdanListFragment());
        }
    }

    public static class DingdanListFragment extends FragmentBase implements
            PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener {

        @ViewInject(R.id.swipe_container)
        RefreshLayout_ListView swipe_container;
        @ViewInject(R.id.listView)
        ListView listView;
        BaseAdapter adapter;
        @ViewInject(R.id.ll_none_data)
        View ll_none_data;
        @ViewInject(R.id.tv_title_select)
        TextView tv_title_select;

        /**
         * Holds every loaded page in order. It is cleared only when a Refresh response succeeds
         * and is appended to on a successful LoadMore.
         */
        ArrayList<OrderDTO> mOrders = new ArrayList<>();
        /**
         * Pager from the last successful response. It is null before the first one arrives and is
         * handed to prepareOffset to work out the next offset.
         */
        PageDTO mpager;
        int status;
        String title;


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.fragment_baoming_list);
            status = getActivity().getIntent().getIntExtra("status", 0);
            title = getActivity().getIntent().getStringExtra("title");
            // Injection must run before the listener setup and init(), which use the injected
            // views.
            ViewUtils.inject(this, rootView);
            swipe_container.setOnRefreshListener(this);
            swipe_container.setOnLoadListener(this);
            swipe_container.setListView(listView);
            init();
            startGet(Rpc.RequestMode.Refresh);
            return rootView;
        }

        /**
         * The offset is computed before the request from the current pager and mode. The callback
         * captures mode, so the response knows whether to replace or extend mOrders.
         */
        private void startGet(final Rpc.RequestMode mode) {
            if (!checkLogin()) {
                return;
            }
            int off = prepareOffset(mpager, mode);
            showWaiting();
            MyProtocol.startGetOrderList(rpc, mUser.getTicket(), status, 0,
                    off, null, new MyProtocol.GetOrderListListener() {
                        @Override
                        public void onGetOrderList(Rpc.RpcResult rr, ArrayList<OrderDTO> orders, PageDTO apager) {
                            // Both loading indicators are stopped whether or not the call
                            // succeeded.
                            swipe_container.stopRefreshingLoading();
                            hideWaiting();
                            if (rr.isSucceed()) {
                                // A Refresh replaces the list, while LoadMore appends to it. For
                                // example, 20 held orders plus a 20-order page gives 40 rows.
                                if (Rpc.RequestMode.Refresh == mode) {
                                    mOrders.clear();
                                }
                                if (orders!= null)
                                mOrders.addAll(orders);
                                mpager = apager;
                                adapter.notifyDataSetChanged();
                                // A missing pager is treated like the last page, so the layout is
                                // told no further pages can be loaded.
                                if (mpager == null || mpager.isLastPage()) {
                                    swipe_container.completeLoadAll();
                                }
                                // The empty-state view follows the merged list. On failure the old
                                // rows and the empty state are left as they were.
                                updateNoContent(mOrders);
                                EventBus.getDefault().post(new Event.MineInfoChangedEvent());
                            } else {
                                showError(rr);
                            }
                        }
                    });
        }

        private void updateNoContent(ArrayList arr) {
            if (ArrayUtil.sizeOf(arr) > 0) {
                ll_none_data.setVisibility(View.GONE);
            } else {
                ll_none_data.setVisibility(View.VISIBLE);
            }
        }

        private void init() {
            tv_title_select.setText(title);
            adapter = new FxlBaseAdapter() {
                @Override
                public int getCount() {
                    // The count is read live from mOrders, so notifyDataSetChanged shows each page
                    // change.
                    return ArrayUtil.sizeOf(mOrders);
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    OrderDTO od = mOrders.get(position);
                    DingdanCellHolder holder;
                    // Recycled rows reuse the holder stored in their tag, and only new rows
                    // inflate a layout.
                    if (convertView == null) {
                        holder = new DingdanCellHolder();
                        convertView = holder.load(getActivity());
                        convertView.setTag(holder);
                    } else {
                        holder = (DingdanCellHolder) convertView.getTag();
                    }
                    holder.setData(od);
                    return convertView;
                }
            };
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Click positions include header rows, so the header count is subtracted. With
                    // one header, position 3 maps to mOrders.get(2).
                    OrderDTO or = mOrders.get(position - listView.getHeaderViewsCount());
                    if (or != null) {
                        // Status 10 goes to the unpaid detail screen, and every other status goes
                        // to the general order detail.
                        switch (or.getStatus()) {
                            // not yet paid
                            case 10:
                                DingdanDetailNotpayActivity.start(getActivity(), or.getOrderId());
                                break;
                            default:
                                DingdanDetailActivity.start(getActivity(), or.getOrderId());
                        }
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

        /**
         * Order state changes, new comments and user changes each reload the list from the first
         * page.
         */
        public void onEventMainThread(Event.OrderStateChangedEvent event) {
            startGet(Rpc.RequestMode.Refresh);
        }

        public void onEventMainThread(Event.OrderCommentEvent event) {
            startGet(Rpc.RequestMode.Refresh);
        }

        public void onEventMainThread(Event.UserChangedEvent event) {
            startGet(Rpc.RequestMode.Refresh);
        }

        @OnClick(R.id.ib_title_left)
        @Override
        public void onBackClicked(View sender) {
            super.onBackClicked(sender);
        }
    }

}
