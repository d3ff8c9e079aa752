/*
 * Shows the paged list of comments for one event, whose id arrives in the host activity's intent.
 * onCreateView injects views, wires pull-to-refresh and load-more to startGet, builds the adapter
 * and fires a first refresh. startGet asks MyProtocol for a page at an offset derived from the
 * last PageDTO and stores the results in mComments, which the adapter reads directly. Each row can
 * send a recommend request for its comment and redraws the list when the server confirms it.
 */
package com.elnemex.fxl.ui.event;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.model.CommentDTO;
import com.elnemex.fxl.model.PageDTO;
import com.elnemex.fxl.protocol.MyProtocol;
import com.elnemex.fxl.ui.comment.CommentCellHolder;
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

public class EventDetailCommFragment extends FragmentBase implements PullRefreshLayout.OnRefreshListener , RefreshLayoutT.OnLoadListener {
    @ViewInject(R.id.swipe_container)
    RefreshLayout_ListView swipe_container;
    @ViewInject(R.id.listView)
    ListView listView;
    @ViewInject(R.id.ll_none_data)
    View ll_none_data;
    BaseAdapter adapter;

    /**
     * Backing list of every comment loaded so far; the adapter reads it live, so each change must
     * be followed by notifyDataSetChanged.
     */
    ArrayList<CommentDTO> mComments = new ArrayList<CommentDTO>();
    String mEventId;
    /**
     * Paging info from the last successful response; it is null until the first response arrives
     * and is passed to prepareOffset to pick the next offset.
     */
    PageDTO mpager;

    public EventDetailCommFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setRootView(R.layout.fragment_event_detail_com);
        mEventId = getActivity().getIntent().getStringExtra("mEventId");

        // Injection fills swipe_container, listView and ll_none_data, so it must run before the
        // listeners below are set.
        ViewUtils.inject(this, rootView);
        swipe_container.setOnLoadListener(this);
        swipe_container.setOnRefreshListener(this);
        swipe_container.setListView(listView);
        setListView();
        startGet(Rpc.RequestMode.Refresh);

        return rootView;
    }

    public void startGet(final Rpc.RequestMode mode) {
        int off = prepareOffset(mpager, mode);
        MyProtocol.startGetCommentList(rpc, mEventId, 2, 0, off, null, new MyProtocol.GetCommentListListener() {
            @Override
            public void onGetCommentList(Rpc.RpcResult rr, ArrayList<CommentDTO> comments, PageDTO apager) {
                // Called before the result check so the indicator stops whatever the outcome.
                swipe_container.stopRefreshingLoading();
                if (rr.isSucceed()) {
                    // A refresh replaces the list with the new first page; a load-more appends the
                    // new page after the existing rows.
                    if (mode == Rpc.RequestMode.Refresh) {
                        mComments.clear();
                    }
                    if (comments != null) {
                        mComments.addAll(comments);
                    }
                    mpager = apager;
                    updateNoContent(mComments);

                    adapter.notifyDataSetChanged();

                    // A missing pager is treated like the last page and also turns off further
                    // loading.
                    if (mpager == null || mpager.isLastPage()) {
                        swipe_container.completeLoadAll();
                    }
                } else {
                    // Any failed request, including a load-more, shows the error and closes the
                    // screen.
                    showError(rr);
                    getActivity().finish();
                }
            }
        });
    }

    private void updateNoContent( ArrayList arr) {
        if (ArrayUtil.sizeOf(arr)> 0) {
            ll_none_data.setVisibility(View.GONE);
        } else {
            ll_none_data.setVisibility(View.VISIBLE);
        }
    }

    protected void setListView() {
        adapter = new FxlBaseAdapter() {

            @Override
            public int getCount() {
                return mComments.size();
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                CommentCellHolder holder;
                // Recycled rows keep their CommentCellHolder in the view tag, so the layout is
                // inflated only for new rows.
                if (convertView==null) {
                    holder = new CommentCellHolder();
                    convertView = holder.load(getActivity());
                    convertView.setTag(holder);
                } else {
                    holder = (CommentCellHolder)convertView.getTag();
                }
                holder.setData(mComments.get(position));
                // The listener is set again on every bind so that a recycled row acts on the
                // comment now shown in it.
                holder.setmListener(new CommentCellHolder.RecClickedListener() {
                    @Override
                    public void onZanclicked(final CommentDTO comment) {
                        // A comment already marked recommended only gets a toast; otherwise the
                        // request is sent and, on success, the local comment is marked and its
                        // count set to the number the server returned before the list redraws.
                        if (!comment.isRecommended()) {
                            MyProtocol.startClickCommentRecommend(rpc, getTicket(), comment.getCommentId(), null, new MyProtocol.RecommendListener() {
                                @Override
                                public void onRecommend(Rpc.RpcResult rr, int num, String totalInfo) {
                                    if (rr.isSucceed()) {
                                        comment.setRecommended(true);
                                        comment.setRecommend(num);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        showError(rr);
                                    }
                                }
                            });
                        }
                        else {
                            showToast("你已经赞过了");
                        }
                    }
                });
                return convertView;
            }
        };
        listView.setAdapter(adapter);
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
