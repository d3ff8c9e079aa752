/*
 * Abstract fragment that inflates a shared list layout, binds its refresh container and list view
 * by annotation injection, and lets each subclass supply a header view and an adapter. It declares
 * both load and refresh listener interfaces but leaves their callbacks to subclasses.
 */
package com.elnemex.fxl.commen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.FragmentBase;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

//支持单边刷新的列表
public abstract class SingleRefreshListFragment extends FragmentBase implements RefreshLayoutT.OnLoadListener, PullRefreshLayout.OnRefreshListener {

    @ViewInject(R.id.swipe_container)
    RefreshLayout_ListView swipe_container;
    @ViewInject(R.id.listView)
    ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setRootView(R.layout.list);
        // Injection must run after setRootView so the annotated fields can be found in rootView;
        // until then swipe_container and listView are null.
        ViewUtils.inject(this, rootView);
        swipe_container.setListView(listView);
        // The header is added before setAdapter, since older ListView versions reject
        // addHeaderView once an adapter is set.
        listView.addHeaderView(getHeader());
        listView.setAdapter(getAdapter());
        return rootView;
    }

    public abstract View getHeader();

    public abstract BaseAdapter getAdapter();
}
