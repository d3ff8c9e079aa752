/*
 * Shows the comments for one item in a pull-to-refresh list that can load more pages, and lets the
 * user post a new comment from a text field. start() passes the item id and type id as intent
 * extras. The activity hosts one CommentListFragment, which reads them in onCreateView and uses
 * them for both the list request and the post request. Every list request goes through startGet:
 * Refresh replaces the list and LoadMore appends to it. Each successful reply updates the paging
 * state, the empty-data view and the adapter, and posts an EventBus event carrying the comment
 * count. A successful post triggers a new Refresh.
 */
package com.elnemex.fxl.ui.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.ActivityBase;
import com.elnemex.fxl.base.Event;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.model.CommentDTO;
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

public class CommentListActivity extends ActivityBase {

    /**
     * The fragment reads these extras back under the same keys "commentId" and "typeId", so
     * renaming one side breaks the other.
     */
    public static void start(Context context, String commentId, int typeId
    ) {
        Intent starter = new Intent(context, CommentListActivity.class);
        starter.putExtra("commentId", commentId);
        starter.putExtra("typeId", typeId);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        // Adds the fragment only on first creation. On recreation the fragment manager restores
        // the existing fragment, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            setSingleFragment(new CommentListFragment());
        }
    }

    /**
     * Owns the list data, the paging state and the adapter, and serves both the refresh gesture
     * (onRefresh) and the load-more trigger (onLoad).
     */
    public static class CommentListFragment extends FragmentBase implements PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener {

        @ViewInject(R.id.swipe_container)
        RefreshLayout_ListView swipe_container;

        @ViewInject(R.id.listView)
        ListView listView;

        @ViewInject(R.id.et_comm)
        EditText et_comm;

        /**
         * Taken from the host activity's intent, like typeId, which defaults to 0 when absent.
         */
        String commentId;

        int typeId;

        /**
         * Backing list of the adapter; it changes only in the startGet callback, which then calls
         * notifyDataSetChanged.
         */
        ArrayList<CommentDTO> mComments = new ArrayList<>();

        /**
         * Paging state of the last successful reply; null before the first reply or when a reply
         * carries none.
         */
        PageDTO mPage;

        BaseAdapter adapter;

        @ViewInject(R.id.ll_none_data)
        View ll_none_data;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.fragment_comment_list);
            commentId = getActivity().getIntent().getStringExtra("commentId");
            typeId = getActivity().getIntent().getIntExtra("typeId", 0);
            // Injection must follow setRootView so the annotated views resolve, and must precede
            // the listener setup below, which uses them.
            ViewUtils.inject(this, rootView);

            swipe_container.setOnRefreshListener(this);
            swipe_container.setOnLoadListener(this);
            swipe_container.setListView(listView);
            swipe_container.addFooter();

            setListView();
            // The first load runs as Refresh, which clears the list before filling it.
            startGet(Rpc.RequestMode.Refresh);

            et_comm.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // A send action or Enter key counts only when more than 2000 ms have passed
                    // since the last counted one. Example: t starts at 0, so the first press
                    // always counts; a second press 1500 ms later returns false and is left to
                    // default handling.
                    if ((System.currentTimeMillis() - t) > 2000 &&
                            (actionId == EditorInfo.IME_ACTION_SEND ||
                            (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                        CharSequence s = v.getText();
                        if (StringUtil.isEmpty(s))
                            showToast("请填写评论内容");
                        else
                            comment(s.toString());
                        // t is updated even for empty input, so an empty press also starts the
                        // 2-second wait.
                        t = System.currentTimeMillis();
                        return true;
                    }
                    return false;
                }
            });
            return rootView;
        }

        private void setListView() {
            adapter = new FxlBaseAdapter() {
                @Override
                public int getCount() {
                    return mComments.size();
                }

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    // Rows are recycled: a new holder is made only when there is no view to reuse,
                    // and it is kept in the view's tag for later binds.
                    CommentCellFoundHolder holder;
                    if (convertView == null) {
                        holder = new CommentCellFoundHolder();
                        convertView = holder.load(getActivity());
                        convertView.setTag(holder);
                    } else {
                        holder = (CommentCellFoundHolder) convertView.getTag();
                    }
                    // Bound on every call, reused or not, so a recycled row shows the comment at
                    // this position.
                    holder.setData(mComments.get(position), position);
                    return convertView;
                }
            };
            listView.setAdapter(adapter);
        }

        /**
         * Time in ms of the last accepted send from et_comm; it starts at 0, so the first send is
         * accepted.
         */
        long t = 0;

        /**
         * Posts only when checkLogin() passes, using the user's ticket and the same ids as the
         * list. The field is cleared only on success, so a failed post keeps the typed text.
         */
        private void comment(String s) {
            if (checkLogin()) {
                MyProtocol.startComment(rpc, mUser.getTicket(), commentId, s, 5, typeId, null, null, new Rpc.RpcResultListener() {
                    @Override
                    public void onRpcResult(Rpc.RpcResult rr) {
                        if (rr.isSucceed()) {
                            showToast("评论成功");
                            startGet(Rpc.RequestMode.Refresh);
                            et_comm.setText("");
                        } else
                            showError(rr);
                    }
                });
            }
        }

        private void startGet(final Rpc.RequestMode rm) {
            // The offset comes from prepareOffset, using the current page and the mode, and is
            // sent with the request.
            int off = prepareOffset(mPage, rm);
            showWaiting();
            MyProtocol.startGetCommentList(rpc, commentId, typeId, 0, off, null,
                    new MyProtocol.GetCommentListListener() {
                        @Override
                        public void onGetCommentList(Rpc.RpcResult rr, ArrayList<CommentDTO> comments, PageDTO apager) {
                            hideWaiting();
                            // The waiting indicator and the swipe state both end before the result
                            // is checked, so a failed request does not leave them running.
                            swipe_container.stopRefreshingLoading();
                            if (rr.isSucceed()) {
                                // Refresh clears the list before appending; LoadMore appends to
                                // the existing rows.
                                if (rm == Rpc.RequestMode.Refresh)
                                    mComments.clear();
                                if (comments != null)
                                    mComments.addAll(comments);
                                mPage = apager;
                                // With no paging info, or on the last page, further load-more is
                                // stopped.
                                if (mPage == null || mPage.isLastPage()) {
                                    swipe_container.completeLoadAll();
                                }
                                updateNoContent(mComments);
                                adapter.notifyDataSetChanged();
                                // The count posted is the server total when a page is known, or
                                // else the number of loaded rows. Example: 10 rows loaded of 37 in
                                // total gives 37; with no page it gives 10.
                                int count;
                                if (mPage == null) {
                                    count = mComments.size();
                                } else {
                                    count = mPage.getTotalCount();
                                }
                                EventBus.getDefault().post(new Event.FoundCommentChangedEvent(count));
                            } else
                                showError(rr);
                        }
                    });
        }

        /**
         * The parameter shadows the field of the same name, and callers pass the field. The
         * empty-data view shows only when the list has no rows.
         */
        private void updateNoContent(ArrayList<CommentDTO> mComments) {
            if (ArrayUtil.sizeOf(mComments) > 0)
                ll_none_data.setVisibility(View.GONE);
            else
                ll_none_data.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoad() {
            startGet(Rpc.RequestMode.LoadMore);
        }

        @Override
        public void onRefresh() {
            startGet(Rpc.RequestMode.Refresh);
        }


        @Override
        @OnClick(R.id.backLayout)
        public void onBackClicked(View sender) {
            super.onBackClicked(sender);
        }
    }
}
