/*
 * Lists the user's favourite merchants with pull-to-refresh and load-more paging, in the same flow
 * as the event list. onCreateView wires the layout callbacks, sets the adapter over merchants and
 * starts a refresh. startGet sends the request with an offset derived from the stored page, and
 * its callback clears or extends merchants, saves the new page and tells the layout when nothing
 * more remains. Tapping a row opens that merchant's detail screen by id.
 */
package com.elnemex.fxl.ui.fav;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.model.MerchantSimpleDTO;
import com.elnemex.fxl.model.PageDTO;
import com.elnemex.fxl.protocol.MyProtocol;
import com.elnemex.fxl.ui.merchant.MerDetailActivity;
import com.elnemex.fxl.ui.view.adapter.FxlBaseAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import renneren.com.o2o.base.Rpc;

public class MerchantFavListFragment extends FragmentBase implements PullRefreshLayout.OnRefreshListener,RefreshLayoutT.OnLoadListener {

    @ViewInject(R.id.swipe_container)
    RefreshLayout_ListView swipe_container;
    @ViewInject(R.id.listView)
    ListView listView;

    /**
     * Shared by the adapter and the click handler, which both index it by list position.
     */
    ArrayList<MerchantSimpleDTO> merchants = new ArrayList<MerchantSimpleDTO>();
    BaseAdapter adapter;
    /**
     * Last page info returned; prepareOffset reads it to pick the next offset, and a null value
     * marks loading as complete.
     */
    PageDTO page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setRootView(R.layout.fragment_list_only);
        ViewUtils.inject(this,rootView);
        swipe_container.setOnRefreshListener(this);
        swipe_container.setOnLoadListener(this);
        swipe_container.setListView(listView);
        swipe_container.addFooter();
        // initList runs before the first request, so the callback finds the adapter already set.
        initList();
        startGet(Rpc.RequestMode.Refresh);
        return rootView;
    }

    private void initList() {
        adapter = new FxlBaseAdapter(){

            @Override
            public int getCount() {
                return merchants.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                MerFavCellHolder holder;
                // A new holder is built only when no recycled view is passed; otherwise the holder
                // stored in the view's tag is reused.
                if (convertView==null)
                {
                    holder = new MerFavCellHolder();
                    convertView = holder.load(getActivity());
                    convertView.setTag(holder);
                }
                else holder = (MerFavCellHolder) convertView.getTag();

                holder.setData(merchants.get(position));

                return convertView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MerDetailActivity.start(getActivity(), merchants.get(position).getMerchantId());
            }
        });
    }

    public void startGet(final Rpc.RequestMode requestMode)
    {
        int off = prepareOffset(page, requestMode);
        showWaiting();
        MyProtocol.startGetFavoriteMerchantList(rpc,mUser.getTicket(),0,off,null,new MyProtocol.GetFavoriteMerchantListListener() {
            @Override
            public void onGetFavoriteMerchantList(Rpc.RpcResult rr, ArrayList<MerchantSimpleDTO> favorites, PageDTO apager) {
                // The waiting indicator and the refresh spinner are stopped on both success and
                // failure.
                hideWaiting();
                swipe_container.stopRefreshingLoading();
                if (rr.isSucceed())
                {
                    // A refresh replaces the list, and a load-more appends to it.
                    if (Rpc.RequestMode.Refresh == requestMode)
                        merchants.clear();
                    if (favorites != null)
                        merchants.addAll(favorites);
                    page = apager;
                    adapter.notifyDataSetChanged();
                    // A missing page or the last page tells the layout that everything is loaded.
                    if (page==null||page.isLastPage())
                        swipe_container.completeLoadAll();
                }
                else showError(rr);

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
}
