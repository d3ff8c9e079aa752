/*
 * Shows the user's push messages in one pull-to-refresh list inside a single fragment. The
 * fragment fetches the messages grouped by day and flattens the groups into one list, which both
 * the adapter and the tap handler read. Each pull refetches the whole list. A tap runs the
 * message's own click action with the rpc, ticket and activity, then clears its unread flag.
 */
package com.elnemex.fxl.ui.message;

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
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.model.PushMessage;
import com.elnemex.fxl.model.PushMessageDate;
import com.elnemex.fxl.protocol.MyProtocol;
import com.elnemex.fxl.ui.view.adapter.FxlBaseAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.view.RefreshLayout_ListView;

import renneren.com.o2o.base.Rpc;

/**
 * The user's push messages, newest day first as the server sends them; a tap opens the message's
 * target and marks it read.
 */
public class MessageListActivity extends ActivityBase {

    /**
     * Starts the screen with an empty Intent; the list needs no arguments.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, MessageListActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            setSingleFragment(new MessageListFragment());
        }
    }

    public static class MessageListFragment extends FragmentBase implements PullRefreshLayout.OnRefreshListener {

        BaseAdapter adapter;
        /**
         * Flattened rows of every day in server order. It is replaced in place on each fetch, so
         * the adapter and click handler keep seeing the same list object.
         */
        ArrayList<PushMessage> messages = new ArrayList<>();

        @ViewInject(R.id.swipe_container)
        RefreshLayout_ListView swipe_container;
        @ViewInject(R.id.listView)
        ListView listView;
        @ViewInject(R.id.tv_title)
        TextView tv_title;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.fragment_single_list);
            // ViewUtils.inject fills the @ViewInject fields and binds @OnClick from rootView. It
            // must follow setRootView; the fields are null before it runs.
            ViewUtils.inject(this, rootView);
            swipe_container.setOnRefreshListener(this);
            // Hands the ListView to the refresh layout so it knows which list its pull gesture
            // works with.
            swipe_container.setListView(listView);
            tv_title.setText("消息");
            adapter = new FxlBaseAdapter() {
                @Override
                public int getCount() {
                    return messages.size();
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    PushMessageHolder holder;
                    // A recycled row already carries its holder as tag, so only new rows are
                    // inflated; each row is then refilled from messages at its position.
                    if (convertView == null) {
                        holder = new PushMessageHolder();
                        convertView = holder.load(getActivity());
                        convertView.setTag(holder);
                    } else {
                        holder = (PushMessageHolder) convertView.getTag();
                    }
                    holder.setData(messages.get(position));
                    return convertView;
                }
            };
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes messages directly, which holds because the list has no
                    // header rows.
                    PushMessage message = messages.get(position);
                    message.onClick(rpc, getTicket(), getActivity());
                    // The flag is cleared in memory only and no notifyDataSetChanged follows, so
                    // the row shows the change once the list next redraws it.
                    message.unread = false;
                }
            });
            // The fetch runs each time the view is created, so returning to a rebuilt view loads
            // the list again.
            startGet();
            return rootView;
        }

        private void startGet() {
            showWaiting();
            MyProtocol.startGetPushMessageList(rpc, getTicket(), null, new MyProtocol.GetPushMessageListListener() {
                @Override
                public void onGetPushMessageList(Rpc.RpcResult rr, ArrayList<PushMessageDate> dates) {
                    // The spinner and the pull indicator are both cleared first, whether the call
                    // succeeded or not.
                    hideWaiting();
                    swipe_container.setRefreshing(false);
                    if (rr.isSucceed()) {
                        // Clearing first replaces the old list rather than appending. Example:
                        // days of 3 and 2 messages give 5 rows, the first day's 3 on top.
                        messages.clear();
                        // A null dates list or a day with a null pushList adds nothing, so the
                        // list can end up empty.
                        for (int i = 0; dates != null && i < dates.size(); i++) {
                            if (dates.get(i).pushList != null) {
                                messages.addAll(dates.get(i).pushList);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // On failure the previous rows stay as they were and only the error is
                        // shown.
                        showError(rr);
                    }
                }
            });
        }

        @Override
        public void onRefresh() {
            startGet();
        }

        /**
         * The annotation, bound by ViewUtils.inject, routes taps on btn_back here; the override
         * exists to carry it and defers to the base class.
         */
        @OnClick(R.id.btn_back)
        @Override
        public void onBackClicked(View sender) {
            super.onBackClicked(sender);
        }
    }
}
