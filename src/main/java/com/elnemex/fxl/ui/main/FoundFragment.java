/*
 * Shows a pull-to-refresh, load-more list of articles fetched through MyProtocol, with a like
 * button on each row and a tap that opens the article's detail screen. Refresh and load-more both
 * go through startGet, which asks prepareOffset for an offset from the last pager and hands
 * results to onGetList. onGetList either replaces or appends to marticles and redraws the adapter.
 * Successful refresh responses are cached under "getArticleList" and replayed when the network is
 * down. Refresh is also triggered by the comment-changed and list-changed events.
 */
package com.elnemex.fxl.ui.main;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.Event;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.model.ArticleDTO;
import com.elnemex.fxl.model.PageDTO;
import com.elnemex.fxl.protocol.JsonMapper;
import com.elnemex.fxl.protocol.MyProtocol;
import com.elnemex.fxl.protocol.ResultHolder;
import com.elnemex.fxl.ui.found.FoundArticleHolder;
import com.elnemex.fxl.ui.found.FoundDetailActivity;
import com.elnemex.fxl.ui.view.adapter.FxlBaseAdapter;
import com.elnemex.fxl.util.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import renneren.com.o2o.base.Rpc;

public class FoundFragment extends FragmentBase implements PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener {

    BaseAdapter adapter;
    /**
     * Backing data for the adapter; a refresh empties it before adding, and load-more appends to
     * it.
     */
    ArrayList<ArticleDTO> marticles = new ArrayList<ArticleDTO>();
    /**
     * Pager from the most recent result, used by prepareOffset for the next offset and to detect
     * the last page; null is treated as the last page.
     */
    PageDTO mpager;

    @ViewInject(R.id.swipe_container)
    RefreshLayout_ListView swipe_container;

    @ViewInject(R.id.listView)
    ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setRootView(R.layout.fragment_found);
        // Injection fills swipe_container and listView from rootView, so it has to come after
        // setRootView and before any use of those fields.
        ViewUtils.inject(this, rootView);
        swipe_container.setOnLoadListener(this);
        swipe_container.setOnRefreshListener(this);
        // 设置这个就不要设置listview的setOnScollerListener
        swipe_container.setListView(listView);
        // The adapter is created before the first request so that onGetList always finds a
        // non-null adapter to notify.
        setListView();
        startGet(Rpc.RequestMode.Refresh);
        // On Flyme builds MainActivity does not make the status bar translucent, so the header's
        // top margin, which leaves room under that bar, is dropped.
        if (Build.DISPLAY.contains("Flyme")) {
            View header = rootView.findViewById(R.id.ll_header);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) header.getLayoutParams();
            params.topMargin = 0;
            header.setLayoutParams(params);
        }
        return rootView;
    }

    private void setListView() {
        adapter = new FxlBaseAdapter() {
            @Override
            public int getCount() {
                return marticles.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FoundArticleHolder holder = null;
                // Rows are recycled: a new holder is inflated only when there is no view to reuse,
                // and otherwise the holder stored in the tag is reused.
                if (convertView == null) {
                    holder = new FoundArticleHolder();
                    convertView = holder.load(getActivity());
                    convertView.setTag(holder);
                } else {
                    holder = (FoundArticleHolder) convertView.getTag();
                }
                final ArticleDTO articleTmp = marticles.get(position);
                holder.setData(articleTmp);
                final FoundArticleHolder holder1 = holder;
                // The like listener is set again on every bind, because a recycled row would
                // otherwise still act on the article it showed before.
                holder.tv_love.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request is skipped if the article is already marked as liked, and a
                        // toast is shown instead.
                        if (articleTmp.love) {
                            ToastUtil.show(getActivity(), "你已经赞过了");
                            return;
                        }
                        MyProtocol.startClickArticleLove(rpc, articleTmp.articleId, null, new MyProtocol.RecommendListener() {
                            @Override
                            public void onRecommend(Rpc.RpcResult rr, int num, String totalInfo) {
                                if (rr.isSucceed()) {
                                    // The count shown in the row is replaced by the num the server
                                    // returned, and only when the call succeeded.
                                    holder1.setNum(articleTmp, num);
                                }
                            }
                        });
                    }
                });
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include list header views. For example, with 1 header and 5 articles,
                // positions 1 to 5 are valid and position 3 opens marticles index 2; taps on the
                // header or beyond the data are ignored.
                if (position < listView.getHeaderViewsCount() + marticles.size() && position >= listView.getHeaderViewsCount()) {
                    FoundDetailActivity.start(getActivity(), marticles.get(position - listView.getHeaderViewsCount()).articleId);
                }
            }
        });
    }

    private void startGet(final Rpc.RequestMode mode) {
        int off = prepareOffset(mpager, mode);
        MyProtocol.startGetArticleListList(rpc, 1, 0, off, null, new MyProtocol.GetArticleListListener() {
            @Override
            public void onGetArticleList(Rpc.RpcResult rr, ArrayList<ArticleDTO> articles, PageDTO pager) {
                // The refresh or load indicator is stopped whatever the outcome.
                swipe_container.stopRefreshingLoading();
                if (rr.isSucceed()) {
                    onGetList(articles, pager, mode);
                    // Only refresh results are cached, since they hold the first page that is
                    // replayed when offline.
                    if (mode == Rpc.RequestMode.Refresh)
                        ResultHolder.holdResult("getArticleList", rr.responseJo.toString());
                } else {
                    showError(rr);
                    // An httperrcode of -1 is handled as no network. For a refresh, the cached
                    // response is loaded into rr.
                    if (rr.httperrcode == -1 && mode == Rpc.RequestMode.Refresh) {// 用户网络挂了
                        ResultHolder.getHoldedResult(rr, "getArticleList");
                        // rr is checked again, so the cached list is used only when loading the
                        // cache leaves rr marked as succeeded.
                        if (rr.isSucceed()) {
                            JsonMapper mapper = new JsonMapper();
                            // The cached JSON is parsed from its "articleList" array, using the
                            // pager that the cached response carried.
                            ArrayList<ArticleDTO> array = mapper.getArray(rr.data.optJSONArray("articleList"), ArticleDTO.class);
                            onGetList(array, rr.pager, mode);
                        }
                    }
                }
            }
        });
    }

    private void onGetList(ArrayList<ArticleDTO> articles, PageDTO pager, Rpc.RequestMode mode) {
        if (mode == Rpc.RequestMode.Refresh)
            marticles.clear();
        if (articles != null)//如果articles为空，则不去做
            marticles.addAll(articles);
        mpager = pager;
        // When there is no pager or this is the last page, the layout is told everything is
        // loaded.
        if (mpager == null || mpager.isLastPage())
            swipe_container.completeLoadAll();
        adapter.notifyDataSetChanged();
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
     * A comment change on any article reloads the list from the first page.
     */
    public void onEventMainThread(Event.FoundCommentChangedEvent event) {
        startGet(Rpc.RequestMode.Refresh);
    }

    public void onEventMainThread(Event.FoundListChangedEvent event) {
        startGet(Rpc.RequestMode.Refresh);
    }

}
