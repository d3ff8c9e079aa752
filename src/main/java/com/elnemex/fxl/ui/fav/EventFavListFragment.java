/*
 * Shows the user's favourite events in a pull-to-refresh list that also loads further pages at its
 * end. onCreateView wires the refresh and load callbacks, builds the adapter over mEvents and
 * starts a first refresh. Each pull or scroll-to-end then calls startGet, whose callback replaces
 * or extends mEvents and records the returned page. That page field is shared between calls, since
 * the next request's offset is derived from it, and a missing or last page switches the layout
 * into its all-loaded state.
 */
package com.elnemex.fxl.ui.fav;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.model.EventSimpleDTO;
import com.elnemex.fxl.model.PageDTO;
import com.elnemex.fxl.protocol.MyProtocol;
import com.elnemex.fxl.ui.event.EventDetailActivity;
import com.elnemex.fxl.ui.view.adapter.FxlBaseAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import renneren.com.o2o.base.Rpc;

public class EventFavListFragment extends FragmentBase implements PullRefreshLayout.OnRefreshListener ,RefreshLayoutT.OnLoadListener{

    @ViewInject(R.id.swipe_container)
    RefreshLayout_ListView swipe_container;
    @ViewInject(R.id.listView)
    ListView listView;
    
    /**
     * Backing list for the adapter; only the request callback changes it, and always before
     * notifying the adapter.
     */
    ArrayList<EventSimpleDTO> mEvents = new ArrayList<EventSimpleDTO>();
    BaseAdapter adapter;
    /**
     * Paging info from the latest successful response; it is null until the first response
     * arrives, or when a response carries none.
     */
    PageDTO page;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);        
        setRootView(R.layout.fragment_list_only);
        ViewUtils.inject(this, rootView);

        swipe_container.setOnRefreshListener(this);
        swipe_container.setOnLoadListener(this);
        swipe_container.setListView(listView);
        swipe_container.addFooter();
        listView.setDividerHeight(1);
        // The two-argument getDrawable that takes a theme exists from API 21; older versions use
        // the one-argument form.
        if (Build.VERSION.SDK_INT>= 21)
            listView.setDivider(getResources().getDrawable(R.color.gray_3,null));
        else  if (Build.VERSION.SDK_INT < 21)
            listView.setDivider(getResources().getDrawable(R.color.gray_3));

        listView.setFooterDividersEnabled(false);
        // The adapter must be set before the first request, because its callback calls
        // notifyDataSetChanged on it.
        initList();
        
        startGet(Rpc.RequestMode.Refresh);

        return rootView;
    }
    
    private void initList() {
        adapter=new FxlBaseAdapter(){

            @Override
            public int getCount() {
                return mEvents.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                EventFavCellHolder holder;

                // Rows are recycled: a new holder is created only for a fresh view and stored as
                // its tag, so a reused view gets its holder back from the tag.
                if (convertView == null)
                {
                    holder = new EventFavCellHolder();
                    convertView = holder.load(getActivity());
                    convertView.setTag(holder);
                }

                else holder = (EventFavCellHolder) convertView.getTag();

                holder.setData(mEvents.get(position));
                return convertView;

            }
        };
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes mEvents directly, so the list and the adapter must
                // stay in step.
                EventDetailActivity.start(getActivity(), mEvents.get(position).getEventId());
            }
        });
    }

    public void startGet(final Rpc.RequestMode requestMode) {

        int off = prepareOffset(page, requestMode);
        showWaiting();
        MyProtocol.startGetFavoriteEventList(rpc,mUser.getTicket(),0,off,null, new MyProtocol.FavoriteEventListListener() {
            @Override
            public void onFavoriteEventList(Rpc.RpcResult rr, ArrayList<EventSimpleDTO> favorites, PageDTO apager) {
                hideWaiting();
                swipe_container.stopRefreshingLoading();
                // On success a refresh empties the list first, so the new page replaces it, while
                // a load-more appends to it; a null result list adds nothing but still updates the
                // page.
                if (rr.isSucceed())
                {
                    if (Rpc.RequestMode.Refresh==requestMode)
                        mEvents.clear();
                    if (favorites!=null)
                        mEvents.addAll(favorites);
                   page=apager;
                   adapter.notifyDataSetChanged();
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
