/*
 * Shows the paged list of consultations for one event, with a list header where a logged-in user
 * can type and send a new consultation. onCreateView injects views, adds the header and adapter,
 * wires refresh and load-more to startGet and starts a refresh. startGet fills mConsults from
 * MyProtocol using an offset derived from the last PageDTO, and after a refresh tells the header
 * whether to show its empty placeholder. A sent consultation triggers a new refresh, clears the
 * input and posts a ConsultEvent on the default EventBus.
 */
package com.elnemex.fxl.ui.event;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.Event;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.model.Consult;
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
import renneren.com.o2o.util.StringUtil;

public class EventDetailRecFragment extends FragmentBase implements PullRefreshLayout.OnRefreshListener , RefreshLayoutT.OnLoadListener {
    @ViewInject(R.id.swipe_container)
    RefreshLayout_ListView swipe_container;
    @ViewInject(R.id.listView)
    ListView listView;
    BaseAdapter adapter;
    View header;

    ArrayList<Consult> mConsults = new ArrayList<Consult>();
    String mEventId;
    PageDTO mpager;
    /**
     * Header holder, kept so that startGet can toggle the empty placeholder inside the header; the
     * local holder in getView is a separate ConsultHolder.
     */
    HeaderHolder holder;

    public EventDetailRecFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setRootView(R.layout.fragment_event_detail_recom);
        mEventId = getActivity().getIntent().getStringExtra("mEventId");

        ViewUtils.inject(this, rootView); //注入view和事件
        swipe_container.setOnLoadListener(this);
        swipe_container.setOnRefreshListener(this);
        swipe_container.setListView(listView);
        setListView();
        startGet(Rpc.RequestMode.Refresh);
        return rootView;
    }


    private void setListView() {
        // holder下面使用
        holder = new HeaderHolder();
        // 顶部
        header = holder.load(getActivity());

        adapter = new FxlBaseAdapter() {

            @Override
            public int getCount() {
                // The row count covers only consultations; ListView accounts for the header
                // itself, so the position in getView indexes mConsults directly.
                return ArrayUtil.sizeOf( mConsults);
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                ConsultHolder holder;
                if (convertView == null) {
                    holder = new ConsultHolder();
                    convertView = holder.load(getActivity());
                    convertView.setTag(holder);
                } else {
                    holder = (ConsultHolder) convertView.getTag();
                }
                holder.setData(mConsults.get(position));
                return convertView;
            }
        };
        // The header is added before setAdapter, because older Android releases reject
        // addHeaderView once an adapter is set.
        listView.addHeaderView(header);
        listView.setAdapter(adapter);
    }

    public void startGet(final Rpc.RequestMode mode) {
        int off = prepareOffset(mpager, mode);
        MyProtocol.startGetConsultListList(rpc, mEventId, 1, 0, off, null, new MyProtocol.GetConsultListListener() {
            @Override
            public void onGetConsultList(Rpc.RpcResult rr, ArrayList<Consult> consults, PageDTO pager) {
                // Called before the result check so the indicator stops whatever the outcome.
                swipe_container.stopRefreshingLoading();
                if (rr.isSucceed()) {
                    // A refresh replaces the list, while a load-more appends to it.
                    if (mode == Rpc.RequestMode.Refresh) {
                        mConsults.clear();
                    }
                    if (consults != null) {
                        mConsults.addAll(consults);
                    }
                    mpager = pager;

                    adapter.notifyDataSetChanged();

                    // A missing pager counts as the last page and turns off further loading.
                    if (mpager == null || mpager.isLastPage()) {
                        swipe_container.completeLoadAll();
                    }

                    // Only a refresh updates the placeholder, which shows when the refreshed first
                    // page is empty; a load-more can only add rows.
                    if (mode == Rpc.RequestMode.Refresh) {
                        holder.setContent(mConsults.size() );
                    }
                } else {
                    showError(rr);
                    // Any failure, including a load-more or the refresh after a sent consultation,
                    // shows the error and closes the screen.
                    getActivity().finish();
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

    /**
     * Inner rather than static, so it can use the fragment's rpc, mEventId, mUser and startGet.
     */
    public class HeaderHolder {
        @ViewInject(R.id.ll_none_data)
        View ll_none_data;
        @ViewInject(R.id.et_content)
        EditText et_content;
        @ViewInject(R.id.tv_next)
        View tv_next;

        public View load(Context context) {
            View header = View.inflate(context, R.layout.fragment_event_detail_recom_head, null);
            ViewUtils.inject(this, header);
            // A click on tv_next is routed to onNextClicked through this explicit listener.
            tv_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNextClicked(v);
                }
            });
            return  header;
        }

        public void setContent( int n) {
            // A count of zero or less shows the placeholder, and any positive count hides it.
            if ( n<=0) {
                ll_none_data.setVisibility(View.VISIBLE);
            } else {
                ll_none_data.setVisibility(View.GONE);
            }
        }

        @OnClick(R.id.tv_next)
        public void onNextClicked(View v) {
            // Nothing is sent unless checkLogin passes, which guards the read of the mUser ticket
            // below.
            if (!checkLogin()) return;
            String content = null;
            if (et_content.getText() != null) {
                content = et_content.getText().toString();
            }
            // Empty input gets a toast and no request.
            if (StringUtil.isEmpty(content)) {
                showToast("请输入咨询内容");
                return;
            }

            showWaiting();
            // The button stays disabled until the callback runs and re-enables it on either
            // outcome, so one send cannot be fired twice while waiting.
            tv_next.setClickable(false);
            MyProtocol.startUserConsult(rpc, mUser.getTicket(), mEventId, 1, content, null, new Rpc.RpcResultListener() {
                @Override
                public void onRpcResult(Rpc.RpcResult rr) {
                    hideWaiting();
                    tv_next.setClickable(true);
                    if (rr.isSucceed()) {
                        // On success the server message is shown, the list is refreshed from its
                        // first page, the input is cleared and other subscribers are told through
                        // ConsultEvent.
                        showToast(rr.header.msg);
                        // 数据通知改变
                        startGet(Rpc.RequestMode.Refresh);
                        et_content.setText("");
                        EventBus.getDefault().post(new Event.ConsultEvent());
                    } else {
                        showError(rr);
                    }
                }
            });
        }
    }
}
