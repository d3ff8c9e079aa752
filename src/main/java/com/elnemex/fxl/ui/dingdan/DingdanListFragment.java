/*
 * Shows a pageable list of the user's orders for the status filter passed in its arguments.
 * startGet fetches one page through startGetOrderList. A Refresh replaces mOrders and a LoadMore
 * appends to it, and the adapter draws mOrders through DingdanCellHolder rows. Pull-to-refresh,
 * loading more at the end of the list, and EventBus events for order state, comments and user
 * changes all go through startGet. Tapping a row opens the unpaid-order screen for status 10 and
 * the general detail screen for any other status.
 */
package com.elnemex.fxl.ui.dingdan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.elnemex.fxl.R;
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

public class DingdanListFragment extends FragmentBase implements PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener {

    @ViewInject(R.id.ll_none_data)
    View ll_none_data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setRootView(R.layout.fragment_dingdan_only_list);
        ViewUtils.inject(this, rootView);
        // The fragment is both the refresh and the load-more listener. setListView ties the
        // refresh layout to this ListView so it can detect the end of the list.
        swipe_container.setOnRefreshListener(this);
        swipe_container.setOnLoadListener(this);
        swipe_container.setListView(listView);
        // status must be set before startGet, which sends it as the list filter.
        status = getArguments().getInt("status");
        init();
        startGet(Rpc.RequestMode.Refresh);

        return rootView;
    }

    /**
     * Built in init and reads mOrders directly, so every change to mOrders must be followed by
     * notifyDataSetChanged.
     */
    BaseAdapter adapter;

    /**
     * Paging info from the last successful response, null before the first load. prepareOffset
     * combines it with the request mode to get the offset.
     */
    PageDTO mpager;

    @ViewInject(R.id.swipe_container)
    RefreshLayout_ListView swipe_container;

    @ViewInject(R.id.listView)
    ListView listView;

    ArrayList<OrderDTO> mOrders = new ArrayList<>();

    int status;

    private void startGet(Rpc.RequestMode mode) {
        // Nothing is requested unless checkLogin returns true.
        if (checkLogin()) {
            final int off = prepareOffset(mpager, mode);
            showWaiting();
            MyProtocol.startGetOrderList(rpc, mUser.getTicket(), status, 0, off, null, new MyProtocol.GetOrderListListener() {
                @Override
                public void onGetOrderList(Rpc.RpcResult rr, ArrayList<OrderDTO> orders, PageDTO apager) {
                    // The refresh and load spinners stop on both success and failure.
                    swipe_container.stopRefreshingLoading();
                    hideWaiting();
                    if (rr.isSucceed()) {
                        // The list is cleared only after a successful refresh, so a failed refresh
                        // leaves the old rows visible.
                        if (Rpc.RequestMode.Refresh == mode) {
                            mOrders.clear();
                        }
                        if (orders != null) {
                            mOrders.addAll(orders);
                        }
                        mpager = apager;
                        adapter.notifyDataSetChanged();
                        // Load-more is switched off when the server returns no pager or reports
                        // the last page.
                        if (mpager == null || mpager.isLastPage()) {
                            swipe_container.completeLoadAll();
                        }
                        updateNoContent(mOrders);
                        EventBus.getDefault().post(new Event.MineInfoChangedEvent());
                    } else {
                        showError(rr);
                    }
                }
            });
        }
    }

    /**
     * Shows the empty-data placeholder when the list has no items and hides it otherwise.
     */
    private void updateNoContent(ArrayList arr) {
        if (ArrayUtil.sizeOf(arr) > 0) {
            ll_none_data.setVisibility(View.GONE);
        } else {
            ll_none_data.setVisibility(View.VISIBLE);
        }
    }

    private void init() {
        adapter = new FxlBaseAdapter() {
            @Override
            public int getCount() {
                return ArrayUtil.sizeOf(mOrders);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows keep their DingdanCellHolder in the view tag, so only new rows are
                // inflated and each row is rebound to its order.
                OrderDTO od = mOrders.get(position);
                DingdanCellHolder holder = null;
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
                // The header count is subtracted to turn the list position into an index in
                // mOrders. With no headers, both are the same.
                OrderDTO or = mOrders.get(position - listView.getHeaderViewsCount());
                if (or != null) {
                    // Status 10 opens DingdanDetailNotpayActivity and every other status opens
                    // DingdanDetailActivity.
                    switch (or.getStatus()) {
                        case 10:
                            DingdanDetailNotpayActivity.start(getActivity(), or.getOrderId());
                            break;
                        default:
                            DingdanDetailActivity.start(getActivity(), or.getOrderId());
                            break;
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
     * An order state change, a new comment or a user change reloads the first page so the tab
     * shows current data.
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

    @Override
    @OnClick({R.id.tv_back})
    public void onBackClicked(View sender) {
        super.onBackClicked(sender);
    }
}
